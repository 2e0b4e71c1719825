/*
 * Shows a banner image above a horizontal GalleryRecyclerView of the bean's apps, which scrolls
 * around in a loop. Each getView call reuses the card view through its tag holder but attaches a
 * new GameBigImgListAdapter built from the current bean. The adapter reports a huge item count and
 * maps each position onto the real list with a modulo. Each item holder shows an icon, a name and
 * an outlined state button. Taps on the icon or name go through AppEntryClickListener, which
 * ignores repeats within one second.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.GalleryRecyclerView;
import com.evrovan.androidtool.view.multi.base.BaseCardProvider;
import com.evrovan.androidtool.view.multi.base.CardProviderEntry;
import com.evrovan.androidtool.classic.pingback.PingbackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 带图大的列表
 */

public class GameBigImgListProvider extends BaseCardProvider {
    private ArrayList<AppEntry> entries = new ArrayList<>();

    public GameBigImgListProvider(String pageName, Map<String, CardProviderEntry> map) {
        // The page name gets a fixed suffix. For example, "home" becomes
        // "home.GameBigImgListNewProvid".
        super(pageName + ".GameBigImgListNewProvid", map);
    }

    @Override
    public View getView(View convertView, final Activity activity, Object item, Object model, Handler handler, int position) {
        // Nothing in this method is wrapped in a try, so an exception here reaches the caller.
        final HugeItemBean bean = (HugeItemBean) item;
        onCardBind(bean);
        View contentView = convertView;
        GameBigImgListViewHolder gameBigImgListViewHolder;
        if (convertView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.item_game_recomm_list, null);
            gameBigImgListViewHolder = new GameBigImgListViewHolder();
            gameBigImgListViewHolder.bigImage = (ImageView) contentView.findViewById(R.id.mBigImage);
            gameBigImgListViewHolder.recyclerView = (GalleryRecyclerView) contentView.findViewById(R.id.mRecyclerView);
            contentView.setTag(gameBigImgListViewHolder);
        } else {
            gameBigImgListViewHolder = (GameBigImgListViewHolder) contentView.getTag();
        }

        Glide.with(activity)
                .load(bean.getPath())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(gameBigImgListViewHolder.bigImage);

        // A new adapter replaces the old one on each bind. It keeps the bean's list itself and TAG
        // as the current page.
        gameBigImgListViewHolder.recyclerView.setAdapter(new GameBigImgListAdapter(activity, bean.getApps(), TAG));
        return contentView;
    }

    /**
     * Handles taps on an item's icon or name. A tap starts the details page only if more than 1000
     * ms have passed since this listener last fired. Taps at 5000 and 5800 ms start one page,
     * because 800 is not above 1000; a tap at 6001 ms starts another. Since lastClickTime starts
     * at 0, the first tap always fires.
     */
    class AppEntryClickListener implements View.OnClickListener {
        public Context context;
        public AppEntry entry;
        private static final int MAX_CLICK_INTERVAL = 1000;
        private long lastClickTime = 0;

        public AppEntryClickListener(Context context, AppEntry entry) {
            this.context = context;
            this.entry = entry;
        }

        @Override
        public void onClick(View view) {
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            if ((timeInMillis - lastClickTime) > MAX_CLICK_INTERVAL) {
                lastClickTime = timeInMillis;
                Intent intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("app_entry", entry);//这两个参数是
                intent.putExtra("refer_page", TAG);//给详情页面的
                context.startActivity(intent);
                PingbackHelper.sendClick(entry.appid, view);
            }
        }
    }

    /**
     * Holds the banner and the list so a reused card view can be rebound without lookups.
     */
    public static class GameBigImgListViewHolder {
        public ImageView bigImage;
        public GalleryRecyclerView recyclerView;
    }


    /**
     * Settings that do not depend on the data, the animation target and the outlined style, are
     * applied once when the holder is created.
     */
    public class GameBigImgListItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private AppStateButton button;

        public GameBigImgListItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            button = (AppStateButton) itemView.findViewById(R.id.app_btn);
            button.setAnimateViewId(R.id.app_icon);
            button.setSolid(false);
        }

        /**
         * Each bind gives the icon and the name their own new listener, so each one keeps a
         * separate one-second timer.
         */
        public void bind(Context context, AppEntityBean bean, String curPage) {
            AppEntry appEntry = bean.getAppEntry();
            appEntry.curPage = curPage;
            button.setAppEntry(appEntry);
            IconLoader.loadAppIcon(context, iconView, appEntry.icon, appEntry.gifIcon);
            iconView.setOnClickListener(new AppEntryClickListener(context, appEntry));
            nameView.setOnClickListener(new AppEntryClickListener(context, appEntry));
            nameView.setText(bean.name);
        }

    }


    public class GameBigImgListAdapter extends RecyclerView.Adapter {
        private Context context;
        private String curPage;
        private List<AppEntityBean> entities;

        public GameBigImgListAdapter(Context context, List entities, String curPage) {
            this.context = context;
            this.curPage = curPage;
            this.entities = entities;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public GameBigImgListItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.app_item_ver_game, parent, false);
            GameBigImgListItemViewHolder holder = new GameBigImgListItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((GameBigImgListItemViewHolder) holder, position);
        }

        public void bindItemHolder(@NonNull GameBigImgListItemViewHolder holder, int position) {
            // The modulo maps the huge position onto the real list. With 3 apps, position 7 shows
            // index 7 % 3 = 1. onAppBind runs on every bind, so it runs again as items scroll back
            // into view.
            holder.bind(context, entities.get(position % entities.size()), curPage);
            GameBigImgListProvider.this.onAppBind(entities.get(position % entities.size()).aid);
        }

        /**
         * The real number of apps, unlike getItemCount.
         */
        public int getDataCount() {
            return entities == null ? 0 : entities.size();
        }

        // 循环展示：有数据时返回极大值，位置对数据量取模
        @Override
        public int getItemCount() {
            // Returning 0 for a null or empty list also means bindItemHolder never computes
            // position % 0.
            return entities == null || entities.isEmpty() ? 0 : Integer.MAX_VALUE;
        }
    }
}
