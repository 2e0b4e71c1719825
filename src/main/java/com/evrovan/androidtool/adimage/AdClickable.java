/*
 * Contract for a clickable ad area: it receives click details and reports its hit rectangle and
 * module.
 */
package com.evrovan.androidtool.adimage;

import android.graphics.Rect;

public interface AdClickable {

    void onAdClick(String downloadUrl, AdActionInfo.AdActionTarget adStyle, AdActionInfo.AdActionKind adClickAction);

    Rect getHitAera();

    AdDefines.AdModule getActionType();
}
