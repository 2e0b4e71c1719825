package com.evrovan.androidtool.adimage.model;

import com.evrovan.androidtool.adimage.AdConstants;

/** Common view of a native ad, whatever network delivered it. */
public abstract class AdItem {

    public String title;

    public String summary;

    public abstract String getCoverImage();

    public abstract String getSecondaryImage();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract AdConstants.AdNetwork getAdvertiseSource();

    public abstract AdConstants.AdClickType getNativeAdType();
}
