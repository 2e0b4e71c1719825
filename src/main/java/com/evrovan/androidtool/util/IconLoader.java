package com.evrovan.androidtool.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evrovan.androidtool.R;

/** Loads app icons into image views with Glide; an animated icon, when given, is preferred. */
public class IconLoader {

    /** Loads gifUrl as an animation when it is set, otherwise url. */
    public static void loadIcon(Context context, ImageView view, String url, String gifUrl) {
        if (!canLoad(context, view)) {
            return;
        }
        if (!TextUtils.isEmpty(gifUrl)) {
            Glide.with(context).asGif().load(gifUrl)
                    .placeholder(R.drawable.app_placeholder).error(R.drawable.app_placeholder).into(view);
        } else {
            Glide.with(context).load(url)
                    .placeholder(R.drawable.app_placeholder).error(R.drawable.app_placeholder).into(view);
        }
    }

    /** Loads the icon with rounded corners of radiusDp. */
    public static void loadIcon(Context context, ImageView view, String url, int radiusDp) {
        if (!canLoad(context, view)) {
            return;
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.app_placeholder).error(R.drawable.app_placeholder)
                .transform(new CenterCrop(), new RoundedCornerTransform(context, radiusDp))
                .into(view);
    }

    public static void loadAppIcon(Context context, ImageView view, String url, String gifUrl) {
        loadIcon(context, view, url, gifUrl);
    }

    private static boolean canLoad(Context context, ImageView view) {
        if (context == null || view == null) {
            return false;
        }
        return !(context instanceof Activity) || !Utils.isDestroy((Activity) context);
    }
}
