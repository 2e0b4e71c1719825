/*
 * RecyclerView adapter with a single view type that shows AdWrapper items, one AppGroupAdItemView
 * per holder. Every item view it creates shares this adapter's adStates map, ad container and item
 * layout id, so the exposure and click flags for each ad sit here and not in any one recycled
 * view. setItems replaces the list and refreshes every row.
 */
package com.evrovan.androidtool.view.appgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.evrovan.androidtool.model.AdWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AppGroupAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static class AdViewHolder extends RecyclerView.ViewHolder {
        public AppGroupAdItemView adView;

        public AdViewHolder(AppGroupAdItemView itemView) {
            super(itemView);
            adView = itemView;
        }
    }

    private List<AdWrapper> items = new ArrayList<>();
    /**
     * The item views key this map by ad title. Because every holder uses the same map, a flag set
     * while one row shows an ad is still seen when another row later shows the same title.
     */
    private Map<String, AppGroupAdItemView.AdItemState> adStates = new WeakHashMap<>();
    private Context context;
    private NativeAdContainer adContainer;
    private int itemLayoutId;

    public AppGroupAdAdapter(Context context, NativeAdContainer adContainer, int itemLayoutId) {
        this.context = context;
        this.adContainer = adContainer;
        this.itemLayoutId = itemLayoutId;
    }

    public void setItems(List<AdWrapper> data) {
        // The caller's list itself is stored, not a copy, so getItemCount and binding read
        // whatever that list holds afterwards.
        items = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppGroupAdItemView adView = new AppGroupAdItemView(context, adStates, adContainer, itemLayoutId);
        return new AdViewHolder(adView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast on the next line holds because onCreateViewHolder only ever returns
        // AdViewHolder.
        AdWrapper info = items.get(position);
        ((AdViewHolder) holder).adView.setData(info);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so any holder can be reused for any position.
        return 0;
    }
}
