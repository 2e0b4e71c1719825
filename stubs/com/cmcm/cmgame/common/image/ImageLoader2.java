// Stand-in for the mini-game SDK: loads an image address into a view.
package com.cmcm.cmgame.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cmcm.cmgame.h_2;

/** Uses the host's image loader handed over at setup, or Glide before setup. */
public final class ImageLoader2 {
    private ImageLoader2() {
    }

    public static void loadImage(Context context, String url, ImageView into) {
        if (context == null || into == null) {
            return;
        }
        h_2 loader = com.cmcm.cmgame.a_2.getImageLoader();
        if (loader != null) {
            loader.a(context, url, into, 0);
        } else {
            Glide.with(context).load(url).into(into);
        }
    }
}
