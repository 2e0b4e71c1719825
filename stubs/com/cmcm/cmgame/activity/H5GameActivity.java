// Stand-in for the mini-game SDK: the screen that hosts an H5 game.
package com.cmcm.cmgame.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.a_2;
import com.cmcm.cmgame.ad.AdCallback;
import com.cmcm.cmgame.ad.GameAdManager;
import com.cmcm.cmgame.gamedata.GameDataRepository;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gameshortcut.management.GameShortcutNotifyHandler;

/**
 * Loads the game's page ({@code <host>/play?game_id=...}) in a WebView. The page asks for ads
 * through the "GameSdk" script interface; GameAdManager loads the reward video, the interstitial
 * and the banner the game's settings ask for, and the banner is shown at once. Once the configured
 * play time has passed, GameShortcutNotifyHandler may offer a home-screen shortcut. On leaving,
 * the host is told the play time and the exit. Also carries the flag the game raises when a
 * running reward video must not pay out (the ad manager reads and clears it when the video closes).
 */
public class H5GameActivity extends BaseH5GameActivity {
    public static final String EXTRA_GAME_ID = "game_id";
    /** The ad type the host is told for the reward video (the SDK's other ads tell their own). */
    public static final int AD_TYPE_REWARD_VIDEO = 1;

    private boolean clearTTRewardFlag;
    private String gameId;
    private WebView webView;
    private GameAdManager adManager;
    private GameShortcutNotifyHandler shortcutHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable shortcutCheck = new Runnable() {
        @Override
        public void run() {
            if (shortcutHandler.shouldShowDialog()) {
                shortcutHandler.showShortcutDialog();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmgame_sdk_activity_h5_game);
        webView = findViewById(R.id.cmgame_sdk_web_view);
        gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        if (GameDataRepository.getGameInfo(gameId) != null) {
            startGame();
        } else {
            a_2.loadGameList(this, new Runnable() {
                @Override
                public void run() {
                    if (GameDataRepository.getGameInfo(gameId) == null) {
                        finish();
                    } else if (!isFinishing()) {
                        startGame();
                    }
                }
            });
        }
    }

    private void startGame() {
        GameInfo game = GameDataRepository.getGameInfo(gameId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "GameSdk");
        webView.loadUrl(a_2.getHost(this) + "/play?game_id=" + gameId);

        adManager = new GameAdManager(this, game, (ViewGroup) findViewById(R.id.cmgame_sdk_banner_container),
                (ViewGroup) findViewById(R.id.cmgame_sdk_interaction_container));
        adManager.loadRewardAd();
        adManager.loadInteractionAd();
        adManager.loadBannerAd();
        adManager.showBannerAd();

        shortcutHandler = new GameShortcutNotifyHandler(this, gameId);
        shortcutHandler.start();
        handler.postDelayed(shortcutCheck, 1000);
    }

    public String getGameId() {
        return gameId;
    }

    @Override
    public void onBackPressed() {
        // An interstitial on screen is closed first.
        if (adManager != null && adManager.isRealInteractionReady()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(shortcutCheck);
        if (shortcutHandler != null) {
            shortcutHandler.dismissDialog();
        }
        if (adManager != null) {
            adManager.release();
        }
        super.onDestroy();
        a_2.dispatchPlayTime(gameId, getPlaySeconds());
        a_2.dispatchExit("{\"gameId\":\"" + gameId + "\",\"playTime\":" + getPlaySeconds() + "}");
    }

    public boolean getClearTTRewardFlag() {
        return clearTTRewardFlag;
    }

    public void setClearTTRewardFlag(boolean clearTTRewardFlag) {
        this.clearTTRewardFlag = clearTTRewardFlag;
    }

    /** What the game's page calls; each call runs on the main thread. */
    public final class Bridge {
        @JavascriptInterface
        public void showRewardAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adManager != null && !adManager.showRewardAd(rewardCallback)) {
                        page("onRewardAd('none')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void showInteractionAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adManager != null) {
                        adManager.showInteractionAd();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showBanner() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adManager != null) {
                        adManager.showBannerAd();
                    }
                }
            });
        }

        @JavascriptInterface
        public void hideBanner() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adManager != null) {
                        adManager.hideBannerAd();
                    }
                }
            });
        }
    }

    private void page(String script) {
        webView.evaluateJavascript(script, null);
    }

    /** Passes the reward video's events to the page and to the host's ad listeners. */
    private final AdCallback rewardCallback = new AdCallback() {
        private String source;

        @Override
        public void setAdSource(String source) {
            this.source = source;
        }

        @Override
        public void onAdShow() {
            a_2.dispatchAdAction(gameId, AD_TYPE_REWARD_VIDEO, 1, source);
            page("onRewardAd('show')");
        }

        @Override
        public void onAdClick() {
            a_2.dispatchAdAction(gameId, AD_TYPE_REWARD_VIDEO, 2, source);
            page("onRewardAd('click')");
        }

        @Override
        public void onVideoEnd() {
            page("onRewardAd('end')");
        }

        @Override
        public void onSkippedVideo() {
            a_2.dispatchAdAction(gameId, AD_TYPE_REWARD_VIDEO, 4, source);
            page("onRewardAd('skip')");
        }

        @Override
        public void onVideoError() {
            page("onRewardAd('error')");
        }

        @Override
        public void onAdClose() {
            a_2.dispatchAdAction(gameId, AD_TYPE_REWARD_VIDEO, 3, source);
            page("onRewardAd('close')");
        }
    };
}
