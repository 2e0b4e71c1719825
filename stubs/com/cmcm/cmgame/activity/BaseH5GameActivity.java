// Stand-in for the mini-game SDK: base of the screens that host an H5 game.
package com.cmcm.cmgame.activity;

import android.app.Activity;

/** Common base of the game screens; the stand-in adds nothing to Activity. */
public class BaseH5GameActivity extends Activity {
}
