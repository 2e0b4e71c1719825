package com.evrovan.androidtool.serverconfig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.model.BannerItem;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The server config as stored and read back: the values the main screen and splash rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Test
    public void savedConfigReadsBackUnderItsServerKeys() {
        Context context = RuntimeEnvironment.getApplication();
        ServerConfig2 config = new Gson().fromJson("{\"managepage_num\":7,\"game_Baoqu_Name\":\"Play\","
                + "\"lock_tool_count\":4,\"installfinish_rec_redpacket\":\"http://img/r.png\"}", ServerConfig2.class);
        ServerConfig.saveConfig(context, config);
        assertEquals(7, ServerConfig.getManagerLimit(context));
        assertEquals("Play", ServerConfig.getCmgameTabName(context));
        assertEquals(4, ServerConfig.getLockToolMaxTimes(context));
        assertEquals("http://img/r.png", ServerConfig.getConfigRedPacketImageUrl(context));
    }

    @Test
    public void splashInfoReadsBackWhatWasSaved() {
        Context context = RuntimeEnvironment.getApplication();
        BannerItem item = new Gson().fromJson("{\"id\":3,\"s\":1,\"url\":\"http://img/a.png\","
                + "\"long_img\":\"http://img/b.png\",\"type\":5,\"show_t\":3}", BannerItem.class);
        ServerConfig.saveSplashInfo(context, ServerConfig.TYPE_SPLASH_IMAGE, item);
        BannerItem read = ServerConfig.getSplashInfo(context, ServerConfig.TYPE_SPLASH_IMAGE);
        assertEquals(1, read.status);
        assertEquals("http://img/a.png", read.url);
        assertEquals("http://img/b.png", read.longImage);
        assertEquals(3, read.showTime);
    }

    @Test
    public void homeTabsKeepOnlySupportedOnesElseTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        ServerConfig.saveConfig(context, new Gson().fromJson("{\"home_tabs\":\"gift,unknown,rank\"}", ServerConfig2.class));
        assertEquals(Arrays.asList("gift", "rank"), ServerConfig.getHomeTabs(context));
        ServerConfig.saveConfig(context, new Gson().fromJson("{\"home_tabs\":\"unknown\"}", ServerConfig2.class));
        assertEquals("recommend", ServerConfig.getHomeTabs(context).get(0));
    }
}
