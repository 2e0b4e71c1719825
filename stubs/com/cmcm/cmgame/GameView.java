// Stand-in for the mini-game SDK: the view that hosts the game list.
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Host frame of the game list; the stand-in SDK has no games to list, so it stays empty. */
public class GameView extends FrameLayout {
    private Activity activity;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Binds the view to the activity that shows it. */
    public void a(Activity activity) {
        this.activity = activity;
    }
}
