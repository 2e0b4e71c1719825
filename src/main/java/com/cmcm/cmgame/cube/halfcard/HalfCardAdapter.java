/*
 * Feeds a list of cards into a RecyclerView. Each card has a background, an optional icon, an
 * optional text block with an optional button, and a target it opens on tap. Before the items
 * arrive, the owning holder supplies the width-to-height ratio, the cube adapter and the card id,
 * and setItems then refreshes the whole list. Each bind of a non-null item reports an exposure
 * with action 14, and each tap reports an open with action 15. Both reports carry the tab id and
 * the card id.
 */
package com.cmcm.cmgame.cube.halfcard;

import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.image.ImageLoader2;
import com.cmcm.cmgame.common.view.RatioFrameLayout;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.report.ReportBuilder;
import com.cmcm.cmgame.router.TargetRouter;

import java.util.ArrayList;
import java.util.List;

public class HalfCardAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy of the items. setItems replaces its contents, so later changes to the
     * caller's list are not seen.
     */
    private ArrayList<HalfCardInfo.HalfCardItem> items = new ArrayList<>();
    /**
     * Width divided by height. A value of 0 means no ratio has been set, and binding then leaves
     * the card layout's ratio untouched.
     */
    private float ratio = 0;
    /**
     * Must be set before any bind, since every bind of a non-null item reads its tab id for the
     * exposure report.
     */
    private CubeAdapter cubeAdapter;

    private String feedId;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((HalfCardViewHolder) holder, position);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * items must not be null, because addAll throws on null. notifyDataSetChanged rebinds every
     * row, so a ratio set just before this call is applied.
     */
    public void setItems(List<HalfCardInfo.HalfCardItem> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public @NonNull HalfCardViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_item_half_card, parent, false);
        HalfCardViewHolder holder = new HalfCardViewHolder(view);
        return holder;
    }

    public void bindHolder(@NonNull HalfCardViewHolder holder, int position) {
        HalfCardInfo.HalfCardItem item = items.get(position);
        // A null entry is skipped entirely: the recycled view stays as it was and nothing is
        // reported.
        if (item == null) {
            return;
        }

        // A zero ratio, the initial value, skips the call, so the layout keeps the ratio it
        // already has.
        if (ratio != 0) {
            // 设置比例
            holder.setRatio(ratio);

        }
        // 内容信息展示只有在活动文本显示出来之后
        if (TextUtils.isEmpty(item.getTitle())) {
            // Clearing the listener matters because holders are recycled. A row without a title
            // must not keep the click target of an earlier item.
            holder.contentLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getSubtitle());
            holder.targetButton.setText(item.getButtonText());

            // Empty button text hides the button; the text was set above either way.
            if (TextUtils.isEmpty(item.getButtonText())) {
                holder.targetButton.setVisibility(View.GONE);
            } else {
                holder.targetButton.setVisibility(View.VISIBLE);
            }
            // A tap opens the target through TargetRouter and reports action 15 with the same
            // fields as the exposure report below.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TargetRouter.open(view.getContext(), item.getTarget());
                    new ReportBuilder()
                            .setAction(15)
                            .setTarget(item.getTarget())
                            .setTabId(cubeAdapter.getTabId())
                            .setCardId(feedId)
                            .report();
                }

            });
        }
        // The background is loaded without checking its URL.
        ImageLoader2.loadImage(holder.itemView.getContext(), item.getBackground(), holder.background);
        if (!TextUtils.isEmpty(item.getIcon())) {
            ImageLoader2.loadImage(holder.itemView.getContext(), item.getIcon(), holder.icon);

        } else {
            // Without an icon the image is cleared, so a recycled row does not show the previous
            // item's icon.
            holder.icon.setImageDrawable(null);
        }
        // Exposure report with action 14. It is sent on every bind of a non-null item, so a row
        // rebound after scrolling reports again.
        new ReportBuilder()
                .setAction(14)
                .setTarget(item.getTarget())
                .setTabId(cubeAdapter.getTabId())
                .setCardId(feedId)
                .report();

    }

    /**
     * A height of 0 keeps the old ratio instead of dividing by zero. The 1.0f factor forces float
     * division: 3:2 gives 1.5 rather than the integer 1, and 16:9 gives about 1.78.
     */
    public void updateRatio(int width, int height) {
        if (height == 0) {
            return;
        }
        ratio = width * 1.0f / height;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setCubeAdapter(CubeAdapter cubeAdapter){
        this.cubeAdapter = cubeAdapter;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * Looks up the card views once per inflated row. On API 21 and above it clips the whole item
     * to a rounded rectangle.
     */
    static class HalfCardViewHolder extends RecyclerView.ViewHolder {

        RatioFrameLayout ratioLayout;
        TextView title;
        TextView subtitle;
        TextView targetButton;
        ImageView icon;
        ImageView background;
        View contentLayout;

        public HalfCardViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
            subtitle = itemView.findViewById(R.id.subtitle_tv);
            targetButton = itemView.findViewById(R.id.target_btn);
            icon = itemView.findViewById(R.id.icon_img);
            background = itemView.findViewById(R.id.background_img);
            contentLayout = itemView.findViewById(R.id.content_layout);
            ratioLayout = itemView.findViewById(R.id.game_card_root);
            if (Build.VERSION.SDK_INT >= 21) {
                // Corner radius in pixels, truncated to int.
                final int radius = (int) itemView.getContext().getResources().getDimension(R.dimen.cmgame_sdk_video_card_radius);
                itemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // x,y是ImageView(View)左上角要显示圆角的起点坐标，width，height坐标右下角的宽高，radius为圆角弧度
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                // The outline only shapes the drawn view when clipping is turned on.
                itemView.setClipToOutline(true);
            }
        }

        /**
         * Passes the adapter's width-to-height ratio to the card's root layout.
         */
        public void setRatio(float ratio) {

            ratioLayout.setRatio(ratio);
        }
    }
}
