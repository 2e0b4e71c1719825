/*
 * Provides a TextView button that shows and toggles a game's booking. The label and background
 * come from the status that GameBookDao holds for gameId. A click reads that stored status and
 * either books (type 1) or cancels (type 2) through GAME_BOOK_URL. On a response status of 0, the
 * DAO and push topic are updated and a StatusUpdateEvent is posted, so every attached button with
 * the same id, including this one, refreshes. EventBus registration follows attach and detach.
 */
package com.evrovan.androidtool.home.branch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.db.GameBookDao;
import com.evrovan.androidtool.event.StatusUpdateEvent;
import com.evrovan.androidtool.push.PushHandler;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameBookBtn extends TextView {

    /**
     * These are the default backgrounds; bindBookWithStyle replaces any of them when given a
     * nonzero resource.
     */
    private int bookBtnBg = R.drawable.bg_btn_game_book;
    private int bookedBtnBg = R.drawable.bg_btn_game_booked;
    private int onlineBtnBg = R.drawable.bg_btn_game_online;

    private int bookStatus;
    /**
     * Sent as cur_page in the book and cancel pingbacks.
     */
    private String curPage = "";
    private String gameId = "";
    private GameBookDao bookDao = GameBookDao.getInstance();

    public GameBookBtn(Context context) {
        super(context);
    }

    public GameBookBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering twice. Any exception
        // from refreshState is discarded, which leaves the previous text in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            try {
                refreshState();
            }catch (Exception e){
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops status events from reaching a button that is no longer on
        // screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(StatusUpdateEvent event) {
        // TextUtils.equals treats two nulls as equal, and otherwise only an event for this
        // button's id triggers a refresh.
        if (TextUtils.equals(event.bookId, gameId)) {
            refreshState();
        }
    }

    /**
     * Each bind installs a new listener holding this id, which also resets the click debounce.
     * This matters when a list row is rebound to another game.
     */
    public void bindBook(String bookId, int status) {
        gameId = bookId;
        this.bookStatus = status;
        refreshState();
        setOnClickListener(new BookClickListener(gameId));
    }

    public void setCurPage(String curPage) {
        this.curPage = curPage;
    }

    /**
     * Zero means "keep the current background". A background set by an earlier call stays until it
     * is overridden, because these fields are never reset.
     */
    public void bindBookWithStyle(String bookId, int status, int bookBg, int bookedBg, int onlineBg) {
        gameId = bookId;
        this.bookStatus = status;
        if (bookBg != 0) {
            bookBtnBg = bookBg;
        }
        if (bookedBg != 0) {
            bookedBtnBg = bookedBg;
        }
        if (onlineBg != 0) {
            onlineBtnBg = onlineBg;
        }
        refreshState();
        setOnClickListener(new BookClickListener(gameId));
    }

    /**
     * Status 3 disables the button with the online background, status 1 shows the booked
     * background, and any other value, including unknown ones, shows the book background.
     */
    public void refreshState() {
        int status = bookDao.getStatus(gameId);
        switch (status) {
            case 3 :
                setText("已预约");
                setBackgroundResource(onlineBtnBg);
                setEnabled(false);
                break;
            case 1 :
                setText("取消预约");
                setBackgroundResource(bookedBtnBg);
                setEnabled(true);
                break;
            default :
                setText("立即预约");
                setBackgroundResource(bookBtnBg);
                setEnabled(true);
                break;
        }
    }

    public class BookClickListener implements OnClickListener {

        /**
         * The interval is in milliseconds, compared against the time of the last accepted click.
         */
        public static final int CLICK_INTERVAL = 1000;

        private long lastClickTime = 0;
        private String gameId;

        public BookClickListener(String gameId) {
            this.gameId = gameId;
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            // ignore repeated clicks within CLICK_INTERVAL
            if (now - this.lastClickTime > CLICK_INTERVAL) {
                this.lastClickTime = now;
                // The stored status is read again here rather than trusting the displayed text, so
                // the action matches the DAO at the moment of the click.
                int status = bookDao.getStatus(gameId);
                switch (status) {
                    case 1 :
                        cancelBookGame(gameId);
                        break;
                    case 3 :
                        // do nothing
                        break;
                    default :
                        bookGame(gameId);
                        break;
                }
            }
        }
    }

    /**
     * The pingback is sent before the request, whatever its outcome. Only a response status of 0
     * changes the DAO; other statuses change nothing and show no toast. A body that is not JSON
     * throws and shows the retry toast.
     */
    private void bookGame(final String gameId) {
        Map<String, String> pingback = new HashMap<>();
        pingback.put("gameid", gameId);
        pingback.put("cur_page", curPage);
        PingbackSender.send("book_game_btn_click", pingback);

        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("type", String.valueOf(1));
        urlParams.put("gameid", gameId);
        NetworkRequest.get(
                Utils.getHttpGetUrl(AppConstants.GAME_BOOK_URL, urlParams),
                new Response.Listener<String> () {
                    @Override
                    public void onResponse ( String
                                                      response ) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.optInt("status");
                            if (status == 0) { //预约成功
                                bookDao.add(gameId, 1);
                                PushHandler.getInstance().subscribe("newgame_" + gameId);
                                // The success toast is posted through this view's handler with a
                                // 100 ms delay, while the state change and event happen
                                // immediately.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showToast(getContext(), "预约成功");
                                    }
                                }, 100);
                                // Every attached button with this id, including this one, receives
                                // the event and runs refreshState.
                                EventBus.getDefault().post(new StatusUpdateEvent(gameId));
                            }
                        } catch (Exception e) {
                            Utils.showToast(getContext(), "网络问题请重试");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showToast(getContext(), "网络问题请重试");
                    }
                }
        );
    }

    /**
     * Mirrors bookGame with type 2. On status 0 it removes the DAO entry and unsubscribes the same
     * push topic that booking subscribed.
     */
    private void cancelBookGame(final String gameId) {
        Map<String, String> pingback = new HashMap<>();
        pingback.put("gameid", gameId);
        pingback.put("cur_page", curPage);
        PingbackSender.send("cancel_book_btn_click", pingback);

        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("type", String.valueOf(2));
        urlParams.put("gameid", gameId);
        NetworkRequest.get(
                Utils.getHttpGetUrl(AppConstants.GAME_BOOK_URL, urlParams),
                new Response.Listener<String> () {
                    @Override
                    public void onResponse ( String
                                                      response ) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.optInt("status");
                            if (status == 0) {
                                bookDao.remove(gameId);
                                PushHandler.getInstance().unsubscribe("newgame_" + gameId);
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showToast(getContext(), "取消预约成功");
                                    }
                                }, 100);
                                EventBus.getDefault().post(new StatusUpdateEvent(gameId));
                            }
                        } catch (Exception e) {
                            Utils.showToast(getContext(), "网络问题请重试");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showToast(getContext(), "网络问题请重试");
                    }
                }
        );
    }
}
