/*
 * Builds a card with a title, a "more" button and a row of up to four app tiles. getView inflates
 * the layout only when no view is passed in for reuse, builds the four AppItemView tiles once, and
 * keeps them in a FirstPublishViewHolder stored as the view's tag. On every call it sets the title
 * and lets bindAppViews fill the tiles from the bean's app list. The more button opens
 * FirstPublishActivity and sends a pingback tagged with the page name.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.home.branch.firstpublish.FirstPublishActivity;
import com.evrovan.androidtool.interfaces.CardProvider;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class FirstPublishCardProvider implements CardProvider {

    /**
     * Used to build the tag string shared by all four tiles, the "from" extra and the "page"
     * pingback parameter.
     */
    private String pageName;

    public FirstPublishCardProvider(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public View getView(View convertView, final Activity activity, Object item, Object model, Handler handler, int position) {
        FirstPublishViewHolder firstPublishViewHolder;
        View contentView = convertView;
        final HugeItemBean firstPublishCardBean = (HugeItemBean) item;

        try {
            if (convertView != null) {
                firstPublishViewHolder = (FirstPublishViewHolder) contentView.getTag();
            } else {
                contentView = LayoutInflater.from(activity).inflate(R.layout.item_recommend_first_publish, null);
                firstPublishViewHolder = new FirstPublishViewHolder();
                firstPublishViewHolder.titleView = (TextView) contentView.findViewById(R.id.title);
                firstPublishViewHolder.moreButton = (TextView) contentView.findViewById(R.id.btn_more);
                firstPublishViewHolder.appListLayout = (LinearLayout) contentView.findViewById(R.id.ll_app_list);
                // The first three tiles use width 0 and weight 1, so the row is split into equal
                // parts, and the right margin puts a gap after each of them.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                lp.rightMargin = (int) activity.getResources().getDimension(R.dimen.margin_right_like_item);
                // The last tile gets the same equal share but no margin, so there is no gap after
                // the fourth tile at the row's end.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp1.weight = 1;
                firstPublishViewHolder.appView1 = new AppItemView(activity, 4, pageName + ".hugecard_first_publish");
                firstPublishViewHolder.appView2 = new AppItemView(activity, 4, pageName + ".hugecard_first_publish");
                firstPublishViewHolder.appView3 = new AppItemView(activity, 4, pageName + ".hugecard_first_publish");
                firstPublishViewHolder.appView4 = new AppItemView(activity, 4, pageName + ".hugecard_first_publish");
                // The order of these calls sets the left-to-right order, which matches indexes 0
                // to 3 in bindAppViews.
                firstPublishViewHolder.appListLayout.addView(firstPublishViewHolder.appView1, lp);
                firstPublishViewHolder.appListLayout.addView(firstPublishViewHolder.appView2, lp);
                firstPublishViewHolder.appListLayout.addView(firstPublishViewHolder.appView3, lp);
                firstPublishViewHolder.appListLayout.addView(firstPublishViewHolder.appView4, lp1);
                // Storing the holder lets later calls that reuse this view skip inflation and the
                // findViewById lookups.
                contentView.setTag(firstPublishViewHolder);
            }
            // Title and tiles are rebound on every call because a reused view still shows the
            // previous bean.
            firstPublishViewHolder.titleView.setText(firstPublishCardBean.getTitle());
            bindAppViews(firstPublishViewHolder, firstPublishCardBean, position);

            //首发」页面入口
            firstPublishViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Each bind replaces the listener, so a click always uses this call's activity
                    // and pageName. For example, page "home" gives the "from" extra
                    // "recommendhome", with no separator.
                    Intent intent = new Intent(activity, FirstPublishActivity.class);
                    intent.putExtra("entry_name", "首发");
                    intent.putExtra("from", "recommend" + pageName);
                    activity.startActivity(intent);

                    Map<String, String> params = new HashMap<>();
                    params.put("type", "sf");
                    params.put("page", pageName);
                    PingbackSender.sendWithParams("buss_entrance_click", params);
                }
            });
            // Setting a listener also makes the card clickable, so taps on its background are
            // taken here and nothing happens.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //本卡片整体点击无操作
                }
            });
            return contentView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }

    /**
     * Fills at most four tiles. A list of 6 apps shows apps 0 to 3 and drops the rest. If reading
     * the list throws, for example because it is null, the catch hides the whole row.
     */
    private void bindAppViews(FirstPublishViewHolder holder, final HugeItemBean bean, final int position) {
        try {
            int count = bean.getApps().size();
            if (count > 4) {
                count = 4;
            }
            // All tiles are hidden first so a reused view does not show tiles left from an earlier
            // bean. After a 4-app bean, a 2-app bean leaves tiles 3 and 4 hidden.
            holder.appView1.setVisibility(View.GONE);
            holder.appView2.setVisibility(View.GONE);
            holder.appView3.setVisibility(View.GONE);
            holder.appView4.setVisibility(View.GONE);
            // The row is shown again because an earlier failed bind on this reused view may have
            // hidden it.
            holder.appListLayout.setVisibility(View.VISIBLE);

            for (int index = 0; index < count; ++index) {
                // If an element cannot be cast, the catch hides the row, even if earlier tiles
                // were already made visible.
                BaseItemBean app = (BaseItemBean) bean.getApps().get(index);
                String size = app.size;
                if (index == 0) {
                    holder.appView1.setVisibility(View.VISIBLE);
                    // The position tag packs the card position and the slot index. Card position 3
                    // with slot 2 gives 3 * 10 + 2 = 32.
                    holder.appView1.setTag(R.id.softwareitem_tag_pos, index + position * 10);
                    holder.appView1.setTag(R.id.softwareitem_tag_type, 28);
                    holder.appView1.bindApp(app, size);
                } else if (index == 1) {
                    holder.appView2.setVisibility(View.VISIBLE);
                    holder.appView2.setTag(R.id.softwareitem_tag_pos, index + position * 10);
                    holder.appView2.setTag(R.id.softwareitem_tag_type, 28);
                    holder.appView2.bindApp(app, size);
                } else if (index == 2) {
                    holder.appView3.setVisibility(View.VISIBLE);
                    holder.appView3.setTag(R.id.softwareitem_tag_pos, index + position * 10);
                    holder.appView3.setTag(R.id.softwareitem_tag_type, 28);
                    holder.appView3.bindApp(app, size);
                } else if (index == 3) {
                    holder.appView4.setVisibility(View.VISIBLE);
                    holder.appView4.setTag(R.id.softwareitem_tag_pos, index + position * 10);
                    holder.appView4.setTag(R.id.softwareitem_tag_type, 28);
                    holder.appView4.bindApp(app, size);
                }
            }
        } catch (Exception e) {
            holder.appListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the inflated card's views so a reused view can be rebound without lookups.
     */
    public static class FirstPublishViewHolder {
        public TextView moreButton;
        public TextView titleView;
        public LinearLayout appListLayout;
        public AppItemView appView1;
        public AppItemView appView2;
        public AppItemView appView3;
        public AppItemView appView4;

        public FirstPublishViewHolder() {
        }
    }
}
