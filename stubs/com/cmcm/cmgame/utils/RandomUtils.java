// Stand-in for the mini-game SDK: random numbers for ad draws.
package com.cmcm.cmgame.utils;

import java.util.Random;

/** Draws from one shared generator. */
public final class RandomUtils {
    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /** A number from 0 (inclusive) to bound (exclusive). */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
