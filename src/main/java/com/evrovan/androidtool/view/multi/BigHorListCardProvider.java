/*
 * Renders a card holding a horizontally scrolling row of apps. getView builds a card once, keeping
 * its RecyclerView in a RecyclerHolder tag and giving it one BigHorAdapter, then on every call
 * hands the HugeItemBean's apps to that adapter. The adapter fills AppViewHolder rows with the ad
 * image, icon, name and formatted download count, and a tapped row opens AppDetailsActivity with
 * the entry bound to it. Card binds and row binds are reported to the base class through
 * onCardBind and onAppBind.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.RoundedImageView;
import com.evrovan.androidtool.view.multi.base.BaseCardProvider;
import com.evrovan.androidtool.view.multi.base.CardProviderEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BigHorListCardProvider extends BaseCardProvider {


    /**
     * The click listener reads appEntry only when tapped, so a row that was never bound ignores
     * taps, and a recycled row opens whatever entry it was bound to last.
     */
    class AppViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView wordView;
        public AppStateButton downloadButton;
        public RoundedImageView imageView;
        public RoundedImageView iconView;
        private Context context;
        private AppEntry appEntry;
        private int basePaddingLeft;
        private int basePaddingTop;
        private int basePaddingRight;
        private int basePaddingBottom;

        public AppViewHolder(final View itemView,Context context) {
            super(itemView);
            this.context = context;
            // Padding is read here, from the freshly inflated layout and before any bind changes
            // it, so bindItem can restore it on a recycled row that was earlier shown at position
            // 0.
            basePaddingLeft = itemView.getPaddingLeft();
            basePaddingTop = itemView.getPaddingTop();
            basePaddingRight = itemView.getPaddingRight();
            basePaddingBottom = itemView.getPaddingBottom();
            imageView = (RoundedImageView) itemView.findViewById(R.id.img);
            downloadButton = (AppStateButton) itemView.findViewById(R.id.download_btn);
            downloadButton.setSolid(false);
            nameView = (TextView) itemView.findViewById(R.id.recommend_appname);
            wordView = (TextView) itemView.findViewById(R.id.recommend_word);
            iconView = (RoundedImageView) itemView.findViewById(R.id.recommend_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appEntry != null) {
                        // The context is the Activity that getView passes to the adapter, so
                        // startActivity works here without a new-task flag.
                        Intent intent = new Intent(AppViewHolder.this.context, AppDetailsActivity.class);
                        intent.putExtra("app_entry", appEntry);
                        intent.putExtra("refer_page", pageName);
                        AppViewHolder.this.context.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Keeps the click target and the download button on the same entry after each bind.
         */
        public void bindAppEntry(AppEntry appEntry) {
            this.appEntry = appEntry;
            downloadButton.setAppEntry(appEntry);
        }
    }

    /**
     * Owns its own list: setItems copies the caller's items into it, so later changes to the
     * caller's list do not reach the adapter until setItems runs again.
     */
    class BigHorAdapter extends RecyclerView.Adapter{
        private Context context;
        private LayoutInflater inflater;
        List<BaseItemBean> items ;
        public BigHorAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return inflateItemHolder(viewGroup, i);
        }

        @NonNull
        public AppViewHolder inflateItemHolder(@NonNull ViewGroup viewGroup, int i) {
            // With a null parent the root element's layout_ attributes are not applied, and
            // RecyclerView gives the row default params from its layout manager.
            View view = inflater.inflate(R.layout.big_hor_list_card_item, null);
            return new AppViewHolder(view,context);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder only returns AppViewHolder.
            bindItem((AppViewHolder)viewHolder,i);
        }

        public void bindItem(@NonNull AppViewHolder appViewHolder, int i) {
            // A null slot is skipped entirely, so a recycled holder keeps the images, text and
            // entry of the item it showed before.
            BaseItemBean item = items.get(i);
            if(item != null){
                Glide.with(context).load(item.ad_image).transition(DrawableTransitionOptions.withCrossFade()).into(appViewHolder.imageView);
                Glide.with(context).load(item.icon).transition(DrawableTransitionOptions.withCrossFade()).into(appViewHolder.iconView);
                AppEntry entry = item.getAppEntry();
                // The page is stamped on the entry before the button and click listener receive
                // it.
                entry.curPage = pageName;
                appViewHolder.bindAppEntry(entry);
                appViewHolder.nameView.setText(item.name);
                String strDc = Utils.formatDownloadCount(context,item.dc);
                appViewHolder.wordView.setText(strDc);
                // Only position 0 gets the 15dp start and end padding. Any other position gets
                // back the padding the item view had when it was inflated.
                if(i == 0){
                    appViewHolder.itemView.setPadding(Utils.dp2px(15),0,Utils.dp2px(15),0);
                } else {
                    appViewHolder.itemView.setPadding(appViewHolder.basePaddingLeft, appViewHolder.basePaddingTop,
                            appViewHolder.basePaddingRight, appViewHolder.basePaddingBottom);
                }
                // Called on every bind, so a row scrolled away and back is reported again.
                onAppBind(entry.appid);

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The old items are cleared first, so a null list makes addAll throw after the adapter has
         * already been emptied.
         */
        public void setItems(List<BaseItemBean> items){
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public BigHorListCardProvider(String pagePrefix, Map<String, CardProviderEntry> map) {
        // The base key is the caller's prefix plus a fixed suffix, e.g. "home" becomes
        // "home.BigHorListProvider".
        super(pagePrefix + ".BigHorListProvider", map);
    }

    @Override
    public View getView(View convertView, Activity activity, Object data, Object extra, Handler handler, int index) {
        // Runs before the cast, so it sees data even when data is not a HugeItemBean and the cast
        // below then throws.
        onCardBind(data);
        HugeItemBean cardItem = (HugeItemBean)data;
        RecyclerHolder holder;
        // Only a fresh card gets the horizontal layout manager and an adapter; a reused card keeps
        // both and just receives new items below.
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.big_hor_list_card,null);
            RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.list_apps);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
            holder = new RecyclerHolder();
            holder.recyclerView = recyclerView;
            convertView.setTag(holder);
            BigHorAdapter adapter = new BigHorAdapter(activity);
            holder.recyclerView.setAdapter(adapter);

        }else {
            holder = (RecyclerHolder) convertView.getTag();
        }
        // Both branches meet here, so every call replaces the row's items with this card's apps.
        BigHorAdapter adapter = (BigHorAdapter) holder.recyclerView.getAdapter();
        adapter.setItems(cardItem.getApps());
        return convertView;
    }

    /**
     * Kept as the card view's tag so a reused card reaches its RecyclerView without another
     * lookup.
     */
    class RecyclerHolder {
        public RecyclerView recyclerView;
    }
}
