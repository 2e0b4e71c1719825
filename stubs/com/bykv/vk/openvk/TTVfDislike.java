// Stand-in for the TT ad SDK: the SDK's own dislike flow for an ad.
package com.bykv.vk.openvk;

/** Dislike flow of an ad; results arrive through {@link DislikeInteractionCallback}. */
public interface TTVfDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
