// Stand-in for the mini-game SDK: the screen a game shortcut starts; it opens the game's address.
package com.cmcm.cmgame.gameshortcut.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cmgame.gameshortcut.bean.GameShortcutInfo;
import com.cmcm.cmgame.router.TargetRouter;

/** Opens the address carried in its intent and closes at once. */
public class GameShortcutDelegateActivity extends Activity {
    private static final String EXTRA_URI = "extra_uri";

    public static Intent createIntent(Context context, GameShortcutInfo info) {
        Intent intent = new Intent(context, GameShortcutDelegateActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_URI, info.getUri());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TargetRouter.open(this, getIntent().getStringExtra(EXTRA_URI));
        finish();
    }
}
