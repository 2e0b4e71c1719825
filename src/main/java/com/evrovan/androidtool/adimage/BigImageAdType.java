/*
 * Names the big-image ad kinds: one TT kind and two QIDIAN kinds.
 */
package com.evrovan.androidtool.adimage;

public enum BigImageAdType {
    TT_BIG_IMG,
    QIDIAN_BIG_IMG_CLEAN_REPORT,
    QIDIAN_BIG_IMG_INSTALL_REC,

}
