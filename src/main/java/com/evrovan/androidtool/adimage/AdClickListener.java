package com.evrovan.androidtool.adimage;

import android.graphics.Rect;

/** Receives clicks on big-image ad cards with the click's target and kind. */
public interface AdClickListener {

    void onAdClick(String url, AdActionInfo.AdActionTarget target, AdActionInfo.AdActionKind kind);

    AdConstants.ToolModule getActionType();

    Rect getHitAera();
}
