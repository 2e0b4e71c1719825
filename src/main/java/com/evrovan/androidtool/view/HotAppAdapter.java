/*
 * Shows a RecyclerView list that starts with a header row and then alternates downloadable app
 * entries with native ad objects, one app then one ad, for as long as either source lasts. addApps
 * and addAds each replace one source list and rebuild the combined items list through mergeItems.
 * getItemViewType then picks a header, app or ad holder from each entry's class. App rows draw on
 * a HotAppPage, which supplies tags, collects the ids of displayed apps for reportShown and hands
 * out overflow apps that take a row's place once its download starts. Ad rows register the ad
 * object's interaction callbacks and, for download ads, a listener that writes progress into the
 * row's button; setPage must come before app rows bind, since binding reads the page's key.
 */
package com.evrovan.androidtool.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bykv.vk.openvk.TTAppDownloadListener;
import com.bykv.vk.openvk.TTNtObject;
import com.bykv.vk.openvk.TTVfObject;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.bindrecommendtoast.BindRecommendToastManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.HotAppItemBean;
import com.evrovan.androidtool.util.NetworkRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.pingbacktool.PingbackSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HotAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_AD = 2;


    /**
     * Screen name sent with every ad show and click report.
     */
    private String pageName = "";
    /**
     * Source of tags, overflow apps and the set of shown app ids; app binding and
     * reportAndDownload both rely on it.
     */
    private HotAppPage page;
    /**
     * The list the RecyclerView displays: once anything is present, index 0 is a placeholder
     * Object for the header, followed by apps and ads in the order mergeItems builds.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The list last passed to addApps, held by reference, so the removals and inserts in
     * reportAndDownload change the caller's list too.
     */
    private List<Object> appList = new ArrayList<>();
    private List<Object> adList = new ArrayList<>();
    /**
     * Chooses the header's layout params; nothing in this class changes it from vertical.
     */
    private int orientation = RecyclerView.VERTICAL;

    /**
     * Holds the download listener most recently bound to each ad holder. currentButton compares
     * against this map, so a listener from an earlier binding stops updating a recycled holder's
     * button. Keys are weak, so entries for holders no longer referenced can be dropped.
     */
    private Map<AdViewHolder, TTAppDownloadListener> downloadListeners = new WeakHashMap<>();

    public HotAppAdapter(Context context, String pageName) {
        this.context = context;
        this.pageName = pageName;
    }

    /**
     * createHeaderViewHolder reads this view at creation time, so setting it after the header
     * holder exists does not change that holder.
     */
    public void setHeaderView2(View headerView) {
        Log.d("DownloadListFragment", "setHeaderView() called with: headerView = [" + headerView + "]");
        this.headerView = headerView;
    }

    private View headerView;

    /**
     * A null or empty list is ignored and the previous apps stay; otherwise the list replaces
     * appList and the items are rebuilt.
     */
    public void addApps(List datas) {
        Log.d("DownloadListFragment", "addDatas() called with: datas = [" + datas.size() + "]");
        if (datas == null || datas.isEmpty()) {
            return;
        }
        this.appList = datas;
        mergeItems();
    }

    /**
     * Null data is skipped, so when no overflow app is left the removed row is simply not
     * replaced.
     */
    public void insertItem(int position, Object data) {
        if (data == null) {
            return;
        }
        this.items.add(position, data);
        notifyItemInserted(position);
    }

    public void addAds(List data) {
        Log.d("DownloadListFragment", "addAd() called with: adDatas = [" + data.size() + "]");
        if (data == null || data.isEmpty()) {
            return;
        }
        this.adList = data;
        mergeItems();
    }

    /**
     * Example: apps [A1,A2,A3] and ads [X1] give [A1,X1,A2,A3], and the header placeholder then
     * makes it [H,A1,X1,A2,A3]. If both sources are empty, items stays empty with no header.
     * notifyDataSetChanged redraws everything because any row's position may have moved.
     */
    private void mergeItems() {
        items.clear();
        int maxSize = Math.max(appList.size(), adList.size());
        for (int i = 0; i < maxSize; i++) {
            if (i < appList.size()) {
                items.add(appList.get(i));
            }
            if (i < adList.size()) {
                items.add(adList.get(i));
            }
        }
        if (!items.isEmpty()) {
            items.add(0, new Object());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_AD:
                return createAdViewHolder();
            case TYPE_APP:
                 return createAppViewHolder();
        }
        return createHeaderViewHolder();
    }

    private AdViewHolder createAdViewHolder() {
        View adView = LayoutInflater.from(context).inflate(R.layout.item_hot_ad_app, null);
        AdViewHolder holder = new AdViewHolder(adView);
        return holder;
    }


    /**
     * The one stored header view is reused, with params that fill the parent across the scroll
     * axis and wrap along it. With no header view, an empty TextView fills row 0.
     */
    private HeaderViewHolder createHeaderViewHolder() {
        if (headerView != null) {
            RecyclerView.LayoutParams lp = orientation == RecyclerView.HORIZONTAL ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT) : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(lp);
            return new HeaderViewHolder(headerView);
        }
        return new HeaderViewHolder(new TextView(context));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            return;
        } else if (holder instanceof HotAppViewHolder) {
            bindAppViewHolder(holder, position);
        } else if (holder instanceof AdViewHolder) {
            bindAdViewHolder(holder, position);
        }
    }

    /**
     * Position indexes items, so the header counts as 0. Each bind adds the app id to the page's
     * set, so an app bound several times is counted once by reportShown.
     */
    public void bindAppViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HotAppItemBean bean = (HotAppItemBean) items.get(position);
        final HotAppViewHolder holder1 = (HotAppViewHolder) holder;
        if (page != null) {
            page.appIds.add(bean.appid);
        }
        holder1.icon.setDefaultImageResId(R.drawable.app_placeholder);
        holder1.icon.setImageUrl(bean.icon, NetworkRequest.getImageLoader());
        holder1.name.setText(bean.name);
        try {
            // Tags cycle over the rows after the header: with three tags, positions 1, 2 and 3
            // take tags 0, 1 and 2, and position 4 takes tag 0 again. An empty tag list makes the
            // modulo throw, and the catch leaves the tip text as it was.
            String tip = page.tags.get(position > 0 ? (position - 1) % page.tags.size() : 0);
            holder1.tip.setText(tip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder1.size.setText(bean.size);
        holder1.desc.setText(bean.tips);

        // Captured now so the click listeners below use the same key when tapped later.
        final String pageKey = page.getPageKey();

        // The button starts a download in any status. Position is the value captured at this bind,
        // and removeItem keeps it current by rebinding the later rows.
        holder1.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportAndDownload(bean, pageKey, position);
            }
        });
        holder1.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the whole row starts a download only when the download manager reports
                // status 100 or 121; any other status ignores the tap.
                int status = DownloadManager.getInstance().queryDownloadStatus(bean);
                if (status == 100 || status == 121) {
                    reportAndDownload(bean, pageKey, position);
                }
            }
        });
    }

    /**
     * Order: show the bind recommendation toast, tag the bean with the page key (with "_ad" added
     * when bid is "1" or "2"), send the click pingback, queue the download, then swap the row for
     * the next overflow app. Any exception stops the remaining steps and is only printed.
     */
    private void reportAndDownload(HotAppItemBean bean, String pageKey, int position) {
        try {
            BindRecommendToastManager.getInstance().show((FragmentActivity) context, bean);
            bean.curPage = pageKey;
            if (TextUtils.equals(bean.bid, "1") || TextUtils.equals(bean.bid, "2")) {
                bean.curPage = pageKey + "_ad";
            }
            Map<String, String> map = new HashMap<>();
            map.put("appid", bean.appid);
            map.put("page", page.getPage());
            PingbackSender.send("download_button_click", map);
            DownloadManager.getInstance().add(bean, null);
            // The removal comes first so that the replacement is inserted at the same position.
            removeItem(position);
            // The index is read before the removal so the replacement enters appList in the old
            // app's slot, and a later mergeItems keeps it there.
            int appIndex = appList.indexOf(bean);
            appList.remove(bean);
            if (page != null) {
                HotAppItemBean item = page.pollOverflowApp();
                insertItem(position, item);
                if (item != null) {
                    appList.add(appIndex, item);
                    // Recording the id here counts the replacement as shown even before it is
                    // bound.
                    page.appIds.add(item.appid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With more than one entry, only the one at position is removed. With exactly one, the list is
     * emptied, the header view is dropped, and both positions 0 and 1 are reported removed.
     */
    public void removeItem(int position) {
        if (items.size() > 1) {
            items.remove(position);
            notifyItemRemoved(position);
        } else if (items.size() == 1) {
            items.clear();
            notifyItemRemoved(1);
            headerView = null;
            notifyItemRemoved(0);

        }
        // Rebinding the rows from position onward refreshes the positions their click listeners
        // captured, which the removal shifted.
        notifyItemRangeChanged(position, getItemCount());
    }


    public void bindAdViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdViewHolder adHolder = (AdViewHolder) holder;
        // getItemViewType returns TYPE_AD only for TTVfObject entries, so this holder type always
        // finds one at this position.
        TTVfObject vfObject = (TTVfObject) items.get(position);
        bindAdView(adHolder, vfObject);
    }

    private void bindAdView(AdViewHolder adHolder, final TTVfObject object) {
        Log.d("DownloadListFragment", "getTitle:" + object.getTitle());
        Log.d("DownloadListFragment", "mDescription:" + object.getDescription());
        Log.d("DownloadListFragment", "getSource:" + object.getSource());
        Log.d("DownloadListFragment", "getImageList:" + object.getImageList().size());
        Log.d("DownloadListFragment", "getIcon:" + (object.getIcon() != null ? object.getIcon().getImageUrl() : null));
        // 整个条目作为点击区域，下载按钮作为创意区域
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adHolder.itemView);

        List<View> creatives = new ArrayList<>();
        creatives.add(adHolder.btnDownload);

        // The click and show flags live in this listener, so each binding reports at most one
        // click and one show, and a rebind starts with fresh flags. Both click callbacks share one
        // flag, so a creative click after an item click is not reported again.
        object.registerViewForInteraction((ViewGroup) adHolder.itemView, clickViews, creatives, new TTNtObject.AdInteractionListener() {
            boolean click = false;
            boolean show = false;
            @Override
            public void onAdClicked(View view, TTNtObject ad) {
                if (ad != null) {
                    Log.d("DownloadListFragment", "广告" + ad.getTitle() + "被点击");
                    if (!click){
                        click = true;
                        AdReporter.clickTtOpen(pageName, mapInteractionType(ad.getInteractionType()), ad.getMediaExtraInfo().get("request_id"));
                    }
                }

            }

            @Override
            public void onAdCreativeClick(View view, TTNtObject ad) {
                if (ad != null) {
                    Log.d("DownloadListFragment", "广告" + ad.getTitle() + "被创意按钮被点击");
                    if (!click){
                        click = true;
                        AdReporter.clickTtOpen(pageName, mapInteractionType(ad.getInteractionType()), ad.getMediaExtraInfo().get("request_id"));
                    }
                }

            }

            @Override
            public void onAdShow(TTNtObject ad) {
                if (ad != null) {
                    Log.d("DownloadListFragment", "广告" + ad.getTitle() + "展示");
                    if (!show){
                        show = true;
                        AdReporter.showTtOpen(pageName, mapInteractionType(ad.getInteractionType()), ad.getMediaExtraInfo().get("request_id"));
                    }
                }

            }
        });

        adHolder.desc.setText(object.getDescription());
        // The name shows the source, or the title when the source is empty.
        adHolder.name.setText(TextUtils.isEmpty(object.getSource()) ? object.getTitle() : object.getSource());
        if (object.getIcon() != null && object.getIcon().isValid()) {
            Glide.with(context).load(object.getIcon().getImageUrl()).into(adHolder.icon);
        }
        final TextView button = adHolder.btnDownload;
        //处理交互类型，下载类型的广告会绑定下载状态
        switch (object.getInteractionType()) {
            case 5:
                //电话广告设置电话拨打按钮
                button.setVisibility(View.VISIBLE);
                button.setText("拨打");
                break;

            // A download ad gets the activity when the context is one, then a listener that keeps
            // the button text in step with the download.
            case 4:
                if (context instanceof Activity) {
                    object.setActivityForDownloadApp((Activity) context);
                }
                button.setVisibility(View.VISIBLE);
                bindAdDownloadButton(button, adHolder, object);
                break;
            case 2:
            case 3:
                button.setVisibility(View.VISIBLE);
                button.setText("查看");
                break;
            // Any other interaction type hides the button.
            default:
                button.setVisibility(View.GONE);
                Log.d("DownloadListFragment", "交互类型异常");
        }
    }

    /**
     * Turns the ad's interaction type into the value AdReporter expects; any type other than 2 to
     * 5 yields 0.
     */
    private int mapInteractionType(int integer) {
        int type = 0;
        switch (integer) {
            case 2:
                type = AdReporter.VALUE_NINE;
                break;
            case 3:
                type = AdReporter.VALUE_EIGHT;
                break;
            case 4:
                type = AdReporter.VALUE_SIX;
                break;
            case 5:
                type = AdReporter.VALUE_SEVEN;
                break;
        }
        return type;
    }

    /**
     * The listener holds the holder only weakly, so the ad object that keeps the listener does not
     * keep the holder alive; once the holder is collected, every callback does nothing.
     */
    private void bindAdDownloadButton(final TextView button, final AdViewHolder holder, TTVfObject adObject) {
        final WeakReference<AdViewHolder> holderRef = new WeakReference<>(holder);
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                TextView button = currentButton();
                if (button == null) {
                    return;
                }
                button.setText("下载");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                TextView button = currentButton();
                if (button == null) {
                    return;
                }
                // A total of zero or less shows 0% instead of dividing by zero. The percentage
                // uses long integer division and truncates: 5,242,880 of 20,971,520 bytes gives
                // 25%, and 999 of 1000 gives 99%.
                if (totalBytes <= 0L) {
                    button.setText("0%");
                } else {
                    button.setText(currBytes * 100 / totalBytes + "%");
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                TextView button = currentButton();
                if (button == null) {
                    return;
                }
                // A paused download shows the same percentage as an active one.
                if (totalBytes <= 0L) {
                    button.setText("0%");
                } else {
                    button.setText(currBytes * 100 / totalBytes + "%");
                }

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                TextView button = currentButton();
                if (button == null) {
                    return;
                }
                // A failed download puts back the same label that idle shows.
                button.setText("下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                TextView button = currentButton();
                if (button == null) {
                    return;
                }
                button.setText("打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                TextView button = currentButton();
                if (button == null) {
                    return;
                }
                button.setText("安装");
            }

            // 只有该条目最新绑定的监听器才更新按钮
            private TextView currentButton(){
                AdViewHolder current = holderRef.get();
                // Also returns null once the holder has been collected.
                return current != null && downloadListeners.get(current) == this ? current.btnDownload : null;
            }
        };
        adObject.setDownloadListener(downloadListener);
        // Replaces the holder's previous entry, which makes the earlier listener's currentButton
        // return null from now on.
        downloadListeners.put(holder, downloadListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whenever items is non-empty. Entries that are neither apps nor
        // ads fall to the default type 0, which is TYPE_HEADER, so they bind as header rows and
        // show nothing.
        if (position == 0 && !items.isEmpty()) {
            return TYPE_HEADER;
        }
        if (position < items.size()) {
            if (items.get(position) instanceof HotAppItemBean) {
                return TYPE_APP;
            }
            if (items.get(position) instanceof TTVfObject) {
                return TYPE_AD;
            }
        }
        return super.getItemViewType(position);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static, so it holds no reference to the adapter; it finds the row's views once at creation
     * and caches them.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView desc;
        TextView btnDownload;

        public AdViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            btnDownload = itemView.findViewById(R.id.btn_download);
        }
    }

    private static class HotAppViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public NetworkImageView icon;
        public TextView name;
        public TextView tip;
        public TextView size;
        public TextView desc;
        public TextView btnDownload;
        public HotAppViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            icon = (NetworkImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            tip = (TextView) itemView.findViewById(R.id.tip);
            size = (TextView) itemView.findViewById(R.id.size);
            desc = (TextView) itemView.findViewById(R.id.desc);
            btnDownload = (TextView) itemView.findViewById(R.id.btn_download);
        }
    }

    public HotAppViewHolder createAppViewHolder() {
        View xmlView = LayoutInflater.from(context).inflate(R.layout.item_hot_app, null);
        return new HotAppViewHolder(xmlView);
    }

    private Context context;

    public HotAppPage getPage() {
        return page;
    }

    public void setPage(HotAppPage head) {
        this.page = head;
    }

    /**
     * The page sends its shown-ids report and then clears its lists, so a second call sends
     * nothing until rows are bound again.
     */
    public void reportShown(){
        if (page != null) {
            page.reportShown();
        }
    }
}
