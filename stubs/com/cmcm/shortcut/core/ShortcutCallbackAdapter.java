// Stand-in for the home-screen shortcut library: a ShortcutCallback that ignores every event.
package com.cmcm.shortcut.core;

/** Subclasses override only the events they need. */
public class ShortcutCallbackAdapter implements ShortcutCallback {
    @Override
    public void onShortcutCreated(String id, String name, String path) {
    }
}
