/*
 * Binds hot app rows for a HeaderListAdapter subclass and starts downloads from them. A HotAppPage
 * supplies tags and overflow apps and collects the ids of the apps shown. A download click queues
 * the app, removes its row and fills the same position with the next overflow app, if any. Unlike
 * HotAppAdapter, binding here tolerates a missing page, and tags are indexed without cycling.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.bindrecommendtoast.BindRecommendToastManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.HotAppItemBean;
import com.evrovan.androidtool.onekey.HeaderListAdapter;
import com.evrovan.androidtool.util.NetworkRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class HotAppListAdapter extends HeaderListAdapter {

    private HotAppPage page;

    /**
     * Finds the row's views once so binding only has to set their content.
     */
    class HotAppItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public NetworkImageView icon;
        public TextView name;
        public TextView tip;
        public TextView size;
        public TextView desc;
        public TextView btnDownload;

        public HotAppItemViewHolder(View itemView) {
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

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the XML root's layout
        // attributes without adding the view to the parent; RecyclerView attaches it itself.
        View xmlView = LayoutInflater.from(context).inflate(R.layout.item_hot_app, parent, false);
        return new HotAppItemViewHolder(xmlView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position, Object data) {
        // Any exception during binding is swallowed and skips every later step for this row.
        try {
            final HotAppItemBean bean = (HotAppItemBean) data;
            final HotAppItemViewHolder holder1 = (HotAppItemViewHolder) holder;
            // Every bound app id goes into the page's set, which reportShown later sends and
            // clears.
            if (page != null) {
                page.appIds.add(bean.appid);
            }
            holder1.icon.setDefaultImageResId(R.drawable.app_placeholder);
            holder1.icon.setImageUrl(bean.icon, NetworkRequest.getImageLoader());
            holder1.name.setText(bean.name);
            // Tags are indexed by position directly, not cycled; rows beyond the tag list get no tag.
            String tip = (page != null && position < page.tags.size()) ? page.tags.get(position) : "";
            holder1.tip.setText(tip);
            holder1.size.setText(bean.size);
            holder1.desc.setText(bean.tips);
            // Without a page the key is null, and the click listeners below still capture it.
            final String pageKey = page != null ? page.getPageKey() : null;
            holder1.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportAndDownload(bean, pageKey, position);
                }
            });
            holder1.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap starts a download only for status 100 or 121, while the button
                    // starts one in any status.
                    int status = DownloadManager.getInstance().queryDownloadStatus(bean);
                    if (status == 100 || status == 121) {
                        reportAndDownload(bean, pageKey, position);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Order: toast, page tag (with "_ad" added for bid "1" or "2"), click pingback, queued
     * download, then the row swap. The row is removed before the replacement is added at the same
     * position, and any exception stops the later steps.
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
            removeItem(position);
            if (page != null) {
                HotAppItemBean item = page.pollOverflowApp();
                addItem(position, item);
                if (item != null) {
                    page.appIds.add(item.appid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context context;

    public HotAppListAdapter(Context context) {
        this.context = context;
    }

    public HotAppPage getPage() {
        return page;
    }

    public void setPage(HotAppPage head) {
        this.page = head;
    }

    /**
     * Delegates to the page, which sends its report once and then empties its lists.
     */
    public void reportShown(){
        if (page != null) {
            page.reportShown();
        }
    }
}
