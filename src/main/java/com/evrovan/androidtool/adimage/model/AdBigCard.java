/*
 * AdItem subclass that serves its data from its own public fields. The cover image comes from
 * primaryImage, the description from the inherited summary, and the source and click type are
 * returned as the enum fields.
 */
package com.evrovan.androidtool.adimage.model;

import com.evrovan.androidtool.adimage.AdConstants;
import com.evrovan.androidtool.interfaces.NonProguard;

public class AdBigCard extends AdItem implements NonProguard {

    public AdConstants.AdNetwork adSource;
    public String secondaryImage;
    /**
     * Returned by getCoverImage(); both images are returned unchanged.
     */
    public String primaryImage;
    public AdAppInfo appInfo;
    public AdConstants.AdClickType nativeAdType;

    @Override
    public String getCoverImage() {
        return primaryImage;
    }

    @Override
    public String getSecondaryImage() {
        return secondaryImage;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return summary;
    }

    @Override
    public AdConstants.AdNetwork getAdvertiseSource() {
        return adSource;
    }

    @Override
    public AdConstants.AdClickType getNativeAdType() {
        return nativeAdType;
    }

}
