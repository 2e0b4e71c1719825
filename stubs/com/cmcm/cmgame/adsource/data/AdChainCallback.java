// Stand-in for the mini-game SDK: callback of a whole ad chain.
package com.cmcm.cmgame.adsource.data;

/** Told when every source of the chain failed to give an ad. */
public interface AdChainCallback {
    void onChainFailed();
}
