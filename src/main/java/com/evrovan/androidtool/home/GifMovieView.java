package com.evrovan.androidtool.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows an animated GIF loaded from a URL. */
public class GifMovieView extends ImageView {

    public GifMovieView(Context context) {
        super(context);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the GIF at url and plays it, decoded at size by size pixels.
     */
    public void loadGif(String url, int size) {
        setVisibility(VISIBLE);
        Glide.with(getContext()).asGif().load(url).override(size, size).into(this);
    }

    public void showGif(String url, int size) {
        loadGif(url, size);
    }
}
