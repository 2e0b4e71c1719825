package com.evrovan.androidtool.clean;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AdEntity;
import com.evrovan.androidtool.model.AdListResponse;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.view.AppStateButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the clean report: bidding ads (AdEntity) at the top, recommended apps
 * (RecommendListResponse.RecommendItem) below. Every bound row is reported to the BiddingCallback.
 */
public class RecommendAdapter extends BaseAdapter {

    /** Told about each row as it is shown. */
    public interface BiddingCallback {
        /**
         * @param tkDownloadList the row's tracking URLs, or null
         * @param pos the adapter position for app rows and bidding cards, -1 for plain bidding ads
         */
        void onBidding(String id, String[] tkDownloadList, int pos);
    }

    private final Activity mActivity;
    private final Handler mHandler;
    private final BiddingCallback mCallback;
    private final LayoutInflater mInflater;
    private final List<Object> mItems = new ArrayList<Object>();
    private int mBiddingCount;

    public RecommendAdapter(Activity activity, Handler handler, BiddingCallback callback) {
        mActivity = activity;
        mHandler = handler;
        mCallback = callback;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Bidding items go in front of the rows already there, after earlier bidding items; other
     * items are appended. Items with no app are left out. The list changes on the handler's
     * thread.
     */
    public void addItems(List<?> items, final boolean bidding) {
        if (items == null) {
            return;
        }
        // an ad without app info has nothing to show in an app row
        final List<Object> shown = new ArrayList<Object>();
        for (Object item : items) {
            if (toAppEntry(item) != null) {
                shown.add(item);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        Runnable add = new Runnable() {
            @Override
            public void run() {
                if (bidding) {
                    mItems.addAll(mBiddingCount, shown);
                    mBiddingCount += shown.size();
                } else {
                    mItems.addAll(shown);
                }
                notifyDataSetChanged();
            }
        };
        if (Looper.myLooper() == mHandler.getLooper()) {
            add.run();
        } else {
            mHandler.post(add);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static AppEntry toAppEntry(Object item) {
        if (item instanceof AdEntity) {
            return ((AdEntity) item).toAppEntry(CleanReportActivity.class.getSimpleName());
        } else if (item instanceof RecommendListResponse.RecommendItem) {
            return ((RecommendListResponse.RecommendItem) item).toAppEntry();
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_app, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            holder.desc = (TextView) convertView.findViewById(R.id.app_desc);
            holder.size = (TextView) convertView.findViewById(R.id.app_size);
            holder.promotionIcon = (ImageView) convertView.findViewById(R.id.icon_promotion);
            holder.downloadButton = (AppStateButton) convertView.findViewById(R.id.app_download_button);
            holder.downloadProgress = (DownloadProgressView) convertView.findViewById(R.id.download_progress_view);
            if (holder.downloadProgress != null) {
                holder.downloadProgress.setOpposite(holder.desc);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object item = getItem(position);
        final AppEntry entry = toAppEntry(item);
        IconLoader.loadIcon(mActivity, holder.icon, entry.icon, entry.gifIcon);
        holder.title.setText(entry.name);
        holder.desc.setText(TextUtils.isEmpty(entry.description) ? entry.desc : entry.description);
        holder.size.setText(entry.size);
        holder.size.setVisibility(TextUtils.isEmpty(entry.size) ? View.GONE : View.VISIBLE);
        if (holder.promotionIcon != null) {
            holder.promotionIcon.setVisibility(View.GONE);
        }
        holder.downloadButton.bind(entry, holder.downloadProgress);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, AppDetailsActivity.class);
                i.putExtra("app_entry", entry);
                i.putExtra("refer_page", CleanReportActivity.class.getSimpleName());
                mActivity.startActivity(i);
            }
        });

        if (mCallback != null) {
            String[] tracks = entry.impTrackUrls == null ? null : entry.impTrackUrls.toArray(new String[0]);
            int pos = position;
            if (item instanceof AdEntity && !(item instanceof AdListResponse.AdCardItem)) {
                pos = -1;
            }
            mCallback.onBidding(entry.appid, tracks, pos);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView size;
        ImageView promotionIcon;
        AppStateButton downloadButton;
        DownloadProgressView downloadProgress;
    }
}
