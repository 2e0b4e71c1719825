package com.evrovan.androidtool.view.HListView.util;

import java.util.Random;

/** Random draws for weighted picks. */
public final class RandomUtil {

    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /**
     * Returns a value from 1 to max inclusive, or 0 when max is not positive.
     */
    public static int getRandom(int max) {
        if (max <= 0) {
            return 0;
        }
        return RANDOM.nextInt(max) + 1;
    }
}
