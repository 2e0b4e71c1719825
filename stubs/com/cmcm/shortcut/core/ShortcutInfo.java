// Stand-in for the home-screen shortcut library: what a shortcut shows and opens.
package com.cmcm.shortcut.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/** Id, icon, labels and intent of one shortcut; made with {@link Builder}. */
public class ShortcutInfo {
    private final Context context;
    private final String id;
    private Drawable icon;
    private Intent intent;
    private boolean updateIfExists;
    private CharSequence longLabel;
    private CharSequence shortLabel;

    private ShortcutInfo(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    /** Whether a shortcut with the same id already on the home screen is replaced. */
    public boolean isUpdateIfExists() {
        return updateIfExists;
    }

    public CharSequence getLongLabel() {
        return longLabel;
    }

    public CharSequence getShortLabel() {
        return shortLabel;
    }

    public static class Builder {
        private final ShortcutInfo info;

        public Builder(Context context, String id) {
            info = new ShortcutInfo(context, id);
        }

        public Builder setIcon(Drawable icon) {
            info.icon = icon;
            return this;
        }

        public Builder setIntent(Intent intent) {
            info.intent = intent;
            return this;
        }

        public Builder setUpdateIfExists(boolean updateIfExists) {
            info.updateIfExists = updateIfExists;
            return this;
        }

        public Builder setLongLabel(CharSequence longLabel) {
            info.longLabel = longLabel;
            return this;
        }

        public Builder setShortLabel(CharSequence shortLabel) {
            info.shortLabel = shortLabel;
            return this;
        }

        public ShortcutInfo build() {
            return info;
        }
    }
}
