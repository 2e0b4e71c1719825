// Stand-in for the mini-game SDK: image loader the host app hands to the SDK.
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

/** Loads an image address into a view, showing the placeholder resource meanwhile. */
public interface h_2 {
    void a(Context context, String url, ImageView into, int placeholder);
}
