// Stand-in for the mini-game SDK: the video group card (a title over a row of video tiles).
package com.cmcm.cmgame.cube.videogroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.common.image.ImageLoader2;
import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.common.view.RatioFrameLayout;
import com.cmcm.cmgame.gamedata.holder.BaseHolder;
import com.cmcm.cmgame.router.TargetRouter;

import java.util.List;

/** VideoGroupPresenter fills it from the card data; a tile opens its target. */
public class VideoGroupHolder extends BaseHolder implements VideoGroupView {
    private final TextView title;
    private final LinearLayout tiles;
    private float ratio;

    public VideoGroupHolder(@NonNull View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        int pad = dp(context, 8);
        title = new TextView(context);
        title.setPadding(pad, pad, pad, pad);
        tiles = new LinearLayout(context);
        tiles.setPadding(pad, 0, pad, pad);
        ((ViewGroup) itemView).addView(title);
        ((ViewGroup) itemView).addView(tiles, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected BasePresenter createPresenter() {
        return new VideoGroupPresenter(this);
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void setItems(List<VideoGroupData.VideoItem> items) {
        tiles.removeAllViews();
        if (items == null) {
            return;
        }
        Context context = tiles.getContext();
        for (final VideoGroupData.VideoItem item : items) {
            RatioFrameLayout tile = new RatioFrameLayout(context);
            tile.setRatio(ratio);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader2.loadImage(context, item.getCover(), cover);
            TextView name = new TextView(context);
            name.setText(item.getTitle());
            tile.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM));
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TargetRouter.open(v.getContext(), item.getTarget());
                }
            });
            tiles.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void updateRatio(int width, int height) {
        if (height > 0) {
            ratio = width * 1.0f / height;
        }
    }

    private static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
