/*
 * Lays out top-level categories as a three-column table of icon-and-name cells with dividers. Each
 * cell carries its TagDetailEntry as its view tag. onClick uses that tag to open CategoryActivity
 * for the category, titled with the tab_name_all string, with a track built from the prefix.
 */
package com.evrovan.androidtool.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.category.CategoryActivity;
import com.evrovan.androidtool.model.TagDetailEntry;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class CategoryGroupView extends TagTableLayout implements View.OnClickListener {

    private int categoryId;
    private String prefix;
    private ImageLoader imageLoader;
    private float density;

    public CategoryGroupView(Context context, String prefix) {
        super(context);
        this.prefix = prefix;
    }

    public CategoryGroupView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CategoryGroupView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * A null or empty list returns before any field is set and leaves the view empty; otherwise
     * the image loader and density are read first, because createItem and dp depend on them.
     */
    public void bind(List<TagDetailEntry> items, int categoryId) {
        if (items == null || items.size() == 0) return;
        this.categoryId = categoryId;
        imageLoader = NetworkRequest.getImageLoader();
        density = getResources().getDisplayMetrics().density;
        Context context = getContext();
        setColumns(3);
        setLineMargin(dp(5));
        setNeedDivider(true);
        // One LayoutParams instance is shared by every cell: wrap-content width and 45dp height.
        TagTableLayout.LayoutParams layoutParams = new TagTableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(45));
        for (TagDetailEntry item : items) {
            addView(createItem(context, item), layoutParams);
        }
    }


    private LinearLayout createItem(Context context, TagDetailEntry item) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.item_highlight_bkg);
        layout.setTag(item);
        layout.setOnClickListener(this);
        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(dp(16), dp(16));
        NetworkImageView iv = new NetworkImageView(context);
        iv.setImageUrl(item.icon, imageLoader);
        layout.addView(iv, ivLp);

        // The name text sits 8dp to the right of a 16dp square icon loaded through the Volley
        // ImageLoader.
        TextView text = Utils.generateTextView(context, item.name, 0xff999999, 12f);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLp.leftMargin = dp(8);
        layout.addView(text, tvLp);
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) return;
        TagDetailEntry item = (TagDetailEntry) v.getTag();
        // The category's own id fills both the parent and tag slots, e.g. prefix "home" and tagId
        // 5 give "home.5.5".
        String track = prefix + "." + item.tagId + "." + item.tagId;
        CategoryActivity.start(getContext(), item.tagId, item.tagId,
                getResources().getString(R.string.tab_name_all),
                CategoryActivity.EntryType.resolveByCategoryIds(categoryId, item.tagId, item.tagId),
                false,
                track);
    }

    private int dp(int dp) {
        // Returns 0 for any input before bind, because density is still 0 then; with density 2,
        // dp(45) = (int)(90+0.5) = 90.
        return (int) (dp * density + 0.5f);
    }
}
