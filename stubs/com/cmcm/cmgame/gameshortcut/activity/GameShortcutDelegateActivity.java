// Stand-in for the mini-game SDK: the screen a game shortcut or a cfgame:// link starts; it plays the game.
package com.cmcm.cmgame.gameshortcut.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.cmgame.a_2;
import com.cmcm.cmgame.gameshortcut.bean.GameShortcutInfo;
import com.cmcm.cmgame.router.TargetRouter;

/**
 * Reads the address from its intent's data ({@code cfgame://game?game_id=...}, as the shortcut
 * and the manifest's cfgame link give it), plays that game and closes; any other address is
 * opened by whatever screen handles it.
 */
public class GameShortcutDelegateActivity extends Activity {

    public static Intent createIntent(Context context, GameShortcutInfo info) {
        Intent intent = new Intent(context, GameShortcutDelegateActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(info.getUri()));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null && "cfgame".equals(uri.getScheme()) && "game".equals(uri.getHost())
                && !TextUtils.isEmpty(uri.getQueryParameter("game_id"))) {
            a_2.playGame(getApplicationContext(), uri.getQueryParameter("game_id"));
        } else if (uri != null) {
            TargetRouter.open(this, uri.toString());
        }
        finish();
    }
}
