// Stand-in for the TT ad SDK: a feed ad the app lays out itself.
package com.bykv.vk.openvk;

/** One placeholder feed ad; it behaves as a {@link TTNtObject}. */
public class TTVfObject extends TTNtObject {
    TTVfObject(VfSlot slot) {
        super(slot);
    }
}
