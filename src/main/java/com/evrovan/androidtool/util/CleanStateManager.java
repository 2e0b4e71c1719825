package com.evrovan.androidtool.util;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/** Pinyin spelling of app names, used to sort and search them. */
public class CleanStateManager {

    private static Transliterator sToLatin;

    /** Lower-case pinyin without tones (Android Q and later); earlier, the lower-cased text itself. */
    public static synchronized String getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (sToLatin == null) {
                    sToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                return sToLatin.transliterate(text).replace(" ", "").toLowerCase(Locale.US);
            } catch (RuntimeException ignored) {
                // no transliteration data
            }
        }
        return text.toLowerCase(Locale.US);
    }
}
