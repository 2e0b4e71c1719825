/*
 * Supplies the image loader that CmGameHelper hands to the game SDK, fetching each url into the
 * target ImageView with Glide.
 */
package com.evrovan.androidtool.game;

import android.content.Context;
import android.widget.ImageView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.cmcm.cmgame.h_2;

public class GameImageLoader implements h_2 {
    @Override
    public void a(Context context, String url, ImageView into, int placeholder) {
        // The placeholder resource is shown both while this request loads and if it fails; disk
        // caching is switched off for it.
        RequestBuilder<Drawable> glideLoder = Glide.with(context).load(url).placeholder((placeholder)).error(placeholder);
        glideLoder.diskCacheStrategy(DiskCacheStrategy.NONE).into(new DrawableImageViewTarget(into));
        // A second request for the same url goes into the same view, this one with default caching
        // and only a loading placeholder.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(placeholder);
        Glide.with(context).load(url).apply(requestOptions).into(into);

    }

}
