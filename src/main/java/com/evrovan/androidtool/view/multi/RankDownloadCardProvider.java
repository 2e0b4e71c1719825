/*
 * Builds the download-rank card: a poster, a more button, up to four app buttons and up to four
 * scrolling marquee rows. getView creates or reuses the view through a RankCardHolder tag, rewires
 * both click handlers to open RankDanmuActivity for the bean's rank group, loads the poster, then
 * fills the buttons from the first four apps and the marquees from the rest. Marquees are
 * registered with a MarqueeViewPool found under the page prefix, and each bind posts a
 * DanmuPosEvent with the card index. Exceptions are caught in every method and never leave
 * getView; the button and marquee steps hide their views when they fail.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.DanmuPosEvent;
import com.evrovan.androidtool.home.branch.RankDanmuActivity;
import com.evrovan.androidtool.interfaces.CardProvider;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.MarqueeView;
import com.evrovan.androidtool.view.MarqueeViewPool;

import de.greenrobot.event.EventBus;

public class RankDownloadCardProvider implements CardProvider{

    /**
     * Used for every page key built here and as the key for the marquee pool lookup.
     */
    private String pagePrefix;

    public RankDownloadCardProvider(String prefix) {
        this.pagePrefix = prefix;
    }

    @Override
    public View getView(View convertView, final Activity activity, Object data, Object extra, Handler handler, final int index) {
        RankCardHolder holder;
        final HugeItemBean bean = (HugeItemBean) data;
        try {
            // A reused view already has its holder and four item views; only a null convertView
            // inflates and builds them.
            if (convertView != null) {
                holder = (RankCardHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_recommend_rank_download, null);
                holder = new RankCardHolder();
                holder.posterLayout = (RelativeLayout) convertView.findViewById(R.id.poster);
                holder.moreButton = (LinearLayout) convertView.findViewById(R.id.btn_more);
                holder.appListLayout = (LinearLayout) convertView.findViewById(R.id.ll_app_list);
                holder.marquee1 = (MarqueeView) convertView.findViewById(R.id.marquee_view_0);
                holder.marquee2 = (MarqueeView) convertView.findViewById(R.id.marquee_view_1);
                holder.marquee3 = (MarqueeView) convertView.findViewById(R.id.marquee_view_2);
                holder.marquee4 = (MarqueeView) convertView.findViewById(R.id.marquee_view_3);
                holder.posterImage = (ImageView) convertView.findViewById(R.id.poster_image);

                // Each column has zero width and weight 1, so the four split the row evenly; only
                // the first three get a right margin, leaving no gap after the last.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp1.weight = 1.0f;
                lp1.rightMargin = (int) activity.getResources().getDimension(R.dimen.margin_right_like_item);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp2.weight = 1.0f;
                holder.item1 = new AppItemView(activity, 5, pagePrefix + ".hugecard_download_rank");
                holder.item2= new AppItemView(activity, 5, pagePrefix + ".hugecard_download_rank");
                holder.item3= new AppItemView(activity, 5, pagePrefix + ".hugecard_download_rank");
                holder.item4= new AppItemView(activity, 5, pagePrefix + ".hugecard_download_rank");

                // The three views share one params object, since addView keeps the object it is
                // given, so a later change to lp1 would affect all three.
                holder.appListLayout.addView(holder.item1, lp1);
                holder.appListLayout.addView(holder.item2, lp1);
                holder.appListLayout.addView(holder.item3, lp1);
                holder.appListLayout.addView(holder.item4, lp2);

                convertView.setTag(holder);
            }



            // Listeners are set on every bind, not just at inflation, so a reused view opens the
            // rank group of the bean it now shows.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RankDanmuActivity.class);
                    intent.putExtra(RankDanmuActivity.BUNDLE_PRE_PAGE, pagePrefix + ".hugecard_danmu_rank");
                    intent.putExtra(RankDanmuActivity.BUNDLE_RANK_GROUP, bean.type_group);
                    activity.startActivity(intent);

                }
            });

            // The poster opens the same screen with the same extras as the more button.
            holder.posterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RankDanmuActivity.class);
                    intent.putExtra(RankDanmuActivity.BUNDLE_PRE_PAGE, pagePrefix + ".hugecard_danmu_rank");
                    intent.putExtra(RankDanmuActivity.BUNDLE_RANK_GROUP, bean.type_group);
                    activity.startActivity(intent);
                }
            });

            //设置海报图片
            Glide.with(activity).load(bean.getPath()).into(holder.posterImage);

            //设置下载按钮
            bindAppButtons(holder, bean, index);

            //弹幕
            bindDanmuMarquees(holder, activity, bean, index);

            //通知弹幕位置
            EventBus.getDefault().post(new DanmuPosEvent(index));


        } catch (Exception e) {
            // Errors are only printed; convertView is still returned, and it is null if inflation
            // itself threw.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Shows the first min(size, 4) apps; all four buttons are hidden first so a bean with fewer
     * apps leaves the unused ones hidden. On a card at index 3, the third app gets position tag
     * 3*10 + 2 = 32.
     */
    private void bindAppButtons(RankCardHolder holder, HugeItemBean bean, int index) {
        try {
            holder.appListLayout.setVisibility(View.VISIBLE);
            int appSize = bean.getApps().size();
            int max = appSize > 4 ? 4 : appSize;

            holder.item1.setVisibility(View.GONE);
            holder.item2.setVisibility(View.GONE);
            holder.item3.setVisibility(View.GONE);
            holder.item4.setVisibility(View.GONE);
            for (int i = 0; i < max; i++) {
                BaseItemBean appBean = (BaseItemBean) bean.getApps().get(i);
                String size = appBean.size;
                if (i == 0) {
                    holder.item1.setVisibility(View.VISIBLE);
                    holder.item1.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    holder.item1.setTag(R.id.softwareitem_tag_type, 27);
                    holder.item1.bindApp(appBean, size);
                } else if (i == 1) {
                    holder.item2.setVisibility(View.VISIBLE);
                    holder.item2.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    holder.item2.setTag(R.id.softwareitem_tag_type, 27);
                    holder.item2.bindApp(appBean, size);
                } else if (i == 2) {
                    holder.item3.setVisibility(View.VISIBLE);
                    holder.item3.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    holder.item3.setTag(R.id.softwareitem_tag_type, 27);
                    holder.item3.bindApp(appBean, size);
                } else if (i == 3) {
                    holder.item4.setVisibility(View.VISIBLE);
                    holder.item4.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    holder.item4.setTag(R.id.softwareitem_tag_type, 27);
                    holder.item4.bindApp(appBean, size);
                }

            }
        } catch (Exception e) {
            // Any failure, such as a null app list, hides the whole button row; the next
            // successful bind shows it again.
            holder.appListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Apps from the fifth onward are dealt out in turn across the four marquees by i % 4: with ten
     * apps, apps 4 and 8 go to the first row, 5 and 9 to the second, 6 to the third and 7 to the
     * fourth.
     */
    private void bindDanmuMarquees(RankCardHolder holder, Activity activity, HugeItemBean bean, int index) {
        try {
            holder.marquee1.setVisibility(View.GONE);
            holder.marquee2.setVisibility(View.GONE);
            holder.marquee3.setVisibility(View.GONE);
            holder.marquee4.setVisibility(View.GONE);
            // A rebind starts the marquees afresh, so an app is never added twice.
            holder.marquee1.removeAllViews();
            holder.marquee2.removeAllViews();
            holder.marquee3.removeAllViews();
            holder.marquee4.removeAllViews();
            // With four or fewer apps the marquees stay hidden and empty, and are neither
            // registered with the pool nor started.
            if (bean.getApps().size() <= 4)
                return;

            int size = bean.getApps().size();
            for (int i=4; i<size; i++) {
                BaseItemBean appBean = (BaseItemBean) bean.getApps().get(i);
                String dc = Utils.formatDownloadCount(activity, appBean.dc);

                // Each row has its own speed, 4, 5, 3 and 5 for rows one to four, set again with
                // the same value for every item added.
                int flag = i % 4;
                if (flag == 0) {
                    holder.marquee1.setVisibility(View.VISIBLE);
                    DanmuItemView item_1 = new DanmuItemView(activity, 0, pagePrefix + ".hugecard_danmu_rank");
                    item_1.bindData(appBean, dc);
                    item_1.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    item_1.setTag(R.id.softwareitem_tag_type, 30);
                    holder.marquee1.addItem(item_1);
                    holder.marquee1.setScrollSpeed(4);
                } else if (flag == 1) {
                    holder.marquee2.setVisibility(View.VISIBLE);
                    DanmuItemView item_2 = new DanmuItemView(activity, 1, pagePrefix + ".hugecard_danmu_rank");
                    item_2.bindData(appBean, dc);
                    item_2.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    item_2.setTag(R.id.softwareitem_tag_type, 30);
                    holder.marquee2.addItem(item_2);
                    holder.marquee2.setScrollSpeed(5);
                } else if (flag == 2) {
                    holder.marquee3.setVisibility(View.VISIBLE);
                    DanmuItemView item_3 = new DanmuItemView(activity, 2, pagePrefix + ".hugecard_danmu_rank");
                    item_3.bindData(appBean, dc);
                    item_3.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    item_3.setTag(R.id.softwareitem_tag_type, 30);
                    holder.marquee3.addItem(item_3);
                    holder.marquee3.setScrollSpeed(3);
                } else if (flag == 3){
                    holder.marquee4.setVisibility(View.VISIBLE);
                    DanmuItemView item_4 = new DanmuItemView(activity, 3, pagePrefix + ".hugecard_danmu_rank");
                    item_4.bindData(appBean, dc);
                    item_4.setTag(R.id.softwareitem_tag_pos, index*10 + i);
                    item_4.setTag(R.id.softwareitem_tag_type, 30);
                    holder.marquee4.addItem(item_4);
                    holder.marquee4.setScrollSpeed(5);
                }

            }

            // All four are registered, including rows no app landed on; with five apps only the
            // first row is visible but every row is still passed to the pool.
            attachMarquee(holder.marquee1, index);
            attachMarquee(holder.marquee2, index);
            attachMarquee(holder.marquee3, index);
            attachMarquee(holder.marquee4, index);

            // Every marquee is set running, hidden ones included.
            holder.marquee1.setRunning(true);
            holder.marquee2.setRunning(true);
            holder.marquee3.setRunning(true);
            holder.marquee4.setRunning(true);

        } catch (Exception e) {
            e.printStackTrace();
            // Items already added stay in the hidden marquees until the next bind clears them.
            holder.marquee1.setVisibility(View.GONE);
            holder.marquee2.setVisibility(View.GONE);
            holder.marquee3.setVisibility(View.GONE);
            holder.marquee4.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the pool stored under this provider's prefix; with no pool for that prefix the
     * marquee is not tracked, and any exception is dropped silently.
     */
    private void attachMarquee(MarqueeView marquee, int index) {
        try {
            MarqueeViewPool manager = (MarqueeViewPool) DataCacheHelper.getInstance().getManagerHashMap().get(pagePrefix);
            if (manager != null) {
                manager.addMarquee(marquee, index);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it holds no reference to the provider; getView stores one per card as the view's
     * tag.
     */
    public static class RankCardHolder {
        public RelativeLayout posterLayout;
        public LinearLayout moreButton;
        public LinearLayout appListLayout;
        public ImageView posterImage;


        public AppItemView item1;
        public AppItemView item2;
        public AppItemView item3;
        public AppItemView item4;

        public MarqueeView marquee1;
        public MarqueeView marquee2;
        public MarqueeView marquee3;
        public MarqueeView marquee4;

    }
}
