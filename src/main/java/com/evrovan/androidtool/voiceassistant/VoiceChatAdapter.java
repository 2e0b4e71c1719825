/*
 * Backs the voice assistant chat list: a list of ChatMsgBean messages is mapped by its type to one
 * of five row layouts (pending or recognised input, app info, menu, tags, error), plus an optional
 * footer row after the last message. Callers append messages with addMessages or addMessage, then
 * settle the last pending input with replaceLastMessage or removeLastPendingMessage. Taps on rows
 * either open another screen directly, or post a Message carrying the tapped text to the Handler
 * given at construction. Each click listener ignores repeat taps within one second of its last
 * accepted tap.
 */
package com.evrovan.androidtool.voiceassistant;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.category.CategoryActivity;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.FlowLayout;
import com.evrovan.androidtool.view.SelectorTextView;
import com.evrovan.pingbacktool.PingbackSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VoiceChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that are also ChatMsgBean.type values; type 1 (recognised input) has no
     * constant here and is shown with the TYPE_INPUT layout.
     */
    public static final int TYPE_INPUT = 0;
    public static final int TYPE_ANSWER_INFO = 2;
    public static final int TYPE_ANSWER_MENU = 3;
    public static final int TYPE_ANSWER_TAG = 4;
    public static final int TYPE_ANSWER_ERROR = -1;
    /**
     * Used only for the position after the last message, and only while a footer view is set.
     */
    public static final int TYPE_FOOTER = 10;
    private Context context;
    /**
     * Backing data: positions 0 to size-1 are messages, and the footer, if any, sits at position
     * size.
     */
    private List<ChatMsgBean> messages = new ArrayList<ChatMsgBean>();
    /**
     * Receives the Messages posted by TagClickListener and ReplyClickListener.
     */
    private Handler handler;
    private View footerView;
    /**
     * Passed on to each VoiceAppItemView and to CategoryActivity.start.
     */
    private String source;


    public VoiceChatAdapter(Context context, Handler handler, String source) {
        this.context = context;
        this.handler = handler;
        this.source = source;
    }

    /**
     * A non-null view adds one footer row to getItemCount; no notify call is made here, so the
     * list shows the change on its next refresh.
     */
    public void setFooterView(View view) {
        this.footerView = view;
    }

    /**
     * A null or empty list changes nothing. When fewer than two items were present before, the
     * whole list is refreshed. Otherwise the added items are notified as inserted at the old size.
     */
    public void addMessages(List<ChatMsgBean> mList) {
        int size = messages.size();
        if (mList != null && mList.size() > 0) {
            messages.addAll(mList);
            if (size < 2) {
                notifyDataSetChanged();
            } else {
                // With 3 messages and 2 added, positions 3 and 4 are reported inserted, and a
                // footer at position 3 moves to 5.
                notifyItemRangeInserted(size, mList.size());
            }
        }
    }

    /**
     * Appends without notifying the list and drops null, so the row appears only when a later
     * notify call covers its position.
     */
    public void addMessage(ChatMsgBean message) {
        if (message != null) {
            messages.add(message);
        }
    }

    /**
     * Settles the pending input row at the end of the list; only a last message of type TYPE_INPUT
     * is touched, so nothing happens when an answer or an already settled type 1 row is last.
     */
    public void replaceLastMessage(String question) {
        if (messages.size() > 0) {
            int lastIndex = messages.size() - 1;
            ChatMsgBean lastMessage = messages.get(lastIndex);
            if (lastMessage.type == TYPE_INPUT) {
                if (TextUtils.isEmpty(question)) {
                    // An empty or null question drops the pending row instead of showing blank
                    // text.
                    messages.remove(lastMessage);
                    notifyItemRemoved(lastIndex);
                } else {
                    // 1: recognised input text
                    lastMessage.type = 1;
                    lastMessage.msg = question;
                    // Rebinding takes the InputViewHolder branch that stops the pulsing animation
                    // and shows the text.
                    notifyItemChanged(lastIndex);
                }
            }
        }
    }

    /**
     * Same test as replaceLastMessage, but the pending row is removed without notifying the list.
     */
    public void removeLastPendingMessage() {
        if (messages.size() > 0) {
            int lastIndex = messages.size() - 1;
            ChatMsgBean lastMessage = messages.get(lastIndex);
            if (lastMessage.type == TYPE_INPUT) {
                messages.remove(lastMessage);
            }
        }
    }

    /**
     * Null comes back for TYPE_FOOTER without a footer view and for unknown types; getItemViewType
     * yields TYPE_FOOTER only while a footer exists and maps unknown message types to TYPE_INPUT,
     * so these returns are not reached through it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FOOTER:
                if (footerView != null) {
                    // The single footer view becomes the holder's item view, with full width and a
                    // fixed 70dp height.
                    RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            Utils.dp2px(context, 70.0f));
                    footerView.setLayoutParams(p);
                    return new FooterViewHolder(footerView);
                }
                break;
            case TYPE_INPUT:
                return new InputViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_ass_input, parent, false));
            case TYPE_ANSWER_INFO:
                return new InfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_ass_answer_info, parent, false));
            case TYPE_ANSWER_MENU:
                return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_ass_answer_menu, parent, false));
            case TYPE_ANSWER_TAG:
                return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_ass_answer_tag, parent, false));
            case TYPE_ANSWER_ERROR:
                return new ErrorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_ass_answer_error, parent, false));
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer has no message to bind.
        if (isFooterPosition(position)) {
            return;
        }
        ChatMsgBean msg = messages.get(position);
        if (viewHolder != null && msg != null) {
            // One holder class serves both pending (type 0) and recognised (type 1) input, so each
            // branch resets every view it touches: pending hides the text and pulses the
            // placeholder, recognised clears the animation and shows the text.
            if (viewHolder instanceof InputViewHolder) {
                if (msg.type == TYPE_INPUT) {
                    // msgTime is read as epoch milliseconds and shown as hour and minute, for
                    // example 14:05.
                    SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    ((InputViewHolder)viewHolder).timeView.setText(sdFormat.format(new Date(msg.msgTime)));
                    ((InputViewHolder)viewHolder).contentLayout.setVisibility(View.GONE);
                    ((InputViewHolder)viewHolder).animView.setVisibility(View.VISIBLE);
                    // Fades between full and 40% opacity over 300 ms each way, reversing forever,
                    // so one full pulse takes 600 ms until clearAnimation runs on a rebind.
                    Animation animation = new AlphaAnimation(1f, 0.4f);
                    animation.setDuration(300);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    ((InputViewHolder)viewHolder).animView.startAnimation(animation);
                } else {
                    ((InputViewHolder)viewHolder).contentLayout.setVisibility(View.VISIBLE);
                    ((InputViewHolder)viewHolder).animView.clearAnimation();
                    ((InputViewHolder)viewHolder).animView.setVisibility(View.GONE);
                    SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    ((InputViewHolder)viewHolder).timeView.setText(sdFormat.format(new Date(msg.msgTime)));
                    ((InputViewHolder)viewHolder).inputView.setText(msg.msg);
                    ((InputViewHolder)viewHolder).inputView.setOnClickListener(new ReplyClickListener(msg.msg));
                }
            } else if (viewHolder instanceof InfoViewHolder) {
                ((InfoViewHolder)viewHolder).answerView.setText(msg.msg);
                // Rows are recycled, so the app list is emptied before refilling, and the content
                // block and more button are both hidden when there are no apps.
                if (msg.appList != null && msg.appList.size() > 0) {
                    ((InfoViewHolder)viewHolder).contentLayout.setVisibility(View.VISIBLE);
                    ((InfoViewHolder)viewHolder).appListLayout.removeAllViews();
                    for (AppEntityBean appEntityBean: msg.appList) {
                        VoiceAppItemView mItemView = new VoiceAppItemView(context, source);
                        mItemView.setData(appEntityBean);
                        ((InfoViewHolder)viewHolder).appListLayout.addView(mItemView);
                    }
                    // The more button stays visible only for a "cate" entry with category data or
                    // a "search" entry with a non-empty keyword; every other case hides it.
                    VoiceAppRstBean.MoreInfo moreInfo = msg.moreInfo;
                    if (moreInfo != null) {
                        if (TextUtils.equals(moreInfo.type, "cate")) {
                            ((InfoViewHolder)viewHolder).moreButton.setVisibility(View.VISIBLE);
                            if (moreInfo.cate != null) {
                                ((InfoViewHolder)viewHolder).moreButton.setOnClickListener(new CateMoreClickListener(moreInfo.cate));
                            } else {
                                ((InfoViewHolder)viewHolder).moreButton.setVisibility(View.GONE);
                            }
                        } else if (TextUtils.equals(moreInfo.type, "search")) {
                            ((InfoViewHolder)viewHolder).moreButton.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(moreInfo.keyword)) {
                                ((InfoViewHolder)viewHolder).moreButton.setOnClickListener(new SearchMoreClickListener(moreInfo.keyword));
                            } else {
                                ((InfoViewHolder)viewHolder).moreButton.setVisibility(View.GONE);
                            }
                        } else {
                            ((InfoViewHolder)viewHolder).moreButton.setVisibility(View.GONE);
                        }
                    } else {
                        ((InfoViewHolder)viewHolder).moreButton.setVisibility(View.GONE);
                    }
                } else {
                    ((InfoViewHolder)viewHolder).contentLayout.setVisibility(View.GONE);
                    ((InfoViewHolder)viewHolder).moreButton.setVisibility(View.GONE);
                }
            } else if (viewHolder instanceof MenuViewHolder) {
                ((MenuViewHolder)viewHolder).answerView.setText(msg.msg);
                if (msg.menuList != null && msg.menuList.size() > 0) {
                    ((MenuViewHolder)viewHolder).contentLayout.setVisibility(View.VISIBLE);
                    ((MenuViewHolder)viewHolder).menuListLayout.removeAllViews();
                    // Each MenuItemView gets the message's mode plus one and a last-item flag that
                    // is true only for index size-1.
                    int size = msg.menuList.size();
                    for (int i = 0; i< size; i++) {
                        MenuBean bean = msg.menuList.get(i);
                        MenuItemView itemView = new MenuItemView(context, msg.mode + 1, i == size-1);
                        itemView.setData(bean);
                        ((MenuViewHolder)viewHolder).menuListLayout.addView(itemView);
                    }
                } else {
                    ((MenuViewHolder)viewHolder).contentLayout.setVisibility(View.GONE);
                }
            } else if (viewHolder instanceof TagViewHolder) {
                ((TagViewHolder)viewHolder).answerView.setText(msg.msg);
                ((TagViewHolder)viewHolder).setHint(msg.msg2);
                if (msg.tagList != null && msg.tagList.size() > 0) {
                    ((TagViewHolder)viewHolder).contentLayout.setVisibility(View.VISIBLE);
                    ((TagViewHolder)viewHolder).tagFlowLayout.removeAllViews();
                    for (int i = 0; i< msg.tagList.size(); i ++) {
                        String tag = msg.tagList.get(i);
                        // A tag counts as an empty-tag click when msg2 is empty; this only changes
                        // the type reported in TagClickListener's pingback.
                        View tagView = createTagView(((TagViewHolder)viewHolder).tagFlowLayout, tag,
                        TextUtils.isEmpty(msg.msg2));
                        ((TagViewHolder)viewHolder).tagFlowLayout.addView(tagView);
                    }
                } else {
                    ((TagViewHolder)viewHolder).contentLayout.setVisibility(View.GONE);
                }
            } else if (viewHolder instanceof ErrorViewHolder) {
                ((ErrorViewHolder)viewHolder).answerView.setText(msg.msg);
                // The error answer offers the guide of what can be said.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, VoiceGuideActivity.class));
                    }
                });
            }
        }
    }

    /**
     * Inflates one tag chip against the flow layout without attaching it, leaving the add to the
     * caller; its listener carries the tag text to the handler.
     */
    private View createTagView(ViewGroup viewGroup, String tag, boolean isEmptyTag) {
        SelectorTextView tagView = (SelectorTextView)LayoutInflater.from(context).inflate(R.layout.item_voice_guide_textview, viewGroup, false);
        tagView.setText(tag);
        tagView.setOnClickListener(new TagClickListener(tag, isEmptyTag));
        return tagView;
    }

    /**
     * Type 1 and any unknown type fall back to the input layout, as does a position past the
     * messages when no footer is set.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        } else {
            if (position < messages.size()) {
                ChatMsgBean msg = messages.get(position);
                if (msg.type == TYPE_INPUT || msg.type == 1) {
                    return TYPE_INPUT;
                } else if (msg.type == TYPE_ANSWER_INFO) {
                    return TYPE_ANSWER_INFO;
                } else if (msg.type == TYPE_ANSWER_MENU) {
                    return TYPE_ANSWER_MENU;
                } else if (msg.type == TYPE_ANSWER_TAG) {
                    return TYPE_ANSWER_TAG;
                } else if (msg.type == TYPE_ANSWER_ERROR) {
                    return TYPE_ANSWER_ERROR;
                } else {
                    return TYPE_INPUT;
                }
            } else {
                return TYPE_INPUT;
            }
        }
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * notify call.
     */
    public List<ChatMsgBean> getMessages() {
        return messages;
    }

    @Override
    public int getItemCount() {
        return messages.size() + getFooterCount();
    }

    /**
     * With 4 messages and a footer, position 4 is the footer; without a footer view no position
     * is.
     */
    private boolean isFooterPosition(int position) {
        return footerView != null && position >= messages.size();
    }

    public int getFooterCount() {
        return footerView != null ? 1 : 0;
    }

    /**
     * Opens the category screen for the answer's category; each bind creates a new listener, so
     * its one-second guard starts over after rebinding.
     */
    class CateMoreClickListener implements View.OnClickListener {

        public static final int CLICK_INTERVAL_MS = 1000;
        private long lastClickTime = 0;
        private VoiceAppRstBean.CateInfo cateInfo;

        CateMoreClickListener(VoiceAppRstBean.CateInfo cateInfo) {
            this.cateInfo = cateInfo;
        }

        @Override
        public void onClick(View view) {
            long time = Calendar.getInstance().getTimeInMillis();
            long timeD = time - lastClickTime;
            // lastClickTime starts at 0, so the first tap always passes; after an accepted tap at
            // 5000 ms, one at 5800 ms differs by 800 and is ignored, while one at 6001 ms passes.
            if (timeD > CLICK_INTERVAL_MS) {
                lastClickTime = time;
                Map<String, String> extras = new HashMap<>();
                extras.put("type", "cate");
                PingbackSender.send("voice_assistant_answer_more_click", extras);
                int typeId = 0;
                int cateId = 0;
                int groupId = 0;
                // Defaults for missing levels: with no third or second level, group and category
                // ids stay 0 and the name is the "all" tab label.
                String cateName = context.getResources().getString(R.string.tab_name_all);
                // A third level uses its parent id as the group; a second level alone serves as
                // both, so two.id 12 gives groupId 12 and cateId 12.
                if (cateInfo.three != null) {
                    cateId = cateInfo.three.id;
                    groupId = cateInfo.three.parentId;
                    cateName = cateInfo.three.name;
                } else if (cateInfo.two != null) {
                    cateId = cateInfo.two.id;
                    groupId = cateInfo.two.id;
                    cateName = cateInfo.two.name;
                }
                // The top level only supplies the type id used to resolve the entry type.
                if (cateInfo.one != null) {
                    typeId = cateInfo.one.id;
                }
                CategoryActivity.start(context, groupId, cateId, cateName,
                        CategoryActivity.EntryType.resolveByCategoryIds(typeId, groupId, cateId), false, source);
            }
        }
    }

    /**
     * Opens the search results screen with the keyword, loading its class by name at tap time.
     */
    class SearchMoreClickListener implements View.OnClickListener {

        public static final int CLICK_INTERVAL_MS = 1000;
        private long lastClickTime = 0;
        private String keyword;

        SearchMoreClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View view) {
            long time = Calendar.getInstance().getTimeInMillis();
            long timeD = time - lastClickTime;
            if (timeD > CLICK_INTERVAL_MS) {
                lastClickTime = time;
                Map<String, String> extras = new HashMap<>();
                extras.put("type", "search");
                PingbackSender.send("voice_assistant_answer_more_click", extras);
                try {
                    Intent intent = new Intent(context, Class.forName("com.evrovan.androidtool.search.MultiSearchResultActivity"));
                    intent.putExtra("keyword", keyword);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the tapped tag text to the handler as message 106, then reports whether the tag came
     * from a row without a hint ("empty") or with one ("guide").
     */
    class TagClickListener implements View.OnClickListener {

        public static final int CLICK_INTERVAL_MS = 1000;
        private long lastClickTime = 0;
        private String tagText;
        private boolean isEmptyTag;

        TagClickListener(String text, boolean isEmptyTag) {
            this.tagText = text;
            this.isEmptyTag = isEmptyTag;
        }

        @Override
        public void onClick(View view) {
            long time = Calendar.getInstance().getTimeInMillis();
            long timeD = time - lastClickTime;
            if (timeD > CLICK_INTERVAL_MS) {
                lastClickTime = time;
                // obtainMessage ties the Message to the adapter's handler, so sendMessage delivers
                // it there.
                Message msg = handler.obtainMessage();
                msg.what = 106;
                msg.obj = tagText;
                handler.sendMessage(msg);
                Map<String, String> extras = new HashMap<>();
                extras.put("type", isEmptyTag ? "empty" : "guide");
                PingbackSender.send("voice_assistant_expand_tag_click", extras);
            }
        }
    }

    /**
     * Posts the recognised input text back to the handler as message 4096, under the same
     * one-second guard as the other listeners.
     */
    class ReplyClickListener implements View.OnClickListener {

        public static final int CLICK_INTERVAL_MS = 1000;
        private long lastClickTime = 0;
        private String text;

        ReplyClickListener(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            long time = Calendar.getInstance().getTimeInMillis();
            long timeD = time - lastClickTime;
            if (timeD > CLICK_INTERVAL_MS) {
                lastClickTime = time;
                Message msg = handler.obtainMessage();
                msg.what = 4096;
                msg.obj = text;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Wraps the shared footer view; it has no bound data.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ErrorViewHolder extends RecyclerView.ViewHolder {
        public TextView answerView;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            answerView = (TextView) itemView.findViewById(R.id.msg_answer);
        }
    }

    /**
     * Holds the views of an app info answer: the answer text, the app list container, the content
     * block wrapping it and the more button.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout moreButton;
        public LinearLayout appListLayout;
        public LinearLayout contentLayout;
        public TextView answerView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.layout_content);
            appListLayout = (LinearLayout) itemView.findViewById(R.id.linear_list);
            answerView = (TextView) itemView.findViewById(R.id.msg_answer);
            moreButton = (RelativeLayout) itemView.findViewById(R.id.btn_more);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout menuListLayout;
        public LinearLayout contentLayout;
        public TextView answerView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.layout_content);
            menuListLayout = (LinearLayout) itemView.findViewById(R.id.linear_list);
            answerView = (TextView) itemView.findViewById(R.id.msg_answer);
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        public FlowLayout tagFlowLayout;
        public LinearLayout contentLayout;
        public TextView answerView;

        public TagViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.layout_content);
            // The flow layout is found under the same id used for the list containers of the info
            // and menu holders.
            tagFlowLayout = (FlowLayout) itemView.findViewById(R.id.linear_list);
            answerView = (TextView) itemView.findViewById(R.id.msg_answer);
        }

        /**
         * A non-empty hint shows a second icon and text line carrying it; otherwise both are
         * hidden, which clears a hint left on a recycled row.
         */
        public void setHint(String hint) {
            if (!TextUtils.isEmpty(hint)) {
                itemView.findViewById(R.id.icon_head1).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.msg_answer1).setVisibility(View.VISIBLE);
                ((TextView)itemView.findViewById(R.id.msg_answer1)).setText(hint);
            } else {
                itemView.findViewById(R.id.icon_head1).setVisibility(View.GONE);
                itemView.findViewById(R.id.msg_answer1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * contentLayout holds the recognised text; animView is the placeholder pulsed while input is
     * pending.
     */
    class InputViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentLayout;
        public TextView timeView;
        public TextView inputView;
        public View animView;

        public InputViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            timeView = (TextView) itemView.findViewById(R.id.msg_time);
            inputView = (TextView) itemView.findViewById(R.id.msg_input);
            animView = itemView.findViewById(R.id.view_anim);
        }

    }
}
