/*
 * Decides whether the game feature is available and builds the configuration object handed to the
 * game SDK at startup.
 */
package com.evrovan.androidtool.game;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.cmcm.cmgame.gamedata.a_2;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.AppConstants;

public class CmGameHelper {

    /**
     * 应用内是否启用新游戏
     */
    public static boolean isCmGameEnabled(){
        // True only on API 21 or later and when ServerConfig.showCmGame returns false for the
        // MobileTools instance.
        return Build.VERSION.SDK_INT >= 21 && !ServerConfig.showCmGame(MobileTools.getInstance());
    }



    /**
     * Fills a gamedata a_2 object with an app id, a game URL built from AppConstants.BASE, two
     * nested ad-id objects (a_2.d and a_2.b_2) and two probabilities read from ServerConfig. It
     * then passes that object and a new GameImageLoader to com.cmcm.cmgame.a_2.a.
     */
    public static void initCmGameSdk2(Application application) {
        a_2 gameConfig = new a_2();
        gameConfig.a("YOUR_CMGAME_APP_ID");
        gameConfig.b(AppConstants.BASE + "game");
        a_2.d adConfig = new a_2.d();
        adConfig.a("YOUR_TOUTIAO_REWARD_AD_ID");
        adConfig.e("YOUR_TOUTIAO_EXPRESS_INTER_AD_ID");
        gameConfig.a(adConfig);
        a_2.b_2 dtConfig = new a_2.b_2();
        dtConfig.a("YOUR_GAME_BANNER_ID");
        dtConfig.b("YOUR_GAME_REWARD_AD_ID");
        dtConfig.c("YOUR_GAME_EXPRESS_INTER_AD_ID");
        dtConfig.f("YOUR_GAME_SPLASH_AD_ID");
        gameConfig.a(dtConfig);
        Log.d("GameManager", "initCmGameSdk() called with: setRewardAdProbability = [" + ServerConfig.getCmGameRewardadprob(application) + "]");
        gameConfig.a(ServerConfig.getCmGameRewardadprob(application));
        Log.d("GameManager", "initCmGameSdk() called with: setExpressInterAdProbability = [" + ServerConfig.getCmGameExpressinteradproba(application) + "]");
        gameConfig.c(ServerConfig.getCmGameExpressinteradproba(application));
        com.cmcm.cmgame.a_2.a(application, gameConfig, new GameImageLoader());
    }
}
