package com.evrovan.androidtool.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.ChargeLockPresenter;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.lockscreen.CommonLockScreenActivity;
import com.evrovan.androidtool.news.entertain.EntertainDetailsActivity;
import com.evrovan.androidtool.news.entity.ChannelEntity;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.mobiletool.appserver.AppServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * News: the channel list merged on the main screen and arranged on the channel screen, the
 * discovery feed with its pages, ads, pull to refresh and restart, hot spots and articles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class NewsTest {

    private Application app;
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(RefreshNewsEvent event) {
        events.add(event);
    }

    public void onEvent(RefreshChannelNewsEvent event) {
        events.add(event);
    }

    private static String names(List<ChannelEntity> channels) {
        StringBuilder b = new StringBuilder();
        for (ChannelEntity c : channels) {
            b.append(b.length() == 0 ? "" : ",").append(c.getName());
        }
        return b.toString();
    }

    @Test
    public void channelsMergeOnTheMainScreenAndMoveOnTheChannelScreen() throws Exception {
        // Saved earlier: a channel the server renamed and one it dropped.
        ChannelStore.saveChannels(app, Arrays.asList(new ChannelEntity("2", "Old games"),
                new ChannelEntity("9", "Gone")));
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent())
                .setup().get();
        assertTrue(AppRun.idleUntil(() -> "Games".equals(names(ChannelStore.loadChannels(app))), 5000));

        // The main screen's tab 3, tapped again, asks the feed to refresh.
        View tab3 = main.getWindow().getDecorView().findViewWithTag("tabbar:3");
        if (tab3 != null) {
            tab3.performClick();
            AppRun.idleUntil(() -> false, 600);
            tab3.performClick();
            assertTrue(AppRun.idleUntil(() -> events.stream().anyMatch(e -> e instanceof RefreshChannelNewsEvent), 2000));
        }

        // The feed (no place in this version: hosted plainly) with its first page.
        DiscoveryFragment feed = feed(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertTrue(AppRun.idleUntil(() -> ((DiscoveryAdapter) ((RecyclerView) feed.getView()
                .findViewById(R.id.recycler_view)).getAdapter()).getDataCount() > 0, 5000));

        // The channel screen has no place in the program: started by its intent.
        org.robolectric.android.controller.ActivityController<NewsChannelActivity> c =
                Robolectric.buildActivity(NewsChannelActivity.class, new Intent()).setup();
        RecyclerView grid = c.get().findViewById(R.id.recy);
        // my header, Games, more header, Top, Tech, Reading, Travel
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() == 7, 5000));
        assertEquals("Top", text(grid, 3));

        // A tap on a more channel moves it to mine, and it is saved at once.
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv).performClick();
        AppRun.idleUntil(() -> false, 800);
        assertEquals("Games,Top", names(ChannelStore.loadChannels(app)));
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv).performClick();
        AppRun.idleUntil(() -> false, 800);
        assertEquals("Games,Top,Tech", names(ChannelStore.loadChannels(app)));

        // Edit mode: a tap on one of mine moves it to more.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_btn_edit).performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv).performClick();
        AppRun.idleUntil(() -> false, 800);
        assertEquals("Games,Tech", names(ChannelStore.loadChannels(app)));
        assertEquals("Top", text(grid, 4));

        // A drag of Games onto Tech, as the touch helper reports it.
        new DiscoveryTouchCallback().onMove(grid, grid.findViewHolderForAdapterPosition(1),
                grid.findViewHolderForAdapterPosition(2));
        AppRun.idleUntil(() -> false, 300);
        assertEquals("Tech,Games", names(ChannelStore.loadChannels(app)));

        // Leaving saves and tells the feed the channels changed: the feed reloads.
        events.clear();
        int sent = AppServer.received("discovery").size();
        c.pause().stop().destroy();
        assertEquals("Tech,Games", names(ChannelStore.loadChannels(app)));
        assertEquals(1, events.size());
        assertTrue(((RefreshNewsEvent) events.get(0)).changed);
        assertTrue(AppRun.idleUntil(() -> AppServer.received("discovery").size() > sent, 5000));

        // Left before its channels arrive, the channel screen keeps the saved ones.
        Robolectric.buildActivity(NewsChannelActivity.class, new Intent()).setup().pause().stop().destroy();
        assertEquals("Tech,Games", names(ChannelStore.loadChannels(app)));
    }

    @Test
    public void aMoreChannelTappedWhileTheLastOneFliesMovesToo() throws Exception {
        ChannelStore.saveChannels(app, Arrays.asList(new ChannelEntity("2", "Games")));
        RecyclerView grid = Robolectric.buildActivity(NewsChannelActivity.class, new Intent()).setup().get()
                .findViewById(R.id.recy);
        // my header, Games, more header, Top, Tech, Reading, Travel
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() == 7, 5000));
        grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.tv).performClick();
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv).performClick();
        AppRun.idleUntil(() -> false, 800);
        assertEquals("Games,Top,Travel", names(ChannelStore.loadChannels(app)));
    }

    private static String text(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv))
                .getText().toString();
    }


    private DiscoveryFragment feed(FragmentActivity host) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        RecyclerView.Adapter<?> a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            types.add(a.getItemViewType(i));
        }
        return types;
    }

    private static long count(List<Integer> types, int type) {
        return types.stream().filter(t -> t == type).count();
    }

    private static int requests(String start) {
        int n = 0;
        for (java.util.Map<String, String> q : AppServer.received("discovery")) {
            if (start.equals(q.get("start"))) n++;
        }
        return n;
    }

    @Test
    public void discoveryFeedPagesAdsPullAndRestart() throws Exception {
        AppRun.systemInstalls(AppRun.packageInfo("com.example.quickscan", 1));
        // The splash's part: the ad slots' config.
        AdConfigManager.getInstance().refreshConfig();
        assertTrue(AppRun.idleUntil(() -> AdConfigManager.getInstance().getAdConfig("discovery_second") != null, 5000));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoveryFragment fragment = feed(host);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        DiscoveryAdapter adapter = (DiscoveryAdapter) list.getAdapter();
        // Page one: 8 articles less the installed app's, and two ad cards.
        AppRun.idleUntil(() -> adapter.getDataCount() == 9, 5000);
        assertEquals(types(list) + " " + AppServer.received("discovery"), 9, adapter.getDataCount());
        List<Integer> types = types(list);
        assertEquals(1, count(types, DiscoveryAdapter.TYPE_TT_AD));
        assertEquals(1, count(types, DiscoveryAdapter.TYPE_GDT_AD));
        assertTrue(count(types, DiscoveryAdapter.TYPE_DESC) > 0);
        assertTrue(count(types, DiscoveryAdapter.TYPE_PHOTOS) > 0);
        assertTrue(count(types, DiscoveryAdapter.TYPE_VIDEO) > 0);
        assertTrue(count(types, DiscoveryAdapter.TYPE_HOT_DESC) > 0);
        assertEquals(DiscoveryAdapter.TYPE_FOOTER, (int) types.get(types.size() - 1));
        // The first layout, before the first page came, asked for no second copy of it.
        assertEquals(1, requests("0"));

        // The bottom: page two (2 articles, two more ads).
        scrollToEnd(list);
        assertTrue(AppRun.idleUntil(() -> adapter.getDataCount() == 13, 5000));
        // The bottom again: the feed has ended and starts from the top once more.
        int fromTop = requests("0");
        scrollToEnd(list);
        assertTrue(AppRun.idleUntil(() -> requests("0") > fromTop, 5000));
        assertTrue(AppRun.idleUntil(() -> adapter.getDataCount() > 0 && adapter.getDataCount() < 13, 5000));

        // Pull to refresh: the next page comes on top with its message.
        int before = adapter.getDataCount();
        View frame = fragment.getView().findViewById(R.id.interception_layout);
        list.scrollToPosition(0);
        AppRun.idleUntil(() -> false, 300);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 40) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        TextView message = fragment.getView().findViewById(R.id.message);
        assertTrue(AppRun.idleUntil(() -> adapter.getDataCount() > before, 5000));
        assertEquals(app.getString(R.string.discovery_pull_success, 2), message.getText().toString());

        // The tab's refresh event: the list goes to the top and loads anew.
        int sent = AppServer.received("discovery").size();
        AppRun.idleUntil(() -> false, 1500);
        EventBus.getDefault().post(new RefreshChannelNewsEvent());
        assertTrue(AppRun.idleUntil(() -> AppServer.received("discovery").size() > sent, 5000));
    }

    @Test
    public void feedLeftBeforeItsRefreshArrives() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoveryFragment fragment = feed(host);
        DiscoveryAdapter adapter = (DiscoveryAdapter) ((RecyclerView) fragment.getView()
                .findViewById(R.id.recycler_view)).getAdapter();
        assertTrue(AppRun.idleUntil(() -> adapter.getDataCount() > 0, 5000));
        AppRun.idleUntil(() -> false, 1500);
        int sent = AppServer.received("discovery").size();
        EventBus.getDefault().post(new RefreshChannelNewsEvent());
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(AppRun.idleUntil(() -> AppServer.received("discovery").size() > sent, 5000));
        // The answer reaches a feed that has left its screen, and is dropped.
        AppRun.idleUntil(() -> false, 1000);
    }

    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.idleUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 3000);
    }

    @Test
    public void hotSpotsAndArticlesOpenFromTheFeed() throws Exception {
        AppRun.systemInstalls(AppRun.packageInfo("com.example.quickscan", 1));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoveryFragment fragment = feed(host);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        assertTrue(AppRun.idleUntil(() -> list.getChildCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null, 5000));
        // The first article (a description of Block Garden in "Puzzle week").
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.group_name).performClick();
        Intent spots = shadowOf(host).getNextStartedActivity();
        assertEquals(HotSpotsListActivity.class.getName(), spots.getComponent().getClassName());
        first.findViewById(R.id.layout_header).performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(EntertainDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(AppServer.baseUrl() + "article/1.html", article.getStringExtra("page_url"));

        // Hot spots: the header, then the articles of apps not installed (Quick Scan is).
        HotSpotsListActivity hot = Robolectric.buildActivity(HotSpotsListActivity.class, spots).setup().get();
        RecyclerView rows = hot.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 4 && rows.getChildCount() == 4, 5000);
        assertEquals(types(rows) + " " + rows.getChildCount(), 4, rows.getAdapter().getItemCount());
        assertEquals("Puzzle week", ((TextView) rows.getChildAt(0).findViewById(R.id.cate_name)).getText().toString());
        assertEquals("Ten minutes of blocks a day",
                ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.desc)).getText().toString());
        assertEquals(DiscoveryAdapter.TYPE_HOT_PHOTOS, rows.getAdapter().getItemViewType(2));

        // The article page, from the feed and from a lock screen.
        EntertainDetailsActivity page = Robolectric.buildActivity(EntertainDetailsActivity.class, article).setup().get();
        assertEquals(AppServer.baseUrl() + "article/1.html", loaded(page));
        // The lock screen's recommendation page (as screen off opens it), its own recommendation
        // first (the server's ad order); the apps' recommendations were picked this week.
        AdConfigManager.getInstance().refreshConfig();
        assertTrue(AppRun.idleUntil(() -> "2".equals(AdConfigManager.getInstance().getAdConfig("report_lock").priority[0]), 15000));
        for (String id : new String[]{"lr1", "lr2", "lr3"}) {
            ChargeLockPresenter.RecStore.saveUpdateTime(id, System.currentTimeMillis());
        }
        android.app.Activity lock = Robolectric.buildActivity(CommonLockScreenActivity.class, new Intent()
                .putExtra(CommonLockScreenActivity.EXTRA_TYPE, CommonLockScreenActivity.TYPE_LOCK_REC)).setup().get();
        RecyclerView cards = lock.findViewById(R.id.common_lock_msg_panel);
        assertTrue(AppRun.idleUntil(() -> cards.getChildCount() == 1, 10000));
        cards.getChildAt(0).performClick();
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(EntertainDetailsActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(AppServer.baseUrl() + "article/10.html",
                loaded(Robolectric.buildActivity(EntertainDetailsActivity.class, unlock).setup().get()));
        assertTrue("the server has the page", new String(new java.net.URL(AppServer.baseUrl() + "article/10.html")
                .openStream().readAllBytes(), "UTF-8").contains("The morning digest"));
    }

    private static String loaded(EntertainDetailsActivity page) {
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
