package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.os.AsyncTask;

import com.evrovan.androidtool.MobileTools;

/** Start-up shortcut work off the main thread: the launcher shortcuts and the game folder shortcut. */
public class ShortcutTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        Context context = MobileTools.getInstance();
        if (context != null) {
            ShortcutManager.refresh();
            ShortcutChecker.check(context);
        }
        return null;
    }
}
