/*
 * One cell of the category tag table. It inflates a title and a vertical divider into itself, and
 * the owning table can hide the divider or switch the cell to a taller layout.
 */
package com.evrovan.androidtool.home;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.Utils;

class CategoryTabView extends LinearLayout {
    public static String TAG = CategoryTabView.class.getSimpleName();
    public int index;
    private CharSequence title;
    private ImageView dividerView;
    private TextView titleView;
    public CategoryTabView(Context context) {
        super(context);
        init();
    }

    public CategoryTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * this(context) has already run init while title was still null. Only setting the text
     * afterwards shows the given title.
     */
    public CategoryTabView(Context context, CharSequence title) {
        this(context);
        this.title = title;
        titleView.setText(title);
    }

    public CategoryTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CategoryTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here. It inflates layout_category_tab_item with this view as parent,
     * so titleView and dividerView are set once construction returns.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        Context context = getContext();
        inflate(getContext(), R.layout.layout_category_tab_item, this);
        titleView = (TextView) findViewById(R.id.tab_text);
        titleView.setText(title);
        dividerView = (ImageView)findViewById(R.id.divider_vertical);
        float density = getResources().getDisplayMetrics().density;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(density * 14);

    }

    /**
     * Only changes the shown text; the title field keeps whatever the CharSequence constructor
     * stored.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    public void hideDivider() {
        dividerView.setVisibility(GONE);
    }

    /**
     * CategoryCellView calls this when a table holds four or fewer tags.
     */
    public void setLargeLayout(){
        //设置根布局高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)findViewById(R.id.root).getLayoutParams();
        // Sizes here come from Utils.dp2px rather than the density read in init.
        layoutParams.height= Utils.dp2px(82);
        findViewById(R.id.root).setLayoutParams(layoutParams);

        //titleView
        RelativeLayout.LayoutParams titleLP = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        titleLP.topMargin = Utils.dp2px(35);
        titleLP.bottomMargin = Utils.dp2px(15);
        titleView.setLayoutParams(titleLP);

        //dividerView
        RelativeLayout.LayoutParams dividerLP = (RelativeLayout.LayoutParams)dividerView.getLayoutParams();
        dividerLP.topMargin = Utils.dp2px(43);
        dividerLP.bottomMargin = Utils.dp2px(17);
        dividerView.setLayoutParams(dividerLP);
    }

}
