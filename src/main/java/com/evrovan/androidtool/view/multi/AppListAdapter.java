package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.home.RecommendFragment;
import com.evrovan.androidtool.interfaces.CardProvider;
import com.evrovan.androidtool.interfaces.DisplayItem;
import com.evrovan.androidtool.interfaces.MessageHandleListener;
import com.evrovan.androidtool.model.AdItemBean;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.GiftItemBean;
import com.evrovan.androidtool.model.HorItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.model.LikeItemBean;
import com.evrovan.androidtool.model.RecommendItem;
import com.evrovan.androidtool.model.TitleItemBean;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.view.AppRow;
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.HollowView;
import com.evrovan.androidtool.view.expressad.CommonExpressAdView;
import com.evrovan.androidtool.view.multi.base.CardProviderEntry;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Recommend list adapter: one group per DisplayItem, big cards drawn by card providers, related apps under an app row. */
public class AppListAdapter extends BaseExpandableListAdapter {

    private static final int TYPE_APP = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_HOR = 2;
    private static final int TYPE_LIKE = 3;
    private static final int TYPE_AD = 4;
    private static final int TYPE_CARD_ONE = 5;
    private static final int TYPE_CARD_TWO = 6;
    private static final int TYPE_BIG_IMG_LIST = 7;
    private static final int TYPE_HOR_LIST = 8;
    private static final int TYPE_BIG_HOR = 9;
    private static final int TYPE_RANK = 10;
    private static final int TYPE_EMPTY = 11;
    private static final int TYPE_FIRST_PUBLISH = 12;
    private static final int TYPE_HOLLOW = 13;
    private static final int TYPE_COUNT = 14;

    /** Related apps shown under an app row. */
    private static final int RELATED_COUNT = 4;

    private final Activity activity;
    private final Handler handler;
    private final RecDataDelegator delegator;
    private final String curPage;
    private final float density;
    private final List<DisplayItem> groups = new ArrayList<>();
    /** Card-shown records of the providers, sent with the shown list. */
    private final Map<String, CardProviderEntry> cardLog = new HashMap<>();
    /** App ids bound in app rows since the last shown-list report. */
    private final Set<String> shownAppIds = new LinkedHashSet<>();
    private final HashMap<AdItemBean, CommonExpressAdView> adViewCache = new HashMap<>();
    private final CardProvider adProvider;
    private final CardProvider cardOneProvider;
    private final CardProvider cardTwoProvider;
    private final CardProvider bigImgListProvider;
    private final CardProvider horListProvider;
    private final CardProvider bigHorProvider;
    private final CardProvider rankProvider;
    private final CardProvider firstPublishProvider;
    private ExpandableListView listView;
    private boolean gameTab;

    public AppListAdapter(Activity activity, ExpandableListView listView, Handler handler,
                          RecDataDelegator delegator, String curPage) {
        this.activity = activity;
        this.listView = listView;
        this.handler = handler;
        this.delegator = delegator;
        this.curPage = curPage;
        this.density = activity.getResources().getDisplayMetrics().density;
        adProvider = new ExpressAdProvider(adViewCache);
        cardOneProvider = new GameBigImgCardOneProvider(curPage, cardLog);
        cardTwoProvider = new GameBigImgCardTwoProvider(curPage, cardLog);
        bigImgListProvider = new GameBigImgListProvider(curPage, cardLog);
        horListProvider = new GameHorListProvider(curPage, cardLog);
        bigHorProvider = new BigHorListCardProvider(curPage, cardLog);
        rankProvider = new RankDownloadCardProvider(curPage);
        firstPublishProvider = new FirstPublishCardProvider(curPage);
    }

    /** Marks the list as the game tab's, whose big cards use the game card layouts. */
    public void setGameTab() {
        gameTab = true;
    }

    public void attachListView(ExpandableListView listView) {
        this.listView = listView;
    }

    /** Appends items after the current groups; null items are dropped, hollow cards (type 13) wrapped. */
    public void addData(List<DisplayItem> items) {
        if (items != null) {
            for (DisplayItem item : items) {
                if (item instanceof HugeItemBean && item.getItemType() == 13) {
                    groups.add(new HollowGroupItem((HugeItemBean) item));
                } else if (item != null) {
                    groups.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Shows the given items in place of the current groups. */
    public void setData(List<DisplayItem> items) {
        groups.clear();
        addData(items);
    }

    public Object getGroupItem(int groupPosition) {
        return groupPosition >= 0 && groupPosition < groups.size() ? groups.get(groupPosition) : null;
    }

    /**
     * Sends the app ids shown in app rows under key, and the apps shown in big cards, then starts
     * collecting afresh.
     */
    public void reportShownList(String key) {
        if (!shownAppIds.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put("appids", TextUtils.join(",", shownAppIds));
            params.put("page", curPage);
            PingbackSender.send(key, params);
            shownAppIds.clear();
        }
        if (!cardLog.isEmpty()) {
            PBManager.sendBigCardShown(cardLog);
            cardLog.clear();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return relatedOf(groupPosition).isEmpty() ? 0 : 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return relatedOf(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private List<RecommendItem> relatedOf(int groupPosition) {
        Object item = getGroupItem(groupPosition);
        if (delegator == null || !(item instanceof BaseItemBean) || item instanceof HorItemBean) {
            return new ArrayList<>();
        }
        String aid = ((BaseItemBean) item).aid;
        List<RecommendItem> related = TextUtils.isEmpty(aid) ? null : delegator.getRelatedItems(aid);
        if (related == null) {
            return new ArrayList<>();
        }
        List<RecommendItem> shown = new ArrayList<>();
        for (RecommendItem r : related) {
            if (r != null && shown.size() < RELATED_COUNT) {
                shown.add(r);
            }
        }
        return shown;
    }

    @Override
    public int getGroupTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getGroupType(int groupPosition) {
        Object item = getGroupItem(groupPosition);
        if (item instanceof HorItemBean) {
            return TYPE_HOR;
        }
        if (item instanceof BaseItemBean || item instanceof GiftItemBean) {
            return TYPE_APP;
        }
        if (item instanceof TitleItemBean) {
            return TYPE_TITLE;
        }
        if (item instanceof LikeItemBean) {
            return TYPE_LIKE;
        }
        if (item instanceof AdItemBean) {
            return TYPE_AD;
        }
        if (item instanceof HollowGroupItem) {
            HugeItemBean hollow = ((HollowGroupItem) item).itemBean;
            if (hollow.getApps() == null || hollow.getApps().isEmpty()) {
                return TYPE_EMPTY;
            }
            return TYPE_HOLLOW;
        }
        if (item instanceof HugeItemBean) {
            HugeItemBean card = (HugeItemBean) item;
            if (card.getApps() == null || card.getApps().isEmpty()) {
                return TYPE_EMPTY;
            }
            if (!TextUtils.isEmpty(card.type_group)) {
                return TYPE_RANK;
            }
            if (card.getItemType() == 9) {
                return TYPE_FIRST_PUBLISH;
            }
            if (gameTab) {
                switch (card.getItemType()) {
                    case 19:
                        return TYPE_CARD_ONE;
                    case 20:
                        return TYPE_CARD_TWO;
                    case 18:
                        return TYPE_BIG_IMG_LIST;
                    case 22:
                        return TYPE_HOR_LIST;
                    default:
                        return TYPE_BIG_HOR;
                }
            }
            return TYPE_BIG_HOR;
        }
        return TYPE_EMPTY;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object item = getGroupItem(groupPosition);
        int type = getGroupType(groupPosition);
        switch (type) {
            case TYPE_APP:
                return bindAppRow(groupPosition, item, convertView);
            case TYPE_TITLE:
                return bindTitle(((TitleItemBean) item).getName(), convertView);
            case TYPE_HOR: {
                HorItemBean hor = (HorItemBean) item;
                return bindStrip(hor.getTitleUp(), new ArrayList<AppEntityBean>(hor.getApps()), convertView, true);
            }
            case TYPE_LIKE: {
                List<BaseItemBean> list = ((LikeItemBean) item).list;
                List<AppEntityBean> apps = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.size() && apps.size() < RELATED_COUNT; i++) {
                        apps.add(list.get(i));
                    }
                }
                return bindStrip(null, apps, convertView, true);
            }
            case TYPE_AD:
                return providerView(adProvider, convertView, item, groupPosition);
            case TYPE_CARD_ONE:
                return providerView(cardOneProvider, convertView, item, groupPosition);
            case TYPE_CARD_TWO:
                return providerView(cardTwoProvider, convertView, item, groupPosition);
            case TYPE_BIG_IMG_LIST:
                return providerView(bigImgListProvider, convertView, item, groupPosition);
            case TYPE_HOR_LIST:
                return providerView(horListProvider, convertView, item, groupPosition);
            case TYPE_BIG_HOR:
                return providerView(bigHorProvider, convertView, item, groupPosition);
            case TYPE_RANK:
                return providerView(rankProvider, convertView, item, groupPosition);
            case TYPE_FIRST_PUBLISH:
                return providerView(firstPublishProvider, convertView, item, groupPosition);
            case TYPE_HOLLOW:
                return bindHollow((HollowGroupItem) item, convertView);
            default:
                return convertView != null ? convertView : emptyView();
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return bindStrip(null, new ArrayList<AppEntityBean>(relatedOf(groupPosition)), convertView, false);
    }

    private View providerView(CardProvider provider, View convertView, Object item, int position) {
        View view = provider.getView(convertView, activity, item, null, handler, position);
        return view != null ? view : emptyView();
    }

    private View emptyView() {
        View view = new View(activity);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    // ---- hollow card

    private View bindHollow(HollowGroupItem item, View convertView) {
        HollowView view = convertView instanceof HollowView ? (HollowView) convertView : new HollowView(activity);
        if (convertView == null && handler != null) {
            // The list moves the hollow cards' pictures and comments as it scrolls.
            handler.obtainMessage(RecommendFragment.MSG_HOLLOW_SCROLLlISTENER, new HollowView.ExpandableScrollListener())
                    .sendToTarget();
        }
        view.setCurPage(curPage);
        view.setItemBean(item.itemBean);
        view.setAppEntry(item.itemBean.getApps().get(0).getAppEntry());
        return view;
    }

    // ---- app row

    private View bindAppRow(final int groupPosition, Object item, View convertView) {
        AppRow row = AppRow.from(activity, convertView);
        final AppEntry entry;
        final String aid;
        if (item instanceof GiftItemBean) {
            entry = ((GiftItemBean) item).gift;
            aid = entry == null ? null : entry.appid;
        } else {
            BaseItemBean bean = (BaseItemBean) item;
            entry = bean.getAppEntry();
            aid = bean.aid;
        }
        if (entry == null) {
            return row.root;
        }
        if (!TextUtils.isEmpty(aid)) {
            shownAppIds.add(aid);
        }
        entry.curPage = curPage;
        entry.prePage = "default";
        row.bind(activity, entry, true).setOnMessageHandleListener(new MessageHandleListener() {
            @Override
            public void onMessageHandle() {
                // A download started from this row brings up the app's related apps below it.
                if (handler != null && !TextUtils.isEmpty(aid)
                        && !LocalPackageManager.getInstance().isInstalled(entry.packagename)) {
                    Message msg = handler.obtainMessage(RecommendFragment.MSG_EXPAND, groupPosition, 0, aid);
                    handler.sendMessage(msg);
                }
            }
        });
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(entry);
            }
        });
        return row.root;
    }

    // ---- section title

    private View bindTitle(String title, View convertView) {
        return AppRow.title(activity, convertView, title);
    }

    // ---- row of app cells (horizontal strip, guess-you-like, related apps)

    private View bindStrip(String title, List<AppEntityBean> apps, View convertView, boolean withButton) {
        StripHolder holder = convertView == null ? null : (StripHolder) convertView.getTag();
        if (holder == null || holder.withButton != withButton) {
            holder = createStrip(withButton);
        }
        holder.title.setText(title);
        holder.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.cells.removeAllViews();
        for (AppEntityBean app : apps) {
            if (app == null) {
                continue;
            }
            if (!TextUtils.isEmpty(app.aid)) {
                shownAppIds.add(app.aid);
            }
            holder.cells.addView(createCell(app, withButton), new LinearLayout.LayoutParams(dp(76),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return holder.root;
    }

    private StripHolder createStrip(boolean withButton) {
        StripHolder holder = new StripHolder();
        holder.withButton = withButton;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(6), 0, dp(10));
        root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        holder.title = text(15, 0xFF333333);
        holder.title.setPadding(dp(15), dp(6), dp(15), dp(6));
        root.addView(holder.title);
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.setHorizontalScrollBarEnabled(false);
        holder.cells = new LinearLayout(activity);
        holder.cells.setOrientation(LinearLayout.HORIZONTAL);
        holder.cells.setPadding(dp(8), 0, dp(8), 0);
        scroll.addView(holder.cells);
        root.addView(scroll);
        holder.root = root;
        root.setTag(holder);
        return holder;
    }

    private View createCell(AppEntityBean app, boolean withButton) {
        final AppEntry entry = app.getAppEntry();
        entry.curPage = curPage;
        entry.prePage = "default";
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(dp(4), dp(4), dp(4), dp(4));
        ImageView icon = new ImageView(activity);
        IconLoader.loadIcon(activity, icon, entry.icon, entry.gifIcon);
        cell.addView(icon, new LinearLayout.LayoutParams(dp(52), dp(52)));
        TextView name = text(12, 0xFF333333);
        name.setGravity(Gravity.CENTER);
        name.setText(entry.name);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLp.topMargin = dp(4);
        cell.addView(name, nameLp);
        if (withButton) {
            AppStateButton button = new AppStateButton(activity);
            button.setTextSize(12);
            button.setPadding(dp(8), dp(3), dp(8), dp(3));
            LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLp.topMargin = dp(4);
            cell.addView(button, buttonLp);
            button.setAppEntry(entry);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(entry);
            }
        });
        return cell;
    }

    private void openDetails(AppEntry entry) {
        Intent intent = new Intent(activity, AppDetailsActivity.class);
        intent.putExtra("app_entry", entry);
        intent.putExtra("refer_page", curPage);
        activity.startActivity(intent);
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    private static class StripHolder {
        boolean withButton;
        View root;
        TextView title;
        LinearLayout cells;
    }
}
