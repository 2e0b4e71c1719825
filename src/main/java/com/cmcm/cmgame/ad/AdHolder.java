/*
 * Holds an ad native object, an express interaction listener and a game activity, and release()
 * drops all three references by setting them to null.
 */
package com.cmcm.cmgame.ad;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.cmcm.cmgame.activity.BaseH5GameActivity;

public class AdHolder {

    private TTVfNative vfNative;
    private TTNtExpressObject.ExpressNtInteractionListener interactionListener;
    private BaseH5GameActivity activity;

    public void release() {
        activity = null;
        interactionListener = null;
        vfNative = null;
    }
}
