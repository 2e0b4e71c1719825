// Stand-in for the device identifier (OAID) library: loading its native part; succeeds at once.
package com.bun.miitmdid.core;

import android.content.Context;

/** Loads the library; the stand-in has nothing to load. */
public final class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
