/*
 * Binds a card with a title, a "more" link and a RecyclerView of the bean's apps. The adapter is
 * created once per inflated view and gets new data through setData on each bind. Fewer than five
 * apps are laid out in a four-column grid with the link hidden. Five or more go into a horizontal
 * scrolling row, and the link opens OfflineAppListActivity with all of the card's app entries. Any
 * exception is swallowed, and the view is returned as it stands.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.OfflineAppListActivity;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.view.multi.base.BaseCardProvider;
import com.evrovan.androidtool.view.multi.base.CardProviderEntry;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏横向列表
 */

public class GameHorListProvider extends BaseCardProvider {

    public GameHorListProvider(String pageName, Map<String, CardProviderEntry> map) {
        // The page name gets a fixed suffix. For example, "home" becomes
        // "home.GameHorListProvider".
        super(pageName + ".GameHorListProvider", map);

    }

    @Override
    public View getView(View convertView, final Activity activity, Object item, Object model, Handler handler, int position) {
        // The card is reported before the cast and before any view work.
        onCardBind(item);
        final HugeItemBean bean = (HugeItemBean) item;
        View contentView = convertView;
        GameHorCardTag gameHorCardTag;
        try {
            if (convertView == null) {
                contentView = LayoutInflater.from(activity).inflate(R.layout.item_game_hor_list, null);
                gameHorCardTag = new GameHorCardTag();
                gameHorCardTag.titleView = (TextView) contentView.findViewById(R.id.mRecommendTitle);
                gameHorCardTag.moreView = (TextView) contentView.findViewById(R.id.mRecommendMore);
                gameHorCardTag.recyclerView = (RecyclerView) contentView.findViewById(R.id.mRecyclerView);
                // The adapter starts with no data, so it shows 0 items until setData runs below.
                gameHorCardTag.recyclerView.setAdapter(new GameHorListAdapter(activity));
                contentView.setTag(gameHorCardTag);
            } else {
                gameHorCardTag = (GameHorCardTag) contentView.getTag();
            }
            if (!TextUtils.isEmpty(bean.getTitle())) {
                gameHorCardTag.titleView.setText(bean.getTitle());
            } else {
                try {
                    // When the bean has no title, one of the array's strings is picked by the
                    // clock. A time ending in ...7 ms picks index 7 % 4 = 3. If the array has
                    // fewer than four entries, the inner catch keeps the title from the previous
                    // binding.
                    String[] title = activity.getResources().getStringArray(R.array.game_hor_card_titles);
                    int i = (int) (System.currentTimeMillis() % 4);
                    gameHorCardTag.titleView.setText(title[i]);
                } catch (Exception e) {
                }
            }

            // The instanceof check skips setData when the list holds some other adapter.
            if (gameHorCardTag.recyclerView.getAdapter() instanceof GameHorListAdapter) {
                ((GameHorListAdapter) gameHorCardTag.recyclerView.getAdapter()).setData(bean.getApps(), TAG);
            }

            // The layout manager is replaced on every bind, so a reused view can switch layouts.
            // For example, 3 apps fill three of the four grid columns, while 5 apps scroll in one
            // row.
            if (bean.getApps().size() < 5) {
                gameHorCardTag.recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
                // INVISIBLE keeps the link's space, so the title does not move.
                gameHorCardTag.moreView.setVisibility(View.INVISIBLE);
            } else {
                gameHorCardTag.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                // A new list is built on each bind, and the click listener below holds this bind's
                // copy.
                final ArrayList<AppEntry> entries = new ArrayList<>();
                for (int i = 0; i < bean.getApps().size(); i++) {
                    BaseItemBean app = (BaseItemBean) bean.getApps().get(i);
                    // entries holds this card's apps, and the whole list is handed to the list
                    // page on click.
                    entries.add(app.getAppEntry());
                }
                gameHorCardTag.moreView.setVisibility(View.VISIBLE);
                gameHorCardTag.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, OfflineAppListActivity.class);
                        intent.putExtra("data", entries);
                        intent.putExtra("title", bean.getTitle());
                        intent.putExtra("refer_page", TAG);
                        activity.startActivity(intent);
                        // The pingback name is TAG followed by ".moreclick".
                        PingbackSender.send(TAG + ".moreclick");
                    }
                });
            }
        } catch (Exception e) {
        }
        return contentView;
    }

    /**
     * Holds the card's views. The RecyclerView keeps the adapter made when the view was inflated.
     */
    public static class GameHorCardTag {
        public TextView titleView;
        public TextView moreView;
        public RecyclerView recyclerView;

    }

    /**
     * The field is declared as AppItemView so binding needs no cast. It hides the base class's
     * itemView field, which refers to the same view.
     */
    public static class GameHorItemViewHolder extends RecyclerView.ViewHolder {
        public AppItemView itemView;

        public GameHorItemViewHolder(AppItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class GameHorListAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<AppEntityBean> entities;
        private String curPage;

        /**
         * Leaves the list null, so getItemCount returns 0 until setData is called.
         */
        public GameHorListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Sets data when the adapter is built and logs the page name.
         */
        public GameHorListAdapter(Context context, List entities, String curPage) {
            this.context = context;
            this.entities = entities;
            this.curPage = curPage;
            Log.d("GameHorListProvider", "GameHorListProvider() called with: curPage = [" + curPage + "]");
        }

        /**
         * Keeps the list given, not a copy, and redraws every row.
         */
        public void setData(List entities, String curPage) {
            this.entities = entities;
            this.curPage = curPage;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public GameHorItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            // Each tile is built in code with the provider's TAG, so no layout file is inflated
            // here.
            AppItemView appItemView = new AppItemView(context, 6, GameHorListProvider.this.TAG);
            GameHorItemViewHolder holder = new GameHorItemViewHolder(appItemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((GameHorItemViewHolder) holder, position);
        }

        public void bindItemHolder(@NonNull GameHorItemViewHolder holder, int position) {
            // Tiles get an empty size string. The page is set after bindApp, and onAppBind runs
            // again each time a row is rebound while scrolling.
            holder.itemView.bindApp(entities.get(position), "");
            holder.itemView.setCurPage(curPage);
            GameHorListProvider.this.onAppBind(entities.get(position).aid);
        }

        @Override
        public int getItemCount() {
            return entities == null ? 0 : entities.size();
        }
    }
}
