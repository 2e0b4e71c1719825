// Stand-in for the mini-game SDK: the home-screen shortcut offered for a game.
package com.cmcm.cmgame.gameshortcut.bean;

import android.text.TextUtils;

/** Icon address, title, the address the shortcut opens and the shortcut id. */
public class GameShortcutInfo {
    private final String iconUrl;
    private final String title;
    private final String uri;
    private final String shortcutId;

    public GameShortcutInfo(String iconUrl, String title, String uri, String shortcutId) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.uri = uri;
        this.shortcutId = shortcutId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    /** A shortcut needs all four: an icon, a label, an address and an id. */
    public boolean isValid() {
        return !TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(uri)
                && !TextUtils.isEmpty(shortcutId);
    }
}
