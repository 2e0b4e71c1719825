/*
 * Shows two groups of channels in one RecyclerView grid and lets the user move channels between
 * them. Adapter positions are laid out as a header at 0, the user's channels at 1..n, a second
 * header at n + 1 and the remaining channels from n + 2, so every index into the two lists comes
 * from subtracting these offsets from a position. Tapping the edit button or long-pressing a
 * channel turns on edit mode. In edit mode a tap moves a channel to the other group, with a bitmap
 * snapshot flying to its new slot, and touches start drags. Every change to the user's list marks
 * it changed and saves it through ChannelStore.
 */
package com.evrovan.androidtool.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.news.entity.ChannelEntity;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for RecyclerView. Manage displaying of all the channels.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveAdapter {
    /**
     * TYPE_MY_CHANNEL is also used as the position offset of the first user channel, so its value
     * must stay 1 while the first header sits at position 0.
     */
    public static final int TYPE_MY_HEADER = 0;
    public static final int TYPE_MY_CHANNEL = 1;
    public static final int TYPE_OTHER_HEADER = 2;
    public static final int TYPE_OTHER_CHANNEL = 3;

    /**
     * Both fields hold the list objects passed to the constructor. setChannels and the move
     * methods change them in place, and getMyChannels returns the same list.
     */
    private List<ChannelEntity> myChannels;
    private List<ChannelEntity> otherChannels;
    /**
     * Set by every move or reorder and never reset here; hasChannelsChanged reports it.
     */
    private boolean channelsChanged;
    private ChannelClickListener itemClickListener;
    private Context context;
    private ItemTouchHelper itemTouchHelper;

    private LayoutInflater inflater;
    /**
     * Shared by all holders: it decides whether a tap on a user channel moves it or opens it, and
     * whether edit icons show when a view is bound.
     */
    private boolean editMode;

    /**
     * Time of the last ACTION_DOWN seen in edit mode, used to tell a drag from a quick tap.
     */
    private long touchDownTime;
    /**
     * Bound to the thread that creates the adapter; moveToMyChannelDelayed posts its work here.
     */
    private Handler handler = new Handler();

    public ChannelAdapter(Context context, ItemTouchHelper helper, List<ChannelEntity> myChannelInfos, List<ChannelEntity> otherChannelInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemTouchHelper = helper;
        myChannels = myChannelInfos;
        otherChannels = otherChannelInfos;
    }

    /**
     * Refills the existing lists instead of replacing them, so other holders of these lists see
     * the new contents. A full notify follows because every position may shift.
     */
    public void setChannels(List<ChannelEntity> my, List<ChannelEntity> other) {
        myChannels.clear();
        otherChannels.clear();

        myChannels.addAll(my);
        otherChannels.addAll(other);
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        // With n user channels, e.g. n = 3: 0 is the first header, 1 to 3 are user channels, 4 is
        // the second header, and 5 onward are other channels.
        if (position == 0) {
            return TYPE_MY_HEADER;
        } else if (position == myChannels.size() + 1) {
            return TYPE_OTHER_HEADER;
        } else if (position > 0 && position < myChannels.size() + 1) {
            return TYPE_MY_CHANNEL;
        } else {
            return TYPE_OTHER_CHANNEL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Listeners are attached once per holder and read the holder's adapter position only when
        // fired, because a recycled or moved holder can sit at a different position than when it
        // was created.
        switch (viewType) {
            case TYPE_MY_HEADER:
                View myHeaderView = inflater.inflate(R.layout.item_my_channel_header, parent, false);
                final HeaderViewHolder header = new HeaderViewHolder(myHeaderView);
                header.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only this header is updated directly; edit icons on attached channels
                        // are switched by enterEditMode and exitEditMode, and the rest are set
                        // when bound.
                        if (!editMode) {
                            enterEditMode((RecyclerView) parent);
                            header.editButton.setText(R.string.finish);
                            header.hintView.setVisibility(View.VISIBLE);
                             reportEditChannel(0); // 进入编辑
                        } else {
                            exitEditMode((RecyclerView) parent);
                            header.editButton.setText(R.string.edit);
                            header.hintView.setVisibility(View.INVISIBLE);
                            reportEditChannel(1); // 退出编辑
                        }
                    }

                });
                return header;
            case TYPE_MY_CHANNEL:
                View myChannelView = inflater.inflate(R.layout.item_my, parent, false);
                final ChannelViewHolder holder = new ChannelViewHolder(myChannelView);
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a tap moves the channel out unless isMovable refuses it.
                        // Outside edit mode the tap goes to the listener.
                        int targetPos = holder.getAdapterPosition();
                        if (editMode && holder.isMovable()) {
                            // myEndPos is the position of the last user channel (n); the first
                            // other channel sits at n + 2.
                            int myEndPos = myChannels.size() - 1 + 1;
                            final RecyclerView rv = (RecyclerView) parent;
                            final View firstOtherView = rv.getLayoutManager().findViewByPosition(myEndPos + 2);

                            View current = rv.getLayoutManager().findViewByPosition(targetPos);
                            // The flight is animated only when the first other channel is attached
                            // to the RecyclerView; otherwise the channel just moves.
                            if (rv.indexOfChild(firstOtherView) >= 0) {

                                // The landing coordinates are read from the current layout, before
                                // moveToOther changes the data.
                                final int tLeft, tTop;
                                int spanCount = ((GridLayoutManager) rv.getLayoutManager()).getSpanCount();
                                // If the last user channel starts its own row, e.g. span 4 and n =
                                // 5 ((5 - 1) % 4 == 0), removing a user channel empties that row.
                                // The landing point is then taken from the view now at n + 1, the
                                // second header, instead of the first other channel.
                                if ((myEndPos - TYPE_MY_CHANNEL) % spanCount == 0) {
                                    View lastChild = rv.getLayoutManager().findViewByPosition(myEndPos + 1);
                                    tLeft = lastChild.getLeft();
                                    tTop = lastChild.getTop();
                                } else {
                                    tLeft = firstOtherView.getLeft();
                                    tTop = firstOtherView.getTop();
                                }

                                moveToOther(holder); // 先移除, 才好做动画
                                startFlyAnimation(rv, current, tLeft, tTop);
                            } else {
                                moveToOther(holder);
                            }
                        } else {
                            // targetPos - 1 is the index into myChannels. The listener is called
                            // without a null check, so setOnItemClickListener must run before the
                            // first tap.
                            itemClickListener.onItemClick(v, targetPos - TYPE_MY_CHANNEL);
                        }
                    }
                });
                // A long press outside edit mode switches it on, then always starts a drag;
                // returning true consumes the press so no click follows.
                holder.nameText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!editMode) {
                            RecyclerView rv = (RecyclerView) parent;
                            enterEditMode(rv);
                            // Child 0 is the header only if position 0 is on screen and laid out
                            // first. When the header is scrolled off, it gets its text from
                            // onBindViewHolder later.
                            View child = rv.getChildAt(0); //找到 mine
                            if (child == rv.getLayoutManager().findViewByPosition(0)) {
                                ((TextView) child.findViewById(R.id.tv_btn_edit)).setText(R.string.finish);
                                child.findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
                            }

                        }

                        itemTouchHelper.startDrag(holder);
                        return true;
                    }
                });
                // In edit mode a move that arrives more than 100 ms after the press starts a drag,
                // so a quick tap still reaches the click listener. Returning false leaves the
                // event to the view's own click and long-click handling.
                holder.nameText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (editMode) {
                            switch (MotionEventCompat.getActionMasked(event)) {
                                case MotionEvent.ACTION_DOWN:
                                    touchDownTime = System.currentTimeMillis();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if (System.currentTimeMillis() - touchDownTime > 100) {
                                        itemTouchHelper.startDrag(holder);
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    touchDownTime = 0;
                                    break;
                            }
                        }
                        return false;
                    }
                });
                return holder;
            case TYPE_OTHER_HEADER:
                View otherHeaderView = inflater.inflate(R.layout.item_other_channel_header, parent, false);
                // The second header needs no binding, so an anonymous holder is enough.
                return new RecyclerView.ViewHolder(otherHeaderView) {
                };
            case TYPE_OTHER_CHANNEL:
                View otherChannelView = inflater.inflate(R.layout.item_other, parent, false);
                final OtherViewHolder holder2 = new OtherViewHolder(otherChannelView);
                holder2.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecyclerView rv = (RecyclerView) parent;
                        RecyclerView.LayoutManager lm = rv.getLayoutManager();
                        // With n user channels, the last one is at n, the added channel will land
                        // at position n + 1, and its index in myChannels will be n.
                        int fromPos = holder2.getAdapterPosition();
                        View from = lm.findViewByPosition(fromPos);

                        int lastMyIndex = myChannels.size() - 1 + 1;
                        int targetPos = lastMyIndex + 1;
                        View target = lm.findViewByPosition(lastMyIndex); // 最后一个MY
                        int l = 0;
                        int t = 0;
                        // The flight is animated only when the last user channel is attached;
                        // otherwise the move happens without animation.
                        if (rv.indexOfChild(target) >= 0) {
                            l = target.getLeft();
                            t = target.getTop();
                            targetPos = myChannels.size() - 1 + 2;
                            GridLayoutManager glm = (GridLayoutManager) lm;
                            int spanCount = glm.getSpanCount();
                            int targetIdx = targetPos - TYPE_MY_CHANNEL;
                            // mod is the column the moved channel will land in; 0 means it starts
                            // a new row, e.g. span 4 and n = 8.
                            int mod = targetIdx % spanCount;
                            //当插入某一行的第一个位置时，要显示的刚好是虚线框的位置
                            if (mod == 0) {
                                // The view currently at n + 1, the second header, gives the
                                // coordinates where the new row will begin.
                                View targetChild = lm.findViewByPosition(targetPos);
                                l = targetChild.getLeft();
                                t = targetChild.getTop();
                            } else {
                                l += target.getWidth(); //插入target后面
                                // Only when the list is scrolled to its last item is the vertical
                                // target corrected.
                                if (glm.findLastVisibleItemPosition() == getItemCount() - 1) {
                                    // The left side is the index of the last other channel. When
                                    // it is 0 modulo span, that channel sits alone in its row, so
                                    // taking one channel from the other group removes that row.
                                    if ((getItemCount() - 1 - myChannels.size() - 2) % spanCount == 0) {

                                        int firstVisiblePos = glm.findFirstVisibleItemPosition();

                                        //当只有2行，且第一行满的情况
                                        if (firstVisiblePos == 0) {
                                            int first = glm.findFirstCompletelyVisibleItemPosition();

                                            if (first != 0) {
                                                // When the first row is partly scrolled out, the
                                                // first child's top is negative. Subtracting it and
                                                // the top padding moves the target down, e.g. a top
                                                // of -30 and padding of 10 add 20.
                                                t += -rv.getChildAt(0).getTop() - rv.getPaddingTop();
                                            }

                                        } else
                                            t += target.getHeight();
                                    }

                                } else {

                                    System.out.println("current--No");
                                }

                            }
                            //放入头部补位框
                            if (fromPos == glm.findLastVisibleItemPosition() && (fromPos - TYPE_MY_CHANNEL - 1 - myChannels.size()) % spanCount != 0 && mod != 0) {
                                moveToMyChannelDelayed(holder2);
                            } else
                                moveToMyChannel(holder2); // 先移除, 才好做动画
                            startFlyAnimation(rv, from, l, t);
                        } else {
                            moveToMyChannel(holder2);
                        }
                    }
                });
                return holder2;
        }
        // Unknown view types yield null; getItemViewType only returns the four handled types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, decides which list is read.
        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder myHolder = (ChannelViewHolder) holder;
            // position - 1 indexes myChannels. The entity is stored as the tag so that isMovable
            // and enterEditMode can read it from the view.
            ChannelEntity item = myChannels.get(position - TYPE_MY_CHANNEL);
            myHolder.nameText.setText(item.getName());
            myHolder.nameText.setTag(item);
            // Edit icons show only in edit mode and only for channels with a non-empty id, the
            // same rule enterEditMode applies to attached views.
            if (editMode && !isEmptyId(item.getId())) {
                myHolder.editIcon.setVisibility(View.VISIBLE);
            } else {
                myHolder.editIcon.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof OtherViewHolder) {
            OtherViewHolder otherHolder = (OtherViewHolder) holder;
            // Computed as position - 1 - n - 1, e.g. n = 3 and position 5 give index 0.
            int oldIndex = position - TYPE_MY_CHANNEL - myChannels.size() - 1;
            ChannelEntity item = otherChannels.get(oldIndex);
            otherHolder.nameText.setText(item.getName());
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            if (editMode) {
                headerHolder.editButton.setText(R.string.finish);
                headerHolder.hintView.setVisibility(View.VISIBLE);
            } else {
                headerHolder.editButton.setText(R.string.edit);
                headerHolder.hintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Both headers are always counted, so the count is at least 2 even when both lists are
        // empty.
        return myChannels.size() + otherChannels.size() + 2;
    }

    /**
     * A bitmap copy of the item is added to the RecyclerView's parent and translated by the
     * distance from the item's current top-left to (tLeft, tTop), while the real item is hidden.
     * When the flight ends, the copy is removed and the item is shown again.
     */
    private void startFlyAnimation(final RecyclerView rv, final View targetView, float tLeft, float tTop) {
        final ViewGroup parent = (ViewGroup) rv.getParent();
        final ImageView view = createDragImage(parent, rv, targetView);

        TranslateAnimation anim = createDropAnimation(tLeft - targetView.getLeft(), tTop - targetView.getTop());
        targetView.setVisibility(View.INVISIBLE);
        view.startAnimation(anim);

        anim.setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        parent.removeView(view);
                        if (targetView.getVisibility() == View.INVISIBLE)
                            targetView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * fromPos - 1 is the channel's index in myChannels; a position past the list returns without
     * any change.
     */
    private void moveToOther(ChannelViewHolder holder) {
        int fromPos = holder.getAdapterPosition();
        int oldOtherIndex = fromPos - TYPE_MY_CHANNEL;
        if (oldOtherIndex > myChannels.size() - TYPE_MY_CHANNEL) {
            return;
        }
        ChannelEntity info = myChannels.get(oldOtherIndex);
        myChannels.remove(oldOtherIndex);
        // The channel goes to the head of the other group, which is why the notify target is the
        // first other position.
        otherChannels.add(0, info);

        channelsChanged = true;
        // Computed after the removal: with n - 1 user channels the second header is at n and the
        // first other channel at n + 1, which equals size + 2. For example, with n = 3 a channel
        // at 2 moves to 4.
        notifyItemMoved(fromPos, myChannels.size() + 2);
        // Each move is reported and the user list saved immediately.
        reportDelChannel(info);
        saveChannels();
    }

    /**
     * Sends a pingback with the added channel's id under the key "channel".
     */
    private void reportAddChannel(ChannelEntity info) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", info.getId());
        PingbackSender.send("news_add_channel", map);
    }

    private void reportDelChannel(ChannelEntity info) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", info.getId());
        PingbackSender.send("news_del_channel", map);
    }

    /**
     * type is 0 when edit mode is entered and 1 when it is left, as passed by the header button.
     */
    private void reportEditChannel(int type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        PingbackSender.send("news_edit_channel", map);
    }

    /**
     * moveOtherToMy returns the old position or -1. The channel is appended, so it moves to the
     * last user position, which equals myChannels.size() after the add.
     */
    private void moveToMyChannel(OtherViewHolder holder) {
        int targetPos = moveOtherToMy(holder);
        if (targetPos == -1) return;

        notifyItemMoved(targetPos, myChannels.size() - 1 + TYPE_MY_CHANNEL);
    }

    /**
     * Same as moveToMyChannel but run 360 ms later on the handler, with the holder's position read
     * at that time.
     */
    private void moveToMyChannelDelayed(final OtherViewHolder holder) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int targetPos = moveOtherToMy(holder);
                if (targetPos == -1) return;
                notifyItemMoved(targetPos, myChannels.size() - 1 + TYPE_MY_CHANNEL);
            }
        }, 360);
    }

    private int moveOtherToMy(OtherViewHolder holder) {
        int fromPos = holder.getAdapterPosition();
        // The other-group index is the position minus n minus 2, e.g. n = 3 and position 6 give 1.
        // A position past the list returns -1 and changes nothing.
        int oldIndex = fromPos - myChannels.size() - 2;
        if (oldIndex > otherChannels.size() - 1)
            return -1;

        ChannelEntity info = otherChannels.get(oldIndex);
        otherChannels.remove(oldIndex);
        // Appended to the end of the user's channels.
        myChannels.add(info);

        channelsChanged = true;
        reportAddChannel(info);
        saveChannels();
        return fromPos;
    }

    /**
     * The snapshot comes from the view's drawing cache and is copied into a new bitmap before the
     * cache is disabled.
     */
    private ImageView createDragImage(ViewGroup container, RecyclerView rv, View itemView) {
        itemView.destroyDrawingCache();
        itemView.setDrawingCacheEnabled(true);
        ImageView view = new ImageView(rv.getContext());
        Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        view.setImageBitmap(bitmap);
        itemView.setDrawingCacheEnabled(false);

        //从item view获取此view在屏幕中的坐标
        int[] vLoc = new int[2];
        itemView.getLocationOnScreen(vLoc);

        int[] rvLoc = new int[2];
        rv.getLocationOnScreen(rvLoc);

        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // The left margin is the item's x on screen and the top margin is its y relative to the
        // RecyclerView's on-screen top, which places the copy over the item inside the container.
        lp.setMargins(vLoc[0], vLoc[1] - rvLoc[1], 0, 0);
        container.addView(view, lp);
        return view;
    }

    /**
     * Drag reorder through ItemMoveAdapter: both positions are adapter positions inside the user
     * group, so 1 is subtracted to get list indexes. For example, 3 to 1 moves myChannels[2] to
     * index 0. The list is saved on every step.
     */
    @Override
    public void onItemMove(int fromPos, int toPos) {
        ChannelEntity target = myChannels.get(fromPos - TYPE_MY_CHANNEL);
        myChannels.remove(fromPos - TYPE_MY_CHANNEL);
        myChannels.add(toPos - TYPE_MY_CHANNEL, target);
        channelsChanged = true;
        notifyItemMoved(fromPos, toPos);
        saveChannels();
    }

    /**
     * Only attached children are updated; views bound later read editMode in onBindViewHolder. A
     * child's icon stays hidden when its tag is a channel with an empty id, and children without
     * an img_edit view are skipped.
     */
    private void enterEditMode(RecyclerView rv) {
        editMode = true;

        int childCount = rv.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = rv.getChildAt(i);
            ImageView editIcon = itemView.findViewById(R.id.img_edit);
            TextView tvView = itemView.findViewById(R.id.tv);

            boolean clickable = true;
            if (tvView != null) {
                ChannelEntity info = (ChannelEntity) tvView.getTag();
                if (info != null) {
                    clickable = !isEmptyId(info.getId());
                }
            }
            if (editIcon != null && clickable) {
                editIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides every attached edit icon; unlike enterEditMode, no per-channel check is made.
     */
    private void exitEditMode(RecyclerView rv) {
        editMode = false;

        int cnt = rv.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View itemView = rv.getChildAt(i);
            ImageView editIcon = itemView.findViewById(R.id.img_edit);
            if (editIcon != null) {
                editIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Starts at the view's own position and ends at the absolute offset passed in; fillAfter keeps
     * the snapshot at the end point until it is removed.
     */
    private TranslateAnimation createDropAnimation(float toXValue, float toYValue) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, //startX
                Animation.ABSOLUTE, toXValue, //endX
                Animation.RELATIVE_TO_SELF, 0, //startY
                Animation.ABSOLUTE, toYValue //endY
        );
        // 360 ms, the same delay that moveToMyChannelDelayed uses.
        anim.setDuration(360);
        anim.setFillAfter(true);
        return anim;
    }

    public void setOnItemClickListener(ChannelClickListener listener) {
        itemClickListener = listener;
    }

    public List<ChannelEntity> getMyChannels() {
        return myChannels;
    }

    /**
     * True once any move or reorder has happened since the adapter was created.
     */
    public boolean hasChannelsChanged() {
        return channelsChanged;
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements DraggableHolder {
        public TextView nameText;
        private ImageView editIcon;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv);
            editIcon = itemView.findViewById(R.id.img_edit);
        }

        /**
         * Switches the name's background while the holder is selected and restores it in
         * onItemClear.
         */
        @Override
        public void onItemSelected() {
            nameText.setBackgroundResource(R.drawable.bg_channel_p);
        }

        @Override
        public void onItemClear() {
            nameText.setBackgroundResource(R.drawable.bg_channel);
        }

        /**
         * True when the tag is not a ChannelEntity, including when there is no tag, or when its id
         * is non-empty. A channel with an empty id therefore cannot be moved out by a tap.
         */
        public boolean isMovable() {
            Object tag = nameText.getTag();
            return !(tag instanceof ChannelEntity) || tag == null || !isEmptyId(((ChannelEntity) tag).getId());
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView editButton;
        private TextView hintView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            editButton = itemView.findViewById(R.id.tv_btn_edit);
            hintView = itemView.findViewById(R.id.tv_hint);
        }
    }

    class OtherViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        public OtherViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Receives the tapped channel's index in myChannels, not its adapter position.
     */
    interface ChannelClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Only the empty string counts; a null id is not treated as empty here.
     */
    private boolean isEmptyId(String id) {
        return "".equals(id);
    }

    /**
     * Persists the whole user list after every change.
     */
    private void saveChannels() {
        ChannelStore.saveChannels(context, myChannels);
    }
}
