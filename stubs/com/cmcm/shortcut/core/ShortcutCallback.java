// Stand-in for the home-screen shortcut library: listener told when a shortcut was created.
package com.cmcm.shortcut.core;

/** Gets the shortcut's id, its label and the address it opens. */
public interface ShortcutCallback {
    void onShortcutCreated(String id, String name, String path);
}
