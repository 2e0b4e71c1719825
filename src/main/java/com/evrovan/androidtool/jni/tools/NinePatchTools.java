package com.evrovan.androidtool.jni.tools;

import android.content.Context;

import com.evrovan.androidtool.util.Utils;

/** Compiles a raw nine-patch PNG into the form NinePatchDrawable reads (done in Java here). */
public class NinePatchTools {

    public static boolean compile(String srcPath, String outPath, Context context) {
        return Utils.compile(srcPath, outPath);
    }
}
