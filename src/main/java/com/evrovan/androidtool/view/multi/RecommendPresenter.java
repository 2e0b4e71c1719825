/*
 * Builds the recommendation feed for one tab and hands it to a ChildDataListener as a single list
 * of display items. onItemStateChanged requests a page from the recommend service, and its parse
 * callback prunes game-tab cards. handleEntity then fills the title, card and normal-app pools,
 * and fillDisplayList or fillGameDisplayList merges those pools into displayItems. Separate gift,
 * guess-like and widget requests patch or refill the same displayItems and report through their
 * own listener callbacks. The cursors dataOffset, hugeIndex/hugeSlot and titleIndex/titleSlot are
 * shared by these paths, so whenever displayItems is cleared they must be zeroed with it.
 */
package com.evrovan.androidtool.view.multi;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.home.branch.GiftAppEntry;
import com.evrovan.androidtool.home.branch.GiftAppList;
import com.evrovan.androidtool.interfaces.ChildDataListener;
import com.evrovan.androidtool.interfaces.DisplayItem;
import com.evrovan.androidtool.model.AdItemBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BannerItem;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.GiftItemBean;
import com.evrovan.androidtool.model.HorItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.model.LikeItemBean;
import com.evrovan.androidtool.model.RecommendEntity;
import com.evrovan.androidtool.model.RecommendItem;
import com.evrovan.androidtool.model.TitleItemBean;
import com.evrovan.androidtool.model.WidgetList;
import com.evrovan.androidtool.update.UpdateAppFragment;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The listener and cancelled fields used throughout come from RecDataDelegator. Every callback
 * checks them, or at least uses the listener, before reporting data or errors.
 */
public class RecommendPresenter extends RecDataDelegator {
    private static final String logTag = "x";

    /**
     * Paging start sent as the "s" parameter. It grows by getPageSize() after each page that
     * yields items, not by the number of items received, so after two pages on tab 6 the next
     * request starts at 30.
     */
    private int appCount = 0;
    /**
     * Sent as "m" and "c" so the server includes title models and cards. handleEntity clears them
     * once a response carried them, and a reset sets them back to true.
     */
    private boolean pendingModels = true;
    private boolean pendingCards = true;
    /**
     * Returned by getBanners; nothing in this class adds to it.
     */
    private List<BannerItem> banners = new ArrayList<>();
    private List<RecommendEntity.HorEntry> horItems = new ArrayList<>();
    /**
     * Once set, onPackageSelected returns early without a request; the error paths set it back to
     * null so a later call fetches again.
     */
    private GiftAppEntry giftApp;
    private LikeItemBean likeList;
    /**
     * True once likeList holds at least 4 entries and has not yet been placed; fillDisplayList
     * sets it back to false when it inserts the like row.
     */
    private boolean likeReady = false;
    /**
     * Index in normalItems of the next item to display. Card and like positions are compared
     * against it, so it also acts as the feed position.
     */
    private int dataOffset = 0;
    private List<TitleItemBean> titleItems = new ArrayList<>();
    private int titleIndex = 0;
    /**
     * displayItems index where the last title was placed, -1 before any; fillDisplayList uses it
     * to space titles 7 items apart.
     */
    private int titleSlot = -1;
    private List<DisplayItem> displayItems = new ArrayList<>();
    private List<HugeItemBean> hugeCards = new ArrayList<>();
    private int hugeIndex = 0;
    /**
     * displayItems index of the last card or like row placed, -1 before any; a title is allowed
     * right after that slot.
     */
    private int hugeSlot = -1;
    private List<BaseItemBean> normalItems = new ArrayList<>();
    private List<BaseItemBean> classicApps = new ArrayList<>();
    private List<BaseItemBean> classicGames = new ArrayList<>();
    /**
     * Every item ever moved into normalItems, kept so later pages do not add the same app twice
     * even after regrouping removed it from normalItems.
     */
    List<BaseItemBean> usedItems = new ArrayList<>();
    private RecommendEntity recommendEntity;

    /**
     * Related-item lists keyed by item string, filled by onRelatedLoaded and filtered on read by
     * getRelatedItems.
     */
    private Map<String, List<RecommendItem>> itemsByKey = new HashMap<>();
    private int refreshCount = 0;
    private int tabId = 0;

    /**
     * Restores the persisted refresh counter only when auto refresh is enabled; otherwise the
     * count starts at zero.
     */
    public RecommendPresenter(ChildDataListener l) {
        super(l);
        if (PreferenceUtil.needAutoRefresh(MobileTools.getInstance())) {
            refreshCount = PreferenceUtil.getDisNum(MobileTools.getInstance());
        } else {
            refreshCount = 0;
        }
    }

    /**
     * Requests one page of the feed for tabId. With reset set, all cursors and pools are cleared
     * first and titles and cards are requested again. The response goes through onParse, then
     * handleEntity, which appends to the pools and redraws the list.
     */
    @Override
    public void onItemStateChanged(int tabId, final boolean reset) {
        if (reset) {
            dataOffset = 0;
            hugeIndex = 0;
            hugeSlot = -1;
            titleIndex = 0;
            titleSlot = -1;
            displayItems.clear();
            titleItems.clear();
            hugeCards.clear();
            appCount = 0;
            normalItems.clear();
            usedItems.clear();
            itemsByKey.clear();
            classicApps.clear();
            classicGames.clear();
            // The titles and cards were cleared too, so they are asked for again.
            recommendEntity = null;
            pendingModels = true;
            pendingCards = true;
        }
        this.tabId = tabId;
        // Tab 7 asks for 26 items per page and other tabs for 15; the start is the running
        // appCount.
        int size = getPageSize();
        int start = getLoadedCount();
        Map<String, String> params = new HashMap<>();
        params.put("s", "" + start);
        params.put("l", "" + size);
        params.put("m", "" + pendingModels);
        params.put("c", "" + pendingCards);
        params.put("tid", "" + tabId);
        // The game tab (7) sends a different "iv" value from the other tabs.
        if (this.tabId == 7) {
            params.put("iv", "7810");
        } else {
            params.put("iv", "75");
        }
        // Each of IMEI and MAC is encoded with Utils.desEncode, and token encodes the
        // concatenation of those two results. The token is therefore built before etoken and
        // mtoken are URL-encoded. If any step throws, the request is still sent with whatever
        // values were assigned before the failure.
        String etoken = "", mtoken = "", token = "";
        try {
            etoken = Utils.desEncode("YOUR_KEY", PBManager.getInstance().getIMEI().getBytes());
            mtoken = Utils.desEncode("YOUR_KEY", PBManager.getInstance().getMAC().getBytes());
            token = Utils.desEncode("YOUR_KEY", (etoken + mtoken).getBytes());
            token = URLEncoder.encode(token, "utf-8");
            etoken = URLEncoder.encode(etoken, "utf-8");
            mtoken = URLEncoder.encode(mtoken, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("etoken", etoken);
        params.put("mtoken", mtoken);
        params.put("token", token);
        String url = "" + Utils.getHttpGetUrl(AppConstants.RECOMMEND_URL, params);
        LogUtil.d("MobileTools", url);
        NetworkRequest.get(url, RecommendEntity.class
                , new Response.Listener<RecommendEntity>() {
                    @Override
                    public void onResponse(RecommendEntity entity) {
                        // A null body is reported as a data error, just like a network failure,
                        // and nothing is appended.
                        if (null == entity) {
                            if (null != listener && !cancelled) {
                                listener.onGetDataError();
                            }
                            return;
                        }
                        handleEntity(entity);
                        // The refresh time is stored only after a reset page and only while
                        // online, so loading later pages does not count as a refresh.
                        if (reset) {
                            if (NetworkUtil.isOnline(MobileTools.getInstance())) {
                                // Tabs other than 5, 6 and 7 leave the key unset, and it is still
                                // passed to setLastRefreshRecTime.
                                String key = "";//SharedPreferences key
                                switch (RecommendPresenter.this.tabId) {
                                    case 5:
                                        key = "last_refresh_jp_rec_time";
                                        break;
                                    case 6:
                                        key = "last_refresh_app_rec_time";
                                        break;
                                    case 7:
                                        key = "last_refresh_game_rec_time";
                                        break;
                                    default:
                                        break;
                                }
                                PreferenceUtil.setLastRefreshRecTime(MobileTools.getInstance(), key);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != listener && !cancelled) {
                            listener.onGetDataError();
                        }
                    }
                }, new GsonRequest.OnParseListener<RecommendEntity>() {
                    // Runs on the parsed entity before onResponse and only acts on tab 7. For
                    // cards of item type 18 to 22 it removes installed apps from the card's own
                    // app list and then drops the card if too few uninstalled apps remain.
                    @Override
                    public void onParse(RecommendEntity reList) {
                        if (reList != null && reList.cards != null && RecommendPresenter.this.tabId == 7) {
                            List<HugeItemBean> tempList = new ArrayList<HugeItemBean>();
                            List<BaseItemBean> appList = new ArrayList<>();
                            // Cards to drop are collected in tempList and removed after the loop,
                            // so the list being indexed does not shrink mid-loop.
                            for (int i = 0; i < reList.cards.size(); i++) {
                                if(reList.cards.get(i) != null){
                                    switch (reList.cards.get(i).getItemType()) {
                                        case 18:
                                        case 19:
                                        case 20:
                                        case 21:
                                        case 22:
                                            appList.clear();
                                            List<BaseItemBean> tempAppList = reList.cards.get(i).getApps();
                                            for (int m = 0; m < tempAppList.size(); m++) {//过滤已安装
                                                if (AppUtil.isInstalled(MobileTools.getInstance(), tempAppList.get(m).pname)) {
                                                    appList.add(tempAppList.get(m));
                                                }
                                            }
                                            // appList holds the installed apps of this card only;
                                            // it is cleared at the start of each matching card.
                                            if (!appList.isEmpty()) {
                                                tempAppList.removeAll(appList);
                                            }
                                            // Minimum uninstalled apps a card must keep: 1 for
                                            // types 19 and 20, 2 for type 21, 3 for 18 and 22. For
                                            // example, a type 21 card with 3 apps of which 2 are
                                            // installed keeps 1, which is below 2, so it is
                                            // dropped.
                                            int a = 3;
                                            if (reList.cards.get(i).getItemType() == 19 || reList.cards.get(i).getItemType() == 20) {
                                                a = 1;
                                            } else if (reList.cards.get(i).getItemType() == 21) {
                                                a = 2;
                                            }
                                            if (tempAppList.size() < a) {//未安装数量不足的过滤掉
                                                tempList.add(reList.cards.get(i));
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            reList.cards.removeAll(tempList);
                        }
                    }
                }, false);
    }

    /**
     * Clears the pools and the shared card counter and persists refreshCount. It does not reset
     * dataOffset, the card and title cursors, displayItems, pendingModels or pendingCards;
     * onItemStateChanged with reset does that.
     */
    @Override
    public void refresh() {
        cardCounter = 0;
        appCount = 0;
        recommendEntity = null;
        titleItems.clear();
        hugeCards.clear();
        normalItems.clear();
        usedItems.clear();
        itemsByKey.clear();
        classicApps.clear();
        classicGames.clear();
        if (PreferenceUtil.needAutoRefresh(MobileTools.getInstance())) {
            PreferenceUtil.setDisNum(MobileTools.getInstance(), refreshCount);
        } else {
            PreferenceUtil.setDisNum(MobileTools.getInstance(), 0);
        }
        System.gc();
    }

    /**
     * Synchronized together with handleEntity and getLoadedCount, so the page size and start read
     * while a response is applied are consistent.
     */
    public synchronized int getPageSize() {
        if(this.tabId == 7){
            return 26;
        }
        return 15;
    }

    public synchronized int getLoadedCount() {
        return appCount;
    }

    /**
     * Fetches the gift list once per presenter, or again after an error, optionally filtered by
     * cates as "type". It picks one entry at random and writes it into the first GiftItemBean
     * already in displayItems. Cards placed later pick up giftApp directly in fillDisplayList.
     */
    @Override
    public void onPackageSelected(String cates) {
        if (null != this.giftApp) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        String etoken = "", mtoken = "", token = "";
        try {
            etoken = Utils.desEncode("YOUR_KEY", PBManager.getInstance().getIMEI().getBytes());
            mtoken = Utils.desEncode("YOUR_KEY", PBManager.getInstance().getMAC().getBytes());
            token = Utils.desEncode("YOUR_KEY", (etoken + mtoken).getBytes());
            token = URLEncoder.encode(token, "utf-8");
            etoken = URLEncoder.encode(etoken, "utf-8");
            mtoken = URLEncoder.encode(mtoken, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(cates)) {
            params.put("type", cates);
        }
        params.put("etoken", etoken);
        params.put("mtoken", mtoken);
        params.put("token", token);
        String url = "" + Utils.getHttpGetUrl(AppConstants.GIFT_URL, params);
        NetworkRequest.get(url, GiftAppList.class
                , new Response.Listener<GiftAppList>() {
                    @Override
                    public void onResponse(GiftAppList gifts) {
                        // Entries that shouldSkip rejects are excluded first. With 5 gifts of
                        // which 3 are skipped, the choice is random among the remaining 2; if all
                        // are skipped, the choice is random among all 5.
                        if (null != gifts && gifts.size() > 0) {
                            List<GiftAppEntry> list = new ArrayList<GiftAppEntry>();
                            for(GiftAppEntry en:gifts){
                                if(!shouldSkip(en)){
                                    list.add(en);
                                }
                            }
                            int size = list.size();
                            if(size > 0){
                                Random r = new Random();
                                int index = r.nextInt(size);
                                giftApp = list.get(index);
                                for (DisplayItem di : displayItems){
                                    if(di instanceof GiftItemBean){
                                        ((GiftItemBean)di).gift = giftApp;
                                        break;
                                    }
                                }
                                listener.onGetGift();
                            }else{
                                // Fallback when every gift was filtered out: any entry from the
                                // full list is used rather than showing no gift.
                                size = gifts.size();
                                Random r = new Random();
                                int index = r.nextInt(size);
                                giftApp = gifts.get(index);
                                for (DisplayItem di : displayItems){
                                    if(di instanceof GiftItemBean){
                                        ((GiftItemBean)di).gift = giftApp;
                                        break;
                                    }
                                }
                                listener.onGetGift();
                            }
                            // Last resort if the chosen entry is itself null; the first gift is
                            // used and the card's err is set to -1.
                            if(giftApp == null){
                                giftApp = gifts.get(0);
                                for (DisplayItem di : displayItems){
                                    if(di instanceof GiftItemBean){
                                        GiftItemBean gb = (GiftItemBean)di;
                                        gb.gift = giftApp;
                                        gb.err = -1;
                                        break;
                                    }
                                }
                                listener.onGetGift();
                            }
                        } else {
                        	// An empty or null list stores err 0 on the gift card, while a network
                        	// error below stores -1, so the two cases stay distinguishable.
                        	giftApp = null;
                        	for (DisplayItem di : displayItems){
                            	if(di instanceof GiftItemBean){
                            		((GiftItemBean)di).err = 0;
                            		break;
                            	}
                            }
                            listener.onGetGiftError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != listener && !cancelled) {
                        	giftApp = null;
                        	for (DisplayItem di : displayItems){
                            	if(di instanceof GiftItemBean){
                            		((GiftItemBean)di).err = -1;
                            		break;
                            	}
                            }
                            listener.onGetGiftError();
                        }
                    }
                }, false);
    }

    /**
     * Fetches the guess-like list once, sending the given index as the tab id "tid". The result is
     * trimmed to favour uninstalled apps, stored in likeList, and reported through the pingback
     * sender.
     */
    @Override
    public void onItemRemoved(int index) {
        if (null != this.likeList) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("tid", "" + index);
        String url = "" + Utils.getHttpGetUrl(AppConstants.GUESS_LIKE_URL, params);
        NetworkRequest.get(url, LikeItemBean.class
                , new Response.Listener<LikeItemBean>() {
                    @Override
                    public void onResponse(LikeItemBean items) {
                        // Lists of 3 or fewer entries are treated as a failure and reported
                        // through onGetLikeError.
                        if (null != items && null != items.list && items.list.size() > 3) {
                            //数量超过4个时优先保留未安装的应用，不足4个再用已安装的补足
                            int index = items.list.size();
                            List<BaseItemBean> list = new ArrayList<BaseItemBean>();
                            List<BaseItemBean> templist = new ArrayList<BaseItemBean>();
                            Map<String, String> data = new HashMap<String,String>();
                            // The report map records every returned entry as aid to durl before
                            // trimming, so dropped entries are reported too.
                            for (BaseItemBean bbb : items.list){//数据上报
                                data.put(bbb.aid, bbb.durl);
                            }
                            // Up to 4 entries are kept as they are. With more, all uninstalled
                            // ones are kept in order and topped up with installed ones to reach 4.
                            // For example, 7 entries with 2 uninstalled give the 2 uninstalled
                            // followed by the first 2 installed.
                            if(index <= 4){
                                list.addAll(items.list);
                            }else{
                                for (BaseItemBean bb : items.list) {
                                    if (LocalPackageManager.getInstance().isInstalled(bb.pname)) {
                                        templist.add(bb);
                                    } else {
                                        list.add(bb);
                                    }
                                }
                                if (list.size() < 4) {
                                    int missing = 4 - list.size();
                                    for (int j = 0; j < missing; j++) {
                                        list.add(templist.get(j));
                                    }
                                }
                            }
                            items.list = list;
                            likeList = items;
                            // A like row is only placed if the trimmed list still has at least 4
                            // entries.
                            likeReady = (null != likeList.list) && likeList.list.size() >= 4;
                            // The game tab's list has no guess-like row, and refilling it would
                            // drop the cards it has taken.
                            if (likeReady && displayItems.size() > 0 && tabId != 7) {
                                // Rebuilding from zero lets fillDisplayList insert the like row at
                                // its position among items already shown.
                                dataOffset = 0;
                                hugeIndex = 0;
                                hugeSlot = -1;
                                titleIndex = 0;
                                titleSlot = -1;
                                displayItems.clear();
                                fillDisplayList();
                            }
                            listener.onGetLike();
                            // The report string has the form aid_durl joined by commas; the
                            // trailing comma is removed and nothing is sent for an empty string.
                            StringBuilder sb = new StringBuilder();
                            Map<String, String> datap = new HashMap<String,String>();
                            Set<String> set = data.keySet();
                            for(String str : set){
                                sb.append(str).append("_").append(data.get(str)).append(",");
                            }
                            if(sb.length()>1){
                                sb.deleteCharAt(sb.length()-1);
                            }
                            if(sb.length()>1){
                                datap.put("list", sb.toString());
                                Map<String, String> typeParams = new HashMap<String, String>();
                                typeParams.put("type", "cnxh");
                                // The per-tab event and the tab value 1, 2 or 3 follow the same
                                // tab mapping used in handleEntity.
                                switch (tabId) {
                                case 5:
                                    PingbackSender.sendEvent("classic_like_datalist", datap);
                                    typeParams.put("tab", "1");
                                    break;
                                case 6:
                                    PingbackSender.sendEvent("app_like_datalist", datap);
                                    typeParams.put("tab", "2");
                                    break;
                                case 7:
                                    PingbackSender.sendEvent("game_like_datalist", datap);
                                    typeParams.put("tab", "3");
                                    break;
                                default:
                                    break;
                                }
                                PingbackSender.sendEvent("big_card_shown", typeParams);
                            }
                        } else {
                            listener.onGetLikeError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != listener && !cancelled) {
                            listener.onGetLikeError();
                        }
                    }
                }, false);
    }

    @Override
    public void onIndexSelected(int index) {

    }

    /**
     * Returns related items for a key under these rules: unknown keys give null, an empty list is
     * returned as is, a single item is returned unless skipped, and 2 or 3 items give null. Longer
     * lists are cut to 4.
     */
    @Override
    public List<RecommendItem> getRelatedItems(String item) {
        List<RecommendItem> items = itemsByKey.get(item);
        if (null == items) {
            return null;
        }
        if (items.size() == 0) {
            return items;
        }
        if (items.size() == 1) {
            return shouldSkip(items.get(0)) ? null : items;
        }
        if (items.size() < 4) {
            return null;
        }
        // Non-skipped items are taken first in list order, and skipped ones fill any remaining
        // slots. For example, 6 items where the second and fourth are skipped give the first,
        // third, fifth and sixth; 5 items with 4 skipped give the one non-skipped item followed by
        // the first 3 skipped ones.
        List<RecommendItem> result = new ArrayList<>();
        for (RecommendItem rel : items) {
            if (!shouldSkip(rel)) {
                result.add(rel);
            }
            if (result.size() >= 4) {
                break;
            }
        }
        if (result.size() < 4) {
            for (RecommendItem rem : items) {
                if (!result.contains(rem)) {
                    result.add(rem);
                }
                if (result.size() >= 4) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Replaces the cached list for the key, and a null list just removes it, so getRelatedItems
     * then returns null.
     */
    @Override
    public void onRelatedLoaded(String item, List<RecommendItem> items) {
        itemsByKey.remove(item);
        if (null != items) {
            itemsByKey.put(item, items);
        }
    }

    /**
     * On tab 5, replaces the titles with a single "like" title. Because handleEntity calls this on
     * every page, tab 5 never keeps the title models sent by the server.
     */
    private void addTitle() {
        if (this.tabId == 5) {
            this.titleItems.clear();
            TitleItemBean tib = new TitleItemBean();
            tib.setName("超人气应用");
            tib.setType("like");
            this.titleItems.add(tib);
        }
    }

    /**
     * Static, so it is shared by all presenter instances. It numbers type "1" cards consecutively
     * across pages and tabs, and refresh sets it back to zero.
     */
    public static int cardCounter = 0;

    /**
     * Applies one page response. The first response after a reset or refresh also supplies title
     * models and horizontal-group definitions. Every page sorts its cards into hugeCards, adds
     * apps to normalItems with duplicates and skipped apps removed, rebuilds the display list and
     * sends reports. When a page brings no apps, onGetDataFinish is signalled instead of
     * redrawing.
     */
    public synchronized void handleEntity(RecommendEntity reList) {
        if (null == this.recommendEntity) {
            this.recommendEntity = reList;
            if (null != this.recommendEntity.models && this.recommendEntity.models.size() > 0) {
                this.titleItems = this.recommendEntity.models;
                this.pendingModels = false;
            }
            if (null != this.recommendEntity.horlist && this.recommendEntity.horlist.size() > 0) {
                this.horItems = this.recommendEntity.horlist;
            }
        }
        addTitle();
        // uiapps collects non-skipped apps shown from this page for the uninstalled-app report at
        // the end; data collects aid to durl for the datalist pingback.
        List<BaseItemBean> uiapps = new ArrayList<>();
        Map<String, String> data = new HashMap<String,String>();
        if (null != reList.cards) {
            this.pendingCards = false;
            // Every card gets the current tab id. Its apps are reported whether or not the card
            // itself is kept.
            for (HugeItemBean ri : reList.cards) {
                ri.setTid(this.tabId);
                if (ri.getApps() != null) {
                    for (BaseItemBean bbb : ri.getApps()) {
                        data.put(bbb.aid, bbb.durl);
                        if(!shouldSkip(bbb)){
                            uiapps.add(bbb);
                        }
                    }
                }
                if (TextUtils.equals(ri.getType(), "1")) {
                    ri.index = cardCounter;
                    cardCounter++;
                }
                // Types "1" and "5" to "7" are kept with at least 3 apps, "9" with at least 4, and
                // "8" with at least 4 after its apps are reordered by install status and its image
                // is preloaded. Cards of these types with a null app list are dropped.
                if (TextUtils.equals(ri.getType(), "1") || TextUtils.equals(ri.getType(), "5") ||
                        TextUtils.equals(ri.getType(), "6") || TextUtils.equals(ri.getType(), "7") ||
                        TextUtils.equals(ri.getType(), "8") || TextUtils.equals(ri.getType(), "9")) {
                    if (null != ri.getApps()) {
                    	if(TextUtils.equals(ri.getType(), "9")){
                    		if (ri.getApps().size() >= 4) {
                    			hugeCards.add(ri);
                    		}
                        } else if(TextUtils.equals(ri.getType(), "8")){
                        	if (ri.getApps().size() >= 4) {
                        		List<BaseItemBean> beans = ri.getApps();
                				sortByRank(beans);
                    			hugeCards.add(ri);
                    			Glide.with(MobileTools.getInstance())
                                .load(ri.getPath())
                                .diskCacheStrategy(DiskCacheStrategy.DATA).preload();
                        	}
                        } else {
                            if (ri.getApps().size() >= 3) {
                                hugeCards.add(ri);
                            }
                        }
                    }
                } else if (TextUtils.equals(ri.getType(), "12")) {
                	// Types "12" and "13" first remove skipped apps from the card's own list. Type
                	// 12 then needs at least 2 apps left, and type 13 needs at least 1.
                	List<BaseItemBean> beans = null != ri.getApps() ? ri.getApps() : new ArrayList<BaseItemBean>();
                	Iterator<BaseItemBean> its = beans.iterator();
                	while(its.hasNext()){
                		BaseItemBean bean = its.next();
                		if(shouldSkip(bean)){
                			its.remove();
                		}
                	}
                	if(beans.size()>=2){
                		hugeCards.add(ri);
                	}
                } else if (TextUtils.equals(ri.getType(), "13")) {
                	List<BaseItemBean> beans = null != ri.getApps() ? ri.getApps() : new ArrayList<BaseItemBean>();
                	Iterator<BaseItemBean> its = beans.iterator();
                	while(its.hasNext()){
                		BaseItemBean bean = its.next();
                		if(shouldSkip(bean)){
                			its.remove();
                		}
                	}
                	if(!beans.isEmpty()){
                		hugeCards.add(ri);
                		// Fetches the type 13 image at full screen size so it is ready before the
                		// card is shown; both listener callbacks do nothing.
                		NetworkRequest.getImageLoader()
                        .get(ri.getPath(), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean p2) {

                            }

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        }, ScreenUtil.getScreenWidth(MobileTools.getInstance()), ScreenUtil.getScreenHeight(MobileTools.getInstance()), ImageView.ScaleType.CENTER_CROP);
                	}
                } else {
                    // Any other type, including the gift type "4" that fillDisplayList turns into
                    // a GiftItemBean, is kept without checks.
                    hugeCards.add(ri);
                }
                // The big_card_shown event is sent for every card in the response, including cards
                // just dropped.
                Map<String, String> data1 = new HashMap<String,String>();
                data1.put("type", ri.getType());
                switch (this.tabId) {
                case 5:
                    data1.put("tab", "1");
                    break;
                case 6:
                    data1.put("tab", "2");
                    break;
                case 7:
                    data1.put("tab", "3");
                    break;
                default:
                    break;
                }
                PingbackSender.sendEvent("big_card_shown", data1);// 大卡展示统计
            }
            // Ascending pos order is required: fillDisplayList only checks the card at hugeIndex,
            // so a card out of order would block the ones after it.
            Collections.sort(hugeCards, new Comparator<HugeItemBean>() {
                @Override
                public int compare(HugeItemBean bic, HugeItemBean bic2) {
                    return bic.getPos() - bic2.getPos();
                }
            });
        }
        // Tab 5 first moves new apps and games into the classicApps and classicGames pools,
        // excluding items already pooled or skipped. It then draws from the pools, so leftovers
        // from an earlier page are used on the next one.
        if (this.tabId == 5) {
            if (reList.apps != null && reList.apps.size() > 0 && reList.games != null && reList.games.size() > 0) {
                for(BaseItemBean bb : reList.apps){
                    if(!containsApp(classicApps, bb) && !shouldSkip(bb)){
                        classicApps.add(bb);
                    }
                }
                for(BaseItemBean bb : reList.games){
                    if(!containsApp(classicGames, bb) && !shouldSkip(bb)){
                        classicGames.add(bb);
                    }
                }
            } else if (reList.apps != null && reList.apps.size() > 0) {
                for(BaseItemBean bb : reList.apps){
                    if(!containsApp(classicApps, bb) && !shouldSkip(bb)){
                        classicApps.add(bb);
                    }
                }
            } else if (reList.games != null && reList.games.size() > 0) {
                for(BaseItemBean bb : reList.games){
                    if(!containsApp(classicGames, bb) && !shouldSkip(bb)){
                        classicGames.add(bb);
                    }
                }
            } else {
                // Here the page brought neither apps nor games; finish is signalled only if the
                // pools still hold leftovers, and the empty-pool case is signalled further down.
                if (null != listener && !cancelled && (!classicApps.isEmpty() || !classicGames.isEmpty())) {
                    listener.onGetDataFinish();
                }
            }
            int appss = classicApps.size();
            int gamess = classicGames.size();
            int min = Math.min(appss, gamess);
            if (min > 0) {
                // 应用与游戏交替加入信息流
                int appLimit = min;
                // Apps and games are taken alternately until min of each is used. A taken item is
                // removed from its pool, so its index stays put and now points at the next item,
                // while a duplicate only advances the index. For example, apps A1 A2 A3 and games
                // G1 G2 give A1 G1 A2 G2, and A3 stays pooled for the next page.
                int gameLimit = min;
                int appIndex = 0;
                int gameIndex = 0;
                while (appIndex < appLimit && gameIndex < gameLimit) {
                    BaseItemBean app = classicApps.get(appIndex);
                    BaseItemBean game = classicGames.get(gameIndex);
                    if (!containsApp(normalItems, app) && !containsApp(usedItems, app)) {
                        normalItems.add(app);
                        data.put(app.aid, app.durl);
                        uiapps.add(app);
                        usedItems.add(app);
                        classicApps.remove(app);
                        appLimit--;
                    } else {
                        appIndex++;
                    }
                    if (!containsApp(normalItems, game) && !containsApp(usedItems, game)) {
                        normalItems.add(game);
                        data.put(game.aid, game.durl);
                        uiapps.add(game);
                        usedItems.add(game);
                        classicGames.remove(game);
                        gameLimit--;
                    } else {
                        gameIndex++;
                    }
                }
            } else if(appss>0 && gamess<=0){
                // With only one pool non-empty, all of its new items are moved at once.
                Iterator<BaseItemBean> itas = classicApps.iterator();
                while(itas.hasNext()){
                    BaseItemBean nbb = itas.next();
                    if(!containsApp(normalItems, nbb) && !containsApp(usedItems, nbb)){
                        normalItems.add(nbb);
                        data.put(nbb.aid, nbb.durl);
                        uiapps.add(nbb);
                        usedItems.add(nbb);
                        itas.remove();
                    }
                }
            }else if(appss<=0 && gamess>0){
                Iterator<BaseItemBean> itas = classicGames.iterator();
                while(itas.hasNext()){
                    BaseItemBean nbb = itas.next();
                    if(!containsApp(normalItems, nbb) && !containsApp(usedItems, nbb)){
                        normalItems.add(nbb);
                        data.put(nbb.aid, nbb.durl);
                        uiapps.add(nbb);
                        usedItems.add(nbb);
                        itas.remove();
                    }
                }
            }
            // Both pools empty means no more classic data. Otherwise the paging start advances and
            // horizontal groups are applied before the list is redrawn.
            if(appss<=0 && gamess<=0){
                if (null != listener && !cancelled) {
                    listener.onGetDataFinish();
                }
            }else{
                appCount += getPageSize();
                // Server positions are 1-based, hence the minus one. The groups are applied on
                // every page, so a group left short on an earlier page is topped up by
                // groupIntoHorItem.
                if (horItems.size() > 0) {
                    for (RecommendEntity.HorEntry hor : horItems) {
                        groupIntoHorItem(hor.position - 1, hor.titleUp, hor.titleDown);
                    }
                }
                fillDisplayList();
            }
        } else if (reList.apps != null && reList.apps.size() > 0) {
            // Other tabs append the page's apps directly, again excluding duplicates and skipped
            // apps.
            appCount += getPageSize();
            for(BaseItemBean mm : reList.apps){
                if(!containsApp(normalItems, mm) && !containsApp(usedItems, mm) && !shouldSkip(mm)){
                    normalItems.add(mm);
                    data.put(mm.aid, mm.durl);
                    uiapps.add(mm);
                    usedItems.add(mm);
                }
            }
            fillDisplayList();
        } else {
            if (null != listener && !cancelled) {
                listener.onGetDataFinish();
            }
        }
        // Builds one aid_durl comma list for the page and sends it under the tab's datalist event.
        StringBuilder sb = new StringBuilder();
        Map<String, String> datap = new HashMap<String,String>();
        Set<String> set = data.keySet();
        for(String str : set){
            sb.append(str).append("_").append(data.get(str)).append(",");
        }
        if(sb.length()>1){
            sb.deleteCharAt(sb.length()-1);
        }
        if(sb.length()>1){
            datap.put("list", sb.toString());
            switch (this.tabId) {
            case 5:
                PingbackSender.sendEvent("classic_recommend_datalist", datap);
                break;
            case 6:
                PingbackSender.sendEvent("app_recommend_datalist", datap);
                break;
            case 7:
                PingbackSender.sendEvent("game_recommend_datalist", datap);
                break;
            default:
                break;
            }
        }
        // Reports every non-skipped app gathered from cards and lists on this page.
        YybRequests.reportUninstalledApps(uiapps, AppConstants.RECOMMEND_URL);
    }

    /**
     * Moves the 4 highest-ranked apps to the front in descending rank, keeps untouched apps after
     * them, and appends at the end any app that was pushed out of the top 4. Example with ranks a0
     * b0 c1 d0 e2 f2: e replaces d, then f replaces b, giving e f c a d b.
     */
    private void sortByRank(List<BaseItemBean> beans) {
		List<BaseItemBean> tmp = new ArrayList<BaseItemBean>(4);
		List<BaseItemBean> others = new ArrayList<BaseItemBean>();
		List<Integer> values = new ArrayList<Integer>(4);
		Iterator<BaseItemBean> its = beans.iterator();
		while (its.hasNext()) {
			BaseItemBean bean = its.next();
			int c = getAppStatusRank(bean.getAppEntry());
			if(tmp.size() < 4){
				values.add(c);
				tmp.add(bean);
				its.remove();
			} else {
				// Finds the lowest rank among the 4 held; a slot moves only on a strictly lower
				// value, so among tied lowest ranks the later one is replaced.
				int index = 3;
				for(int i=2; i>=0; i--){
					if(values.get(i) < values.get(index)){
						index = i;
					}
				}
				// A newcomer must rank strictly higher to get in; otherwise it stays in beans at
				// its place.
				if(c > values.get(index)){
					values.remove(index);
					values.add(c);
					others.add(tmp.remove(index));
					tmp.add(bean);
					its.remove();
				}
			}
		}
		// Bubble sort on ranks in descending order; it swaps only when strictly smaller, so equal
		// ranks keep their order.
		for (int j = tmp.size() - 1; j >= 1; j--) {
			int end = j;
			for (int i = 0; i < end; i++) {
				if (values.get(i) < values.get(i + 1)) {
					int temp = values.get(i);
					values.set(i, values.get(i + 1));
					values.set(i + 1, temp);
					BaseItemBean obj = tmp.get(i);
					tmp.set(i, tmp.get(i + 1));
					tmp.set(i + 1, obj);
				}
			}
		}
		// beans now holds only apps never taken into the top 4; the top 4 go in front and the
		// displaced ones go behind.
		beans.addAll(0, tmp);
		beans.addAll(others);
	}

	/**
	 * Maps the package status from LocalPackageManager to a sort rank. Statuses 99 and 103 give 2,
	 * or 1 for an UpdateAppFragment.RecommendAppEntry; 101, 102 and 104 give 1; anything else
	 * gives 0.
	 */
	private int getAppStatusRank(AppEntry appEntry) {
		int result = 0;
		int status = LocalPackageManager.getInstance().queryPackageStatus(appEntry);
		switch (status) {
		case 99:
		case 103: {
			result = (appEntry instanceof UpdateAppFragment.RecommendAppEntry) ? 1 : 2;
			break;
		}
		case 101:
		case 102:
		case 104: {
			result = 1;
			break;
		}
		}
		return result;
	}

    /**
     * Matches by equals first, then by an item with the same aid and the same pname;
     * TextUtils.equals treats two nulls as equal.
     */
    private boolean containsApp(List<BaseItemBean> list, BaseItemBean bb){
        if(list.contains(bb)){
            return true;
        }
        for(BaseItemBean b : list){
            if(TextUtils.equals(b.aid, bb.aid)&&TextUtils.equals(b.pname, bb.pname)){
                return true;
            }
        }
        return false;
    }

    /**
     * Turns up to 4 consecutive normal items starting at 0-based slot from into one HorItemBean
     * with the given titles, for example a b c d e with from 1 becomes a then a group of b c d e.
     * If the slot already holds a group from an earlier page, it pulls following items into it
     * until it has 4.
     */
    private void groupIntoHorItem(int from, final String one, final String two) {
        if (from < 0) {
            return;
        }
        try{
        // A group in the first slot replaces the header, so the titles are cleared.
        if (from == 0) {
            titleItems.clear();// 横版样式排在第一格时不显示头部模块
        }
        if (normalItems.size() > from) {
            BaseItemBean item = normalItems.get(from);
            if (item instanceof HorItemBean) {
                List<BaseItemBean> beans = ((HorItemBean) item).getApps();
                if (null != beans && beans.size() == 4) {
                    return;
                }
                // Each following item is removed from normalItems, so the next item shifts into
                // index from and the same index is read again.
                from = from + 1;
                if (normalItems.size() > from) {
                    beans.add(normalItems.remove(from));
                }
                if (beans.size() == 4) {
                    return;
                }
                if (normalItems.size() > from) {
                    beans.add(normalItems.remove(from));
                }
                if (beans.size() == 4) {
                    return;
                }
                if (normalItems.size() > from) {
                    beans.add(normalItems.remove(from));
                }
                if (beans.size() == 4) {
                    return;
                }
            } else {
                List<BaseItemBean> beans = new ArrayList<>();
                if (normalItems.size() > from) {
                    beans.add(normalItems.remove(from));
                }
                if (normalItems.size() > from) {
                    beans.add(normalItems.remove(from));
                }
                if (normalItems.size() > from) {
                    beans.add(normalItems.remove(from));
                }
                if (normalItems.size() > from) {
                    beans.add(normalItems.remove(from));
                }
                // The group takes the place of the items it absorbed, even if fewer than 4 were
                // available.
                HorItemBean hib = new HorItemBean(beans);
                hib.setTitleUp(one);
                hib.setTitleDown(two);
                normalItems.add(from, hib);
            }
        }
        } catch (Exception e) {
        }
    }

    @Override
    public List<BannerItem> getBanners() {
        return this.banners;
    }

    /**
     * Counts releases only while auto refresh is enabled; the constructor and refresh persist the
     * counter through PreferenceUtil.
     */
    @Override
    public void onRelease() {
        if (PreferenceUtil.needAutoRefresh(MobileTools.getInstance())) {
            refreshCount++;
        }
    }

    /**
     * Reports zero whenever auto refresh is disabled, whatever the counter holds.
     */
    public int getRefreshCount() {
        if (!PreferenceUtil.needAutoRefresh(MobileTools.getInstance())) {
            return 0;
        }
        return refreshCount;
    }

    public void resetRefreshCount() {
        refreshCount = 0;
    }

    /**
     * Requests the widget list for group id index with a density bucket: at or below DENSITY_HIGH
     * gives "l", at or above DENSITY_XXHIGH gives "h", and anything between, such as 320 dpi,
     * gives "m".
     */
    @Override
    public void onItemInserted(int index) {
        DisplayMetrics dm = MobileTools.getInstance().getResources().getDisplayMetrics();
        String s;
        if (dm.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            s = "l";
        } else if (dm.densityDpi >= DisplayMetrics.DENSITY_XXHIGH){
            s = "h";
        } else {
            s = "m";
        }
        Map<String, String> params = new HashMap<>();
        params.put("gid", "" + index);
        params.put("dpi", s);
        String url = "" + Utils.getHttpGetUrl(AppConstants.WIDGET_URL, params);
        NetworkRequest.get(url, WidgetList.class, new Response.Listener<WidgetList>() {
            @Override
            public void onResponse(WidgetList widgetList) {
                // A null widget list is ignored without calling either listener method.
                if (null != widgetList && null != listener && !cancelled) {
                    listener.onGetWidget(widgetList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != listener && !cancelled) {
                    listener.onGetWidgetError();
                }
            }
        }, false);
    }

    /**
     * Merges titles, cards, the like row and normal apps into displayItems, resuming from the
     * cursors so later pages only append. The listener always receives the whole accumulated list.
     * Tab 7 is handed to fillGameDisplayList instead.
     */
    private void fillDisplayList() {
        LogUtil.d(logTag, "probeData(" + this.tabId + ") called");
        if (this.tabId == 7) {
            fillGameDisplayList();
            return;
        }
        // Evaluated once per call: the like row is only eligible when its position falls between
        // the current offset and the number of normal items.
        boolean apulledm = likeReady && likeList.getPos() >= dataOffset && likeList.getPos() <= normalItems.size();
        // 依次合并标题、大卡、猜你喜欢与普通应用
        while (true) {
            // Each pass places at most one title, card or like row; only when none applies does it
            // take the next normal item. The loop ends when nothing at all is left.
            int current = displayItems.size();
            DisplayItem item = null;
            // A title goes first in an empty list or right after a card or like row. Once cards
            // and the like row are used up, it also goes 7 items after the previous title.
            if (titleIndex < titleItems.size()
                    && (current == 0 || hugeSlot == current - 1
                    || hugeIndex >= hugeCards.size() && !likeReady && titleSlot + 7 == current)) {
                item = titleItems.get(titleIndex++);
                titleSlot = current;
            } else if (hugeIndex < hugeCards.size() && dataOffset == hugeCards.get(hugeIndex).getPos()) {
                // Cards and the like row do not advance dataOffset, so several cards with the same
                // pos are placed back to back before the normal item at that offset. For example,
                // titles T1 T2, cards at pos 0 and 3 and five apps give T1 C0 T2 n0 n1 n2 C3 n3
                // n4.
                HugeItemBean temp = hugeCards.get(hugeIndex++);
                hugeSlot = current;
                // A type "4" card becomes a gift card carrying the current giftApp, which may
                // still be null until onPackageSelected fills it in.
                if (TextUtils.equals(temp.getType(), "4")) {
                    GiftItemBean gift = new GiftItemBean();
                    gift.type = temp.getType();
                    gift.gift = this.giftApp;
                    item = gift;
                } else {
                    item = temp;
                }
            } else if (apulledm && likeList.getPos() == dataOffset) {
                item = likeList;
                likeReady = false;
                apulledm = false;
                hugeSlot = current;
            }
            if (null == item && dataOffset < normalItems.size()) {
                item = normalItems.get(dataOffset++);
            }
            if (null == item) {
                break;
            }
            displayItems.add(item);
        }
        if (null != listener && !cancelled) {
            listener.onGetData(displayItems);
        }
    }

    /**
     * The single normal item shown as a rich card on the game tab, held across pages once found.
     */
    private BaseItemBean richCard;

    /**
     * On the first page, when dataOffset is 0, lays out a fixed sequence of cards by item type, ad
     * slots 1 to 5, runs of normal apps and the rich card. Card types that are missing are
     * skipped, while ads are added regardless. Later pages and the first page's leftovers just
     * append the remaining normal apps.
     */
    private void fillGameDisplayList() {
        LogUtil.d(logTag, "probeGameData() called");
        takeRichCard();
        if (dataOffset == 0) {
            addCardByType(18);
            addCardByType(18);
            addCardByType(19);
            addAd(1);
            addNormalApps(4);
            addCardByType(21);
            addAd(2);
            addNormalApps(4);
            addCardByType(22);
            addAd(3);
            addNormalApps(4);
            addCardByType(18);
            addCardByType(18);
            addCardByType(20);
            addAd(4);
            addNormalApps(4);
            if (null != richCard) {
                displayItems.add(richCard);
                LogUtil.d(logTag, "富展示卡片 添加成功");
            }
            addAd(5);
            addNormalApps(8);
            addCardByType(7);
        }
        // Appends every normal item not yet shown; addNormalApps does nothing once dataOffset has
        // reached the end.
        addNormalApps(normalItems.size() - dataOffset);
        if (null != listener && !cancelled) {
            listener.onGetData(displayItems);
        }
    }

    /**
     * Picks the first normal item with minfo as the rich card and clears minfo on every other
     * item, so only one item carries it. The chosen item is removed from normalItems so it is not
     * shown twice. It starts again from null on the first page.
     */
    private void takeRichCard() {
        LogUtil.d(logTag, "takeNormalItem(" + normalItems.size() + ") called");
        if (dataOffset == 0) {
            richCard = null;
        }
        for (int i = 0; i < normalItems.size(); i++) {
            if (null == richCard) {
                if (null != normalItems.get(i).minfo) {
                    richCard = normalItems.get(i);
                }
            } else if (null != normalItems.get(i).minfo) {
                normalItems.get(i).minfo = null;
            }
        }
        if (null != richCard) {
            normalItems.remove(richCard);
        }
    }

    /**
     * Adds up to number items from dataOffset, capped at what is left. For example, with
     * dataOffset 10, 12 items and number 4, it adds 2 and leaves dataOffset at 12.
     */
    private void addNormalApps(int number) {
        if (dataOffset < normalItems.size()) {
            int end = dataOffset + Math.min(number, normalItems.size() - dataOffset);
            for (; dataOffset < end; dataOffset++) {
                displayItems.add(normalItems.get(dataOffset));
            }
            LogUtil.d(logTag, "应用 = [" + number + "] 添加成功");
        } else {
            LogUtil.d(logTag, "没有充足的普通应用数据加入");
        }
    }

    /**
     * Takes the first card with this item type in pos order and removes it from hugeCards, so a
     * repeated call for the same type gets the next such card.
     */
    private void addCardByType(int type) {
        HugeItemBean temp = null;
        for (int i = 0; i < hugeCards.size(); i++) {
            if (hugeCards.get(i).getItemType() == type) {
                temp = hugeCards.get(i);
                break;
            }
        }
        if (null != temp) {
            displayItems.add(temp);
            hugeCards.remove(temp);
            LogUtil.d(logTag, "卡片 = [" + type + "] 添加成功");
        } else {
            LogUtil.d(logTag, "卡片 = [" + type + "] 添加失败");
        }
    }

    /**
     * Ads are placed unconditionally, unlike cards and apps, so the ad slots appear even when data
     * is short.
     */
    private void addAd(int position) {
        LogUtil.d(logTag, "广告 = [" + position + "]");
        displayItems.add(createAdItem(position));
    }

    /**
     * The ad key is the fixed prefix plus the slot number, for example "RecommendFragment_game3"
     * for position 3.
     */
    public AdItemBean createAdItem(int position) {
        AdItemBean adItem = new AdItemBean("RecommendFragment_game" + position);
        return adItem;
    }
}
