/*
 * Feeds a RecyclerView with a discovery list: an optional header view, then the data items, then a
 * footer view that is counted only on the home tab (pageType 0). getItemViewType maps each adapter
 * position to a header, footer, ad or content type. onCreateViewHolder builds the matching holder,
 * and onBindViewHolder fills it from the AdItem at the adapter position minus the header count.
 * Content rows show an app's icon, name, download count and size plus posters or a video, send a
 * show pingback, and open detail or list screens on tap, with each tap path debounced by its own
 * timestamp. Ad rows are handed to their own views, and every ad view this adapter creates shares
 * the adapter's adIds set and adShown map.
 */
package com.evrovan.androidtool.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.PingbackHelper;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.event.VideoPosEvent;
import com.evrovan.androidtool.model.AdItem;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.DiscoveryEntry;
import com.evrovan.androidtool.news.entertain.EntertainDetailsActivity;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.RoundedCornerTransform;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.video.HVideoPlayerNative;
import com.evrovan.androidtool.video.VideoPlayInfo;
import com.evrovan.androidtool.view.AppStateButton;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Position layout: index 0 is the header when one is set, then the items in list order, then the
 * footer slot when getFooterCount is 1. Every data index is the adapter position minus
 * getHeaderCount.
 */
public class DiscoveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set through either setHeaderView overload; when non-null it takes adapter position 0 and
     * shifts every data position down by one.
     */
    private View headerView;
    /**
     * Counted only when isHomeTab is true; setting it sends no change notification of its own.
     */
    private View footerView;
    /**
     * View type ids returned by getItemViewType. The HOT_ variants are chosen when a row has no
     * usable category or the page is not the home tab, and the two AD types are built in code
     * rather than inflated.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_FOOTER = 10;
    public final static int TYPE_PHOTOS = 1;
    public final static int TYPE_DESC = 2;
    public final static int TYPE_VIDEO = 3;
    public final static int TYPE_HOT_PHOTOS = 4;
    public final static int TYPE_HOT_DESC = 5;
    public final static int TYPE_HOT_VIDEO = 6;
    public final static int TYPE_TT_AD = 7;
    public final static int TYPE_GDT_AD = 8;
    private Context context;
    /**
     * Read in onCreateViewHolder for the header's layout params: HORIZONTAL gives wrap-content
     * width and full height, any other value gives full width and wrap-content height.
     */
    private int headerOrientation = StaggeredGridLayoutManager.VERTICAL;
    /**
     * 0 marks the home tab. Any other value makes every content row a HOT_ type, sets prePage to
     * discovery on each entry, and hides the divider of the last row.
     */
    private int pageType;
    /**
     * Fixed in the constructor from pageType 0; it gates the footer slot and the last-row divider
     * rule.
     */
    private boolean isHomeTab; // 是否为首页tab页
    /**
     * Page name put into every pingback map, into each AppEntry's curPage, and into the refer_page
     * extra of each screen this adapter starts.
     */
    private String curPage;

    public DiscoveryAdapter(Context context, int pageType, String curPage) {
        this.context = context;
        this.pageType = pageType;
        if (pageType == 0) {
            isHomeTab = true;
        }
        this.curPage = curPage;
    }

    /**
     * Resets the orientation to vertical and reports one item inserted at position 0, which shifts
     * every data row down by one.
     */
    public void setHeaderView(View view) {
        headerView = view;
        headerOrientation = StaggeredGridLayoutManager.VERTICAL;
        notifyItemInserted(0);
    }

    public void setFooterView(View view) {
        footerView = view;
    }

    /**
     * Same as the one-argument form, but keeps the given orientation for onCreateViewHolder to
     * read when it builds the header's layout params.
     */
    public void setHeaderView(View view, int orientation) {
        headerView = view;
        headerOrientation = orientation;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Backing list for all data rows, content and ads alike; an index here equals the adapter
     * position minus getHeaderCount.
     */
    private List<AdItem> items = new ArrayList<>();
    /**
     * Both are handed to every TT and GDT ad view this adapter creates, so all of those views
     * share one set and one map.
     */
    private HashSet<String> adIds = new HashSet<>();
    private HashMap<AdItem, Boolean> adShown = new HashMap<>();

    /**
     * Inserts at index size. Once two or more items exist, this position is not zero, so addItems
     * reports only the new range.
     */
    public void appendItems(List<AdItem> newItems) {
        addItems(items.size(), newItems);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType not listed below, and also for the header type when neither
        // the header nor the footer view is set.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                if (headerView != null) {
                    RecyclerView.LayoutParams layoutParams = headerOrientation == StaggeredGridLayoutManager.HORIZONTAL
                            ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    headerView.setLayoutParams(layoutParams);
                    viewHolder = new HeaderViewHolder(headerView);
                    break;
                }
                // without a header view, fall through to the footer
            case TYPE_FOOTER:
                if (footerView != null) {
                    viewHolder = new HeaderViewHolder(footerView);
                }
                break;
            case TYPE_PHOTOS: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_discovery_photos, parent, false);
                // Non-hot layouts get the adapter's pageType, so the holder looks up group_name;
                // these types arise only when pageType is 0.
                viewHolder = new PhotosViewHolder(view, pageType);
            }
            break;
            case TYPE_DESC: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_discovery_desc, parent, false);
                viewHolder = new DescViewHolder(view, pageType);
            }
            break;
            case TYPE_VIDEO: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_discovery_video, parent, false);
                viewHolder = new VideoViewHolder(view, pageType);
            }
            break;
            case TYPE_HOT_PHOTOS: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_hot_spots_photos, parent, false);
                // Hot layouts are built with pageType 1, so their holders never look up group_name
                // and leave groupName null.
                viewHolder = new PhotosViewHolder(view, 1);
            }
            break;
            case TYPE_HOT_DESC: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_hot_spots_desc, parent, false);
                viewHolder = new DescViewHolder(view, 1);
            }
            break;
            case TYPE_HOT_VIDEO: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_hot_spots_video, parent, false);
                viewHolder = new VideoViewHolder(view, 1);
            }
            break;
            case TYPE_TT_AD: {
                // Ad views are created in code with the shared id set and shown map, not inflated
                // from a layout.
                TTExpressAdView adView = new TTExpressAdView(context, adIds, adShown);
                viewHolder = new TtAdViewHolder(adView);
            }
            break;
            case TYPE_GDT_AD: {
                GDTExpressAdView adView = new GDTExpressAdView(context, adIds, adShown);
                viewHolder = new GdtAdViewHolder(adView);
            }
            break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows carry no data, so nothing is bound for them.
        if (this.isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        // Example: with a header, adapter position 5 reads items[4]; without one it reads
        // items[5].
        int dataPosition = position - getHeaderCount();
        if (null == holder) {
            return;
        }
        // Ad rows are bound through their ad view and skip the pingback and the app fields below.
        if (holder instanceof TtAdViewHolder) {
            bindTtAd(dataPosition, (TtAdViewHolder) holder);
            return;
        } else if (holder instanceof GdtAdViewHolder) {
            bindGdtAd(dataPosition, (GdtAdViewHolder) holder);
            return;
        }
        // Content rows need appInfo; a row without it returns here and is left unbound.
        DiscoveryEntry.ListEntity listEntity = items.get(dataPosition).entry;
        final AppEntityBean appEntity = listEntity.appInfo;
        if (null == appEntity) {
            return;
        }
        // The show pingback is sent on every bind, so a row that is scrolled out and back in is
        // reported again.
        Map<String,String> map = new HashMap<>();
        map.put("cur_page", curPage);
        map.put("type", listEntity.type + "");
        map.put("appid", appEntity.aid + "");
        PingbackSender.sendEvent("discovery_item_show", map);
        final AppEntry appEntry = appEntity.getAppEntry();
        appEntry.curPage = curPage;
        // On the home tab an entry keeps whatever prePage getAppEntry gave it; on other pages the
        // previous page is marked as discovery.
        if (pageType != 0) {
            appEntry.prePage = "discovery";
        }
        int downloadCount = appEntity.dc;
        final String feedsUrl = listEntity.feedsUrl;
        String downloadSizeText = Utils.formatDownloadCount(context, downloadCount);
        if (holder instanceof PhotosViewHolder) { // TYPE_PHOTOS/TYPE_HOT_PHOTOS
            // groupName is set only in holders built with pageType 0. Checking for the non-hot
            // type as well keeps this branch away from the null groupName of a HOT_ holder.
            if (pageType == 0 && getItemViewType(position) == TYPE_PHOTOS) {
                PhotosViewHolder viewHolder = (PhotosViewHolder) holder;
                viewHolder.groupName.setText(listEntity.categoryName);
                viewHolder.groupName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHotSpotsList(listEntity.categoryId, listEntity.categoryName);
                    }
                });
            }
            PhotosViewHolder viewHolder = (PhotosViewHolder) holder;
            viewHolder.title.setText(listEntity.title);
            // All three posters are reset first because the holder may be recycled; a slot with no
            // matching image keeps this default.
            viewHolder.posterOne.setImageResource(R.drawable.bg_img_default_corner); // loading
            viewHolder.posterTwo.setImageResource(R.drawable.bg_img_default_corner);
            viewHolder.posterThree.setImageResource(R.drawable.bg_img_default_corner);
            // Each poster loads only if the array has that many entries. Example: two images fill
            // posters one and two and leave poster three at the default.
            if (null != listEntity.images && listEntity.images.length > 0) {
                Glide.with(context).load(listEntity.images[0])
                        .transform(new CenterCrop(), new RoundedCornerTransform(context, 3))
                        .placeholder(R.color.color_icon_bg)
                        .error(R.color.color_icon_bg)
                        .into(viewHolder.posterOne);
            }
            if (null != listEntity.images && listEntity.images.length > 1) {
                Glide.with(context).load(listEntity.images[1])
                        .transform(new CenterCrop(), new RoundedCornerTransform(context, 3))
                        .placeholder(R.color.color_icon_bg)
                        .error(R.color.color_icon_bg)
                        .into(viewHolder.posterTwo);
            }
            if (null != listEntity.images && listEntity.images.length > 2) {
                Glide.with(context).load(listEntity.images[2])
                        .transform(new CenterCrop(), new RoundedCornerTransform(context, 3))
                        .placeholder(R.color.color_icon_bg)
                        .error(R.color.color_icon_bg)
                        .into(viewHolder.posterThree);
            }

            // While the icon loads, NetworkImageView shows the default color, and it shows the
            // error color if the load fails.
            viewHolder.appIcon.setDefaultImageResId(R.color.color_icon_bg);
            viewHolder.appIcon.setErrorImageResId(R.color.color_icon_bg);
            viewHolder.appIcon.setImageUrl(appEntity.icon, NetworkRequest.getImageLoader());
            viewHolder.appName.setText(appEntity.name);
            viewHolder.downloadTime.setText(downloadSizeText);
            viewHolder.downloadSize.setText(appEntity.size);
            viewHolder.downloadButton.setSolid(false);
            viewHolder.downloadButton.setAppEntry(appEntry);

            // A tap on the top part opens the article page for feedsUrl with url type 0, and a tap
            // on the footer opens the app's detail screen.
            viewHolder.header.setOnClickListener(v -> openEntertainDetail(v, appEntry, feedsUrl, 0));
            viewHolder.footer.setOnClickListener(v -> openAppDetail(v, appEntry));

            // Off the home tab, the last data row hides its divider, while every other row, and
            // every row on the home tab, shows it. Both branches set visibility because holders
            // are recycled.
            if (!isHomeTab && dataPosition == items.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof DescViewHolder) { // TYPE_DESC/TYPE_HOT_DESC
            if (pageType == 0 && getItemViewType(position) == TYPE_DESC) {
                DescViewHolder viewHolder = (DescViewHolder) holder;
                viewHolder.groupName.setText(listEntity.categoryName);
                viewHolder.groupName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHotSpotsList(listEntity.categoryId, listEntity.categoryName);
                    }
                });
            }

            DescViewHolder viewHolder = (DescViewHolder) holder;
            // This layout has a single poster, which is reset and then loaded from images[0] when
            // that entry exists.
            viewHolder.poster.setImageResource(R.drawable.bg_img_default_corner);
            if (null != listEntity.images && listEntity.images.length > 0) {
                Glide.with(context).load(listEntity.images[0])
                        .transform(new CenterCrop(), new RoundedCornerTransform(context, 3))
                        .placeholder(R.color.color_icon_bg)
                        .error(R.color.color_icon_bg)
                        .into(viewHolder.poster);
            }

            viewHolder.appIcon.setDefaultImageResId(R.color.color_icon_bg);
            viewHolder.appIcon.setErrorImageResId(R.color.color_icon_bg);
            viewHolder.appIcon.setImageUrl(appEntity.icon, NetworkRequest.getImageLoader());
            viewHolder.desc.setText(listEntity.title);
            viewHolder.appName.setText(appEntity.name);
            viewHolder.downloadTime.setText(downloadSizeText);
            viewHolder.downloadSize.setText(appEntity.size);
            viewHolder.downloadButton.setSolid(false);
            viewHolder.downloadButton.setAppEntry(appEntry);

            viewHolder.header.setOnClickListener(v -> openEntertainDetail(v, appEntry, feedsUrl, 0));

            viewHolder.footer.setOnClickListener(v -> openAppDetail(v, appEntry));

            if (!isHomeTab && dataPosition == items.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof VideoViewHolder) { // TYPE_VIDEO/TYPE_HOT_VIDEO
            if (pageType == 0 && getItemViewType(position) == TYPE_VIDEO) {
                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                viewHolder.groupName.setText(listEntity.categoryName);
                viewHolder.groupName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHotSpotsList(listEntity.categoryId, listEntity.categoryName);
                    }
                });
            }

            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.title.setText(listEntity.title);

            viewHolder.appIcon.setDefaultImageResId(R.color.color_icon_bg);
            viewHolder.appIcon.setErrorImageResId(R.color.color_icon_bg);
            viewHolder.appIcon.setImageUrl(appEntity.icon, NetworkRequest.getImageLoader());
            // With no images, the player gets an empty poster url.
            String posterUrl = null != listEntity.images && listEntity.images.length > 0 ? listEntity.images[0] : "";
            // The play info carries dataPosition, so the player gets its row index without the
            // header offset.
            viewHolder.videoView.bindVideo(new VideoPlayInfo(listEntity.videoUrl, posterUrl, listEntity.title, curPage, dataPosition), 1, appEntity.getAppEntry());
            viewHolder.appName.setText(listEntity.appInfo.name);
            viewHolder.downloadTime.setText(downloadSizeText);
            viewHolder.downloadSize.setText(appEntity.size);
            viewHolder.downloadButton.setSolid(false);
            viewHolder.downloadButton.setAppEntry(appEntry);

            // Posts the bound video's data position on the default EventBus each time a video row
            // is bound.
            EventBus.getDefault().post(new VideoPosEvent(dataPosition));
            // Video rows set no click on the header; only the footer opens app details.
            viewHolder.footer.setOnClickListener(v -> openAppDetail(v, appEntry));

            if (!isHomeTab && dataPosition == items.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * position is already a data index here. The tag names the view's ad network before the entry
     * is handed over.
     */
    private void bindTtAd(int position, TtAdViewHolder viewHolder) {
        AdItem adEntry = items.get(position);
        viewHolder.adView.setTag("tt_ad");
        viewHolder.adView.bindEntry(adEntry);
    }

    private void bindGdtAd(int position, GdtAdViewHolder viewHolder) {
        AdItem adEntry = items.get(position);
        viewHolder.adView.setTag("gdt_ad");
        viewHolder.adView.bindEntry(adEntry);
    }

    /**
     * True only for position 0, and only when a header is set.
     */
    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * The footer covers any position past header plus data, and only when isHomeTab is true and a
     * footer view exists. Example: a header plus 10 items puts the footer at 11.
     */
    private boolean isFooterPosition(int position) {
        return isHomeTab && (footerView != null) && (position >= getHeaderCount() + items.size());
    }

    public int getHeaderCount() {
        return (headerView == null) ? 0 : 1;
    }

    /**
     * Uses the same condition as isFooterPosition, so the counted slot and the detected slot
     * always agree.
     */
    public int getFooterCount() {
        return isHomeTab && (footerView != null) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 10 items and a home-tab footer give 12.
        return items.size() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        if (this.isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        position = position - getHeaderCount();
        return getDataItemViewType(position);
    }

    /**
     * position is a data index. Ads are typed by adType, and content is typed by entry.type: 1 is
     * desc, 2 is photos, 3 is video, and any other value is desc.
     */
    private int getDataItemViewType(int position) {
        if (items.size() > position) {
            AdItem adItem = items.get(position);
            // adType 1 is the TT ad view and adType 2 is the GDT ad view; any other value is
            // treated as content.
            if (adItem.adType == 1) {
                return TYPE_TT_AD;
            } else if (adItem.adType == 2) {
                return TYPE_GDT_AD;
            } else {
                DiscoveryEntry.ListEntity entry = adItem.entry;
                switch (entry.type) {
                    case 1: {
                        // A row uses the categorized layout only on the home tab, with a
                        // categoryId other than "0" and a non-empty categoryName. Example:
                        // pageType 0 with categoryId "5" and name "Games" gives TYPE_DESC, while
                        // categoryId "0" gives TYPE_HOT_DESC.
                        if (pageType == 0 && !TextUtils.equals(entry.categoryId, "0") && !TextUtils.isEmpty(entry.categoryName)) {
                            return TYPE_DESC;
                        } else {
                            return TYPE_HOT_DESC;
                        }
                    }
                    case 2: {
                        if (pageType == 0 && !TextUtils.equals(entry.categoryId, "0") && !TextUtils.isEmpty(entry.categoryName)) {
                            return TYPE_PHOTOS;
                        } else {
                            return TYPE_HOT_PHOTOS;
                        }
                    }
                    case 3: {
                        if (pageType == 0 && !TextUtils.equals(entry.categoryId, "0") && !TextUtils.isEmpty(entry.categoryName)) {
                            return TYPE_VIDEO;
                        } else {
                            return TYPE_HOT_VIDEO;
                        }
                    }
                    // Unknown entry types use the description layouts.
                    default: {
                        if (pageType == 0 && !TextUtils.equals(entry.categoryId, "0") && !TextUtils.isEmpty(entry.categoryName)) {
                            return TYPE_DESC;
                        } else {
                            return TYPE_HOT_DESC;
                        }
                    }
                }
            }
        } else {
            // An index past the end of the list falls back to TYPE_PHOTOS.
            return TYPE_PHOTOS;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The manager is read once here, so a GridLayoutManager set after the adapter is attached
        // gets no span lookup.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) { //适配GridLayoutManager
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header takes the full span count, and every other row, the footer
                    // included, takes one span.
                    return getItemViewType(position) == TYPE_HEADER ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // in a StaggeredGridLayoutManager only the first item spans the full width
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Position 0 is the header when one is set, otherwise the first data row.
            params.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    /**
     * Clearing leaves at most zero items, so a non-empty list always triggers a full refresh. With
     * a null or empty list the items are cleared and the clearing is notified.
     */
    public void replaceItems(List<AdItem> newItems) {
        // Clearing and notifying before the append means addItems then sees a count of 0 and
        // refreshes fully.
        items.clear();
        notifyDataSetChanged();
        appendItems(newItems);
    }

    public void prependItems(List<AdItem> newItems) {
        addItems(0, newItems);
    }

    /**
     * position is an index into items, from 0 to size inclusive; List.addAll throws
     * IndexOutOfBoundsException outside that range. Null or empty input changes nothing and sends
     * no notification.
     */
    public void addItems(int position, List<AdItem> newItems) {
        // The size before the insert decides which notification is sent.
        int count = items.size();
        if ((newItems != null) && (newItems.size() > 0)) {
            items.addAll(position, newItems);
            // Fewer than two existing rows, or an insert at the front, refreshes everything;
            // otherwise only the inserted range is reported, shifted by the header. Example: a
            // header, 10 items, and 5 appended at index 10 reports 5 items inserted at adapter
            // position 11.
            if (count < 2) {
                this.notifyDataSetChanged();
            } else if (position == 0) {
                this.notifyDataSetChanged();
            } else {
                this.notifyItemRangeInserted(position + getHeaderCount(), newItems.size());
            }
        }
    }

    /**
     * Null items are ignored. A position past the end is clamped to size. Example: with 3 items,
     * position 7 inserts at index 3 and reports adapter position 3 plus the header count.
     */
    public synchronized void addItem(int position, AdItem item) {
        if (null != item) {
            position = position < items.size() ? position : items.size();
            items.add(position, item);
            this.notifyItemRangeInserted(position + getHeaderCount(), 1);
        }
    }

    /**
     * Time of the last tap on each path, starting at -1 so the first tap passes; the three paths
     * are debounced separately.
     */
    private long lastAppClickTime = -1;
    private long lastEntertainClickTime = -1;
    private long lastHotSpotClickTime = -1;

    public void openHotSpotsList(String id, String title) {
        long nowTime = System.currentTimeMillis();
        // A tap is acted on only if more than 1000 ms have passed since the previous tap. The time
        // is stored even for ignored taps, so after a first tap at 0, taps at 600 and 1200 are
        // both ignored.
        if ((nowTime - lastHotSpotClickTime) > 1000) { //防连点
            Intent intent = new Intent(context, HotSpotsListActivity.class);
            intent.putExtra(HotSpotsListActivity.KEY_ID, id);
            intent.putExtra(HotSpotsListActivity.KEY_TITLE, title);
            intent.putExtra("refer_page", curPage);
            context.startActivity(intent);
        }
        lastHotSpotClickTime = nowTime;
    }

    /**
     * Sends the detail click pingback, starts the detail screen with the entry and the referring
     * page, and then records the app click against the tapped view.
     */
    public void openAppDetail(View v, AppEntry appEntry) {
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastAppClickTime) > 1000) { //防连点
            Map<String,String> map = new HashMap<>();
            map.put("cur_page", curPage);
            PingbackSender.sendEvent("discovery_app_detail_click", map);

            Intent intent = new Intent(context, AppDetailsActivity.class);
            // Click info from the tapped view goes onto the intent before the entry extras.
            PingbackHelper.putClickInfo(v, intent, 0, null);
            intent.putExtra("app_entry", appEntry);
            intent.putExtra("refer_page", curPage);

            // Only entries whose bid is "1" carry the bid and the three tracking url extras.
            if (TextUtils.equals("1", appEntry.bid)) {
                intent.putExtra("extra_bid", appEntry.bid);
                intent.putExtra("extra_trackurl", appEntry.trackUrl);
                intent.putExtra("extra_trackurl_imp", appEntry.impTrackUrls);
                intent.putExtra("extra_trackurl_click", appEntry.clickTrackUrls);
            }
            context.startActivity(intent);
            PingbackHelper.onAppClick(appEntry.appid, v);
        }
        lastAppClickTime = nowTime;
    }

    /**
     * urlType is passed through as the url_type extra; the bindings in this adapter always pass 0.
     */
    public void openEntertainDetail(View v, AppEntry appEntry, String feedsUrl, int urlType) {
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastEntertainClickTime) > 1000) { //防连点
            Map<String, String> map = new HashMap<>();
            map.put("cur_page", curPage);
            PingbackSender.sendEvent("discovery_info_detail_click", map);

            Intent intent = new Intent(context, EntertainDetailsActivity.class);
            intent.putExtra("app_entry", appEntry);
            intent.putExtra("page_url", feedsUrl);
            intent.putExtra("url_type", urlType);
            intent.putExtra("refer_page", curPage);
            context.startActivity(intent);
        }
        lastEntertainClickTime = nowTime;
    }

    /**
     * Counts data rows only, without the header or footer.
     */
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Plain holder for the supplied header or footer view; nothing is bound into it.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of the three-poster layout. groupName is looked up only for pageType 0 and
     * stays null otherwise, so it is used only behind that check.
     */
    class PhotosViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout header;
        public TextView title;
        public ImageView posterOne;
        public ImageView posterTwo;
        public ImageView posterThree;
        public RelativeLayout footer;
        public NetworkImageView appIcon;
        public TextView appName;
        public TextView downloadTime;
        public TextView downloadSize;
        public AppStateButton downloadButton;
        public TextView groupName;
        public View divider;

        public PhotosViewHolder(View v, int pageType) {
            super(v);
            header = (LinearLayout) v.findViewById(R.id.layout_header);
            if (pageType == 0) {
                groupName = (TextView) v.findViewById(R.id.group_name);
            }
            title = (TextView) v.findViewById(R.id.title);
            posterOne = (ImageView) v.findViewById(R.id.img_poster_1);
            posterTwo = (ImageView) v.findViewById(R.id.img_poster_2);
            posterThree = (ImageView) v.findViewById(R.id.img_poster_3);
            footer = (RelativeLayout) v.findViewById(R.id.layout_footer);
            appIcon = (NetworkImageView) v.findViewById(R.id.ic_app);
            downloadButton = (AppStateButton) v.findViewById(R.id.btn);
            appName = (TextView) v.findViewById(R.id.app_name);
            downloadTime = (TextView) v.findViewById(R.id.downloadtime);
            downloadSize = (TextView) v.findViewById(R.id.downloadsize);
            divider = v.findViewById(R.id.divider);
        }
    }

    /**
     * Same lookups as the photos holder, but with a single poster and a desc text in place of the
     * title.
     */
    class DescViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout header;
        public TextView desc;
        public ImageView poster;
        public RelativeLayout footer;
        public NetworkImageView appIcon;
        public TextView appName;
        public TextView downloadTime;
        public TextView downloadSize;
        public AppStateButton downloadButton;
        public TextView groupName;
        public View divider;

        public DescViewHolder(View v, int pageType) {
            super(v);
            header = (RelativeLayout) v.findViewById(R.id.layout_header);
            if (pageType == 0) {
                groupName = (TextView) v.findViewById(R.id.group_name);
            }
            desc = (TextView) v.findViewById(R.id.desc);
            poster = (ImageView) v.findViewById(R.id.img_poster);
            footer = (RelativeLayout) v.findViewById(R.id.layout_footer);
            appIcon = (NetworkImageView) v.findViewById(R.id.ic_app);
            downloadButton = (AppStateButton) v.findViewById(R.id.btn);
            appName = (TextView) v.findViewById(R.id.app_name);
            downloadTime = (TextView) v.findViewById(R.id.downloadtime);
            downloadSize = (TextView) v.findViewById(R.id.downloadsize);
            divider = v.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the video layout, where the poster slot is the player view.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout header;
        public TextView title;
        public HVideoPlayerNative videoView;
        public RelativeLayout footer;
        public NetworkImageView appIcon;
        public TextView appName;
        public TextView downloadTime;
        public TextView downloadSize;
        public AppStateButton downloadButton;
        public TextView groupName;
        public View divider;

        public VideoViewHolder(View v, int pageType) {
            super(v);
            header = (LinearLayout) v.findViewById(R.id.layout_header);
            if (pageType == 0) {
                groupName = (TextView) v.findViewById(R.id.group_name);
            }
            title = (TextView) v.findViewById(R.id.title);
            videoView = (HVideoPlayerNative) v.findViewById(R.id.poster_video);
            footer = (RelativeLayout) v.findViewById(R.id.layout_footer);
            appIcon = (NetworkImageView) v.findViewById(R.id.ic_app);
            downloadButton = (AppStateButton) v.findViewById(R.id.btn);
            appName = (TextView) v.findViewById(R.id.app_name);
            downloadTime = (TextView) v.findViewById(R.id.downloadtime);
            downloadSize = (TextView) v.findViewById(R.id.downloadsize);
            divider = v.findViewById(R.id.divider);
        }
    }

    /**
     * The ad view is itself the item view, so no layout is inflated for it.
     */
    class TtAdViewHolder extends RecyclerView.ViewHolder {

        public TTExpressAdView adView;

        public TtAdViewHolder(TTExpressAdView v) {
            super(v);
            adView = v;
        }
    }

    class GdtAdViewHolder extends RecyclerView.ViewHolder {

        public GDTExpressAdView adView;

        public GdtAdViewHolder(GDTExpressAdView v) {
            super(v);
            adView = v;
        }
    }
}
