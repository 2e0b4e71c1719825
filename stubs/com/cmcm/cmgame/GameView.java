// Stand-in for the mini-game SDK: the view that hosts the game list and the cube page's cards.
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.common.adapter.provider.BaseProvider;
import com.cmcm.cmgame.common.image.ImageLoader2;
import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.cube.flowad.FlowAdProvider;
import com.cmcm.cmgame.cube.halfcard.HalfCardProvider;
import com.cmcm.cmgame.cube.videogroup.VideoGroupProvider;
import com.cmcm.cmgame.gamedata.GameDataRepository;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.holder.BaseHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of the cube page's entries, in the loaded layout's order: the games ("game_list"), half
 * cards, the flow ad and the video group, each drawn by its provider's holder. It fills once the
 * SDK's game list is loaded; tapping a game plays it.
 */
public class GameView extends FrameLayout {
    private Activity activity;
    private final RecyclerView list;

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Binds the view to the activity that shows it; it shows the games once the list is loaded. */
    public void a(Activity activity) {
        this.activity = activity;
        a_2.addGameView(this);
        showGames();
    }

    /** Shows the last loaded list (nothing before one is loaded). */
    void showGames() {
        CubeAdapter cubeAdapter = new CubeAdapter(a_2.getCubeId(), a_2.getTabId());
        list.setAdapter(new PageAdapter(cubeAdapter, a_2.getLayout()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        a_2.removeGameView(this);
    }

    private final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final CubeAdapter cubeAdapter;
        private final List<BaseProvider> providers;
        private final List<CubeLayoutInfo> entries = new ArrayList<>();
        private final List<Integer> types = new ArrayList<>();

        PageAdapter(CubeAdapter cubeAdapter, List<CubeLayoutInfo> layout) {
            this.cubeAdapter = cubeAdapter;
            providers = Arrays.asList(new GameListProvider(cubeAdapter), new HalfCardProvider(cubeAdapter),
                    new FlowAdProvider(cubeAdapter), new VideoGroupProvider(cubeAdapter));
            // Entries no provider draws are left out.
            for (int i = 0; i < layout.size(); i++) {
                for (int p = 0; p < providers.size(); p++) {
                    if (providers.get(p).isMatch(layout.get(i), i)) {
                        entries.add(layout.get(i));
                        types.add(p);
                        break;
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return types.get(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseProvider provider = providers.get(viewType);
            return provider.createViewHolder(provider.createView(parent));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((BaseHolder) holder).bind(entries.get(position), cubeAdapter, position);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            ((BaseHolder) holder).release();
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    /** The "game_list" entry: a row per game of the loaded list. */
    private final class GameListProvider extends BaseProvider {
        GameListProvider(CubeAdapter cubeAdapter) {
            super(cubeAdapter);
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(View itemView) {
            return new GameListHolder(itemView);
        }

        @Override
        public boolean isMatch(Object data, int position) {
            return "game_list".equals(((CubeLayoutInfo) data).getView());
        }
    }

    private final class GameListHolder extends BaseHolder {
        GameListHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected BasePresenter createPresenter() {
            return null;
        }

        @Override
        public void bind(CubeLayoutInfo layoutInfo, CubeAdapter cubeAdapter, int position) {
            LinearLayout rows = (LinearLayout) itemView;
            rows.removeAllViews();
            Context context = rows.getContext();
            int pad = dp(context, 8);
            for (final GameInfo game : GameDataRepository.getGameInfos()) {
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                ImageView icon = new ImageView(context);
                row.addView(icon, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
                ImageLoader2.loadImage(context, game.getIconUrlSquare(), icon);
                TextView name = new TextView(context);
                name.setText(game.getName());
                name.setPadding(pad, 0, pad, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.setTag(game.getGameId());
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a_2.playGame(activity != null ? activity : v.getContext(), game.getGameId());
                    }
                });
                rows.addView(row);
            }
        }
    }

    static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
