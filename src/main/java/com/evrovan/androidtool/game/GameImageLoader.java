package com.evrovan.androidtool.game;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.i;
import com.bumptech.glide.request.g;
import com.cmcm.cmgame.h_2;

/**
 * Given to the game SDK during setup in CmGameHelper. The same url is requested twice, once into a
 * target wrapping the view and once into the view itself.
 */
public class GameImageLoader implements h_2 {
    @Override
    public void a(Context context, String url, ImageView into, int placeholder) {
        i glideLoder = c_2.c(context).a(url).a((placeholder)).c(placeholder);
        ((i) glideLoder.a(com.bumptech.glide.load.engine.i.b)).a(new com.bumptech.glide.request.target.c(into));
        g requestOptions = new g();
        requestOptions.a(placeholder);
        c_2.c(context).a(url).a(requestOptions).a(into);

    }

}
