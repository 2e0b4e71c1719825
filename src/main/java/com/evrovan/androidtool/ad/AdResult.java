/*
 * Carries one TT ad; FeedAdHandler sets either vfObject or expressObject.
 */
package com.evrovan.androidtool.ad;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfObject;

public class AdResult {
    public TTVfObject vfObject;
    public TTNtExpressObject expressObject;
}
