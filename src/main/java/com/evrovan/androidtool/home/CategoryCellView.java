/*
 * Builds one category row: a tappable header showing the group icon and a shortened name, followed
 * by a table of its subtags. The header and every cell carry a TagEntry as their view tag, and
 * onClick reads that tag to open CategoryActivity with a dotted track string. bind sets the
 * density that dp relies on, so it must run before any size is computed.
 */
package com.evrovan.androidtool.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.category.CategoryActivity;
import com.evrovan.androidtool.model.TagDetailEntry;
import com.evrovan.androidtool.model.TagEntry;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.view.SelectorNetWorkImageView;

import java.util.ArrayList;

public class CategoryCellView extends LinearLayout implements View.OnClickListener {
    public static String TAG = CategoryCellView.class.getSimpleName();

    /**
     * Category id given to bind and forwarded to EntryType.resolveByCategoryIds on every click.
     */
    private int categoryId;
    private String prefix;
    private float density;

    public CategoryCellView(Context context, String prefix) {
        super(context);
        this.prefix = prefix;
    }

    public CategoryCellView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Each call appends another header and table without removing earlier children, so binding the
     * same view twice doubles its content.
     */
    public void bind(TagDetailEntry item, int categoryId) {
        this.categoryId = categoryId;
        setOrientation(HORIZONTAL);
        density = getResources().getDisplayMetrics().density;
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout tabLayout = (LinearLayout) inflater.inflate(R.layout.layout_category_group_tab, null);
        // The header entry uses the group id as both parentId and tagId, so a header tap passes
        // the same id twice to CategoryActivity.
        TagEntry tabEntry = new TagEntry();
        tabEntry.parentId = item.tagId;
        tabEntry.tagId = item.tagId;
        tabEntry.name = item.name;
        tabLayout.setTag(tabEntry);
        tabLayout.setOnClickListener(this);
        SelectorNetWorkImageView tabImage = tabLayout.findViewById(R.id.tab_image);
        tabImage.setImageUrl(item.icon, NetworkRequest.getImageLoader());
        tabImage.setTag(tabEntry);
        tabImage.setOnClickListener(this);
        TextView tabText = tabLayout.findViewById(R.id.tab_text);

        String itemName= item.name;
        if(itemName != null && itemName.length() > 4) {//设置短一些
            itemName = itemName.substring(0, 4);
        }
        tabText.setText(itemName);
        addView(tabLayout);
        // The table fills the rest of the row; with density 3 its bottom margin is (int)(14*3+0.5)
        // = 42 px.
        LinearLayout.LayoutParams tableGroupLP = new LinearLayout.LayoutParams(-1, -1);
        tableGroupLP.bottomMargin = dp(14);
        addView(createTagTable(context, item.detail), tableGroupLP);
    }

    private TagTableLayout createTagTable(Context context, ArrayList<TagEntry> tags) {
        TagTableLayout tagTable = new TagTableLayout(context);
        TagTableLayout.LayoutParams layoutParams = new TagTableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(43));
        // Counting from 1 makes the 4th, 8th and 12th cells drop their divider.
        int index = 1;
        // item.detail must be non-null, because the loop iterates it directly.
        for (TagEntry tag :
                tags) {
            CategoryTabView view = new CategoryTabView(context);
            if (index % 4 == 0) {//如果是该行最后一个去掉分割线
                view.hideDivider();
            }
            // With four or fewer tags every cell is 82dp instead of 43dp; one LayoutParams object
            // is shared by all cells, so this height applies to each of them.
            if (tags.size() <= 4) {
                layoutParams.height = dp(82);
                view.setLargeLayout();
            }
            view.setTitle(tag.name);
            view.setTag(tag);
            view.setOnClickListener(this);
            tagTable.addView(view, layoutParams);
            index++;
        }
        tagTable.requestLayout();
        return tagTable;
    }


    @Override
    public void onClick(View v) {
        if (v.getTag() == null) return;
        TagEntry entry = (TagEntry) v.getTag();
        String name = entry.name;
        if (entry.tagId == entry.parentId) {
            name = entry.name;
        }
        // e.g. prefix "home", parentId 3 and tagId 7 give "home.3.7"; a header tap on group 3
        // gives "home.3.3".
        String track = prefix + "." + entry.parentId + "." + entry.tagId;
        CategoryActivity.start(getContext(), entry.parentId, entry.tagId, name,
                CategoryActivity.EntryType.resolveByCategoryIds(categoryId, entry.parentId, entry.tagId),
                false,
                track);
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: with density 1.5, dp(43) = (int)(64.5+0.5) = 65.
        return (int) (dp * density + 0.5f);
    }
}
