package com.evrovan.androidtool.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.TopicDetailsActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.activity.OfflineAppListActivity;
import com.evrovan.androidtool.home.SingleAppDetailsActivity;
import com.evrovan.androidtool.home.branch.GiftDetailsActivity;
import com.evrovan.androidtool.home.branch.RankDanmuActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.RankAppEntry;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Job 3: the detail screens, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() throws Exception {
        AppRun.newProcess();
        AppRun.consented();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppRun.idleUntil(() -> false, 300);
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(Activity a) {
        ListView list = a.findViewById(R.id.list_view);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static AppEntry entry(String id, String name) {
        AppEntry e = new AppEntry();
        e.appid = id;
        e.name = name;
        e.packagename = "com.example." + name.toLowerCase().replace(" ", "");
        e.downloadurl = AppRun.server() + "apk/" + e.packagename + ".apk";
        return e;
    }

    @Test
    public void appDetailsLoadTheAppKnownOnlyByItsId() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class);
        intent.putExtra("app_id", 204);
        AppDetailsActivity details = open(AppDetailsActivity.class, intent);
        assertTrue(AppRun.idleUntil(() -> text(details, R.id.details_name).equals("Page Turner"), 8000));
        assertTrue(text(details, R.id.details_info).contains("30.0MB"));
        assertEquals("A calm reader for long books.", text(details, R.id.details_description));
        assertEquals("下载", text(details, R.id.details_download));
        AppRun.shot(AppRun.screen(details), "app_details");
        details.findViewById(R.id.details_download).performClick();
        assertEquals("查看下载", text(details, R.id.details_download));

        intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class);
        intent.putExtra("app_id", "999");
        AppDetailsActivity unknown = open(AppDetailsActivity.class, intent);
        assertTrue(AppRun.idleUntil(() -> text(unknown, R.id.details_status).equals("没有找到这个应用"), 8000));
    }

    @Test
    public void screensShowWhatTheirCallersPassOrTheirUrlReturns() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleAppDetailsActivity.class);
        intent.putExtra("app_entry", entry("202", "Pocket Timer"));
        intent.putExtra("page_url", AppRun.server() + "pages/theme.html");
        SingleAppDetailsActivity single = open(SingleAppDetailsActivity.class, intent);
        assertEquals("Pocket Timer", text(single, R.id.details_name));
        assertEquals(AppRun.server() + "pages/theme.html",
                shadowOf((WebView) single.findViewById(R.id.web_view)).getLastLoadedUrl());

        intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailsActivity.class);
        intent.putExtra("topic_id", 7L);
        TopicDetailsActivity topic = open(TopicDetailsActivity.class, intent);
        assertTrue(AppRun.idleUntil(() -> rows(topic) == 4, 8000));
        assertEquals("Rainy day games", topic.getTitle().toString());

        RankDanmuActivity rank = open(RankDanmuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RankDanmuActivity.class)
                        .putExtra(RankDanmuActivity.BUNDLE_RANK_GROUP, "1"));
        ListView rankList = findList(rank.getWindow().getDecorView());
        assertTrue(AppRun.idleUntil(() -> rankList.getAdapter().getCount() > 3, 8000));
        for (int i = 0; i < rankList.getAdapter().getCount(); i++) {
            Object row = rankList.getAdapter().getItem(i);
            if (row instanceof RankAppEntry && !((RankAppEntry) row).isCardType) {
                assertEquals("the card's group only", "Apps", ((RankAppEntry) row).group_name);
            }
        }

        ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
        apps.add(entry("101", "Block Garden"));
        apps.add(entry("102", "Tile Tumble"));
        OfflineAppListActivity offline = open(OfflineAppListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OfflineAppListActivity.class)
                        .putExtra("data", apps).putExtra("title", "All the games"));
        assertEquals(2, rows(offline));

        WebPushActivity web = open(WebPushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebPushActivity.class)
                        .putExtra("url", AppRun.server() + "pages/garden-season.html"));
        assertEquals(AppRun.server() + "pages/garden-season.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void giftDetailsShowTheGiftAndClaimItsKeys() throws Exception {
        GiftDetailsActivity gift = open(GiftDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftDetailsActivity.class).putExtra("app_pid", "301"));
        assertTrue(AppRun.idleUntil(() -> text(gift, R.id.gift_name).equals(
                "Garden starter pack\n200 seeds and 3 golden shovels"), 8000));
        gift.findViewById(R.id.gift_get_key).performClick();
        assertTrue(AppRun.idleUntil(() -> text(gift, R.id.gift_key).equals("激活码：GIFT-301-1"), 8000));
        AppRun.shot(AppRun.screen(gift), "gift_details");

        GiftDetailsActivity empty = open(GiftDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftDetailsActivity.class).putExtra("app_pid", "302"));
        empty.findViewById(R.id.gift_get_key).performClick();
        AppRun.idleUntil(() -> false, 1500);
        assertEquals("", text(empty, R.id.gift_key));
        assertTrue(empty.findViewById(R.id.gift_get_key).isEnabled());
    }
}
