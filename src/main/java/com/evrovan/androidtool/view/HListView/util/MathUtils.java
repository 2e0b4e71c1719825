/*
 * Float versions of java.lang.Math calls plus small helpers for distance, clamping, range mapping,
 * interpolation, angle conversion and random numbers. Every method is static and stands alone,
 * except the random helpers. Those share one Random, so a call to setSeed changes what every later
 * randomInt and randomFloat call returns.
 */
package com.evrovan.androidtool.view.HListView.util;

import java.util.Random;

public final class MathUtils {

    /**
     * One generator feeds all four random helpers. After setSeed, the whole mixed sequence of
     * their results repeats for the same seed and the same order of calls.
     */
    private static final Random RANDOM = new Random();

    public static float log(final float pValue) {
        return (float)Math.log(pValue);
    }

    public static float exp(final float pValue) {
        return (float)Math.exp(pValue);
    }

    public static float pow(final float pBase, final float pExponent) {
        return (float)Math.pow(pBase, pExponent);
    }

    /**
     * The distance is computed in float, then widened for Math.sqrt. For example, (0,0) to (3,4)
     * gives dX=3 and dY=4, and sqrt(9+16) is 5.
     */
    public static float distance2D(final float pX1, final float pY1, final float pX2, final float pY2) {
        final float dX = pX2 - pX1;
        final float dY = pY2 - pY1;

        return (float)Math.sqrt((dX * dX) + (dY * dY));
    }

    public static float distance3D(final float pX1, final float pY1, final float pZ1, final float pX2, final float pY2, final float pZ2) {
        final float dX = pX2 - pX1;
        final float dY = pY2 - pY1;
        final float dZ = pZ2 - pZ1;

        return (float)Math.sqrt((dX * dX) + (dY * dY) + (dZ * dZ));
    }

    /**
     * This is distance2D measured from the origin, so hypot2D(3,4) is 5.
     */
    public static float hypot2D(final float pX, final float pY) {
        return (float)Math.sqrt((pX * pX) + (pY * pY));
    }
    public static float hypot3D(final float pX, final float pY, final float pZ) {
        return (float)Math.sqrt((pX * pX) + (pY * pY) + (pZ * pZ));
    }

    /* Trigonometry. */
    public static float acos(final float pValue) {
        return (float)Math.acos(pValue);
    }
    public static float asin(final float pValue) {
        return (float)Math.asin(pValue);
    }

    public static float atan(final float pValue) {
        return (float)Math.atan(pValue);
    }
    public static float atan2(final float pX, final float pY) {
        return (float)Math.atan2(pX, pY);
    }

    public static float tan(final float pValue) {
        return (float)Math.tan(pValue);
    }

    /** @see {@link MathUtils#randomIntInRange(int, int)} */
    public static int randomInt(final int pMax) {
        // nextFloat lies in [0,1), and the cast truncates toward zero. With pMax=10 and a draw of
        // 0.97 the product is 9.7, which becomes 9, so for pMax=10 the results run from 0 to 9.
        return (int) (MathUtils.RANDOM.nextFloat() * pMax);
    }

    /** @see {@link MathUtils#randomInt(int)} */
    public static int randomIntInRange(final int pMin, final int pMax) {
        // An empty or inverted range returns pMin instead of failing: (5,5) gives 5 and (7,3)
        // gives 7.
        if(pMin >= pMax) {
            return pMin;
        } else {
            // For (3,8) the product lies in [0,5), and adding 3 then truncating gives 3 to 7. pMax
            // itself is never returned there.
            return (int) ((MathUtils.RANDOM.nextFloat() * (pMax - pMin)) + pMin);
        }
    }

    /** @see {@link MathUtils#randomFloatInRange(float, float)} */
    public static float randomFloat(final float pMax) {
        // For a positive pMax the result lies in [0,pMax).
        return MathUtils.RANDOM.nextFloat() * pMax;
    }

    /** @see {@link MathUtils#randomFloat(float)} */
    public static float randomFloatInRange(final float pMin, final float pMax) {
        // An empty or inverted range returns pMin, as in randomIntInRange.
        if(pMin >= pMax) {
            return pMin;
        } else {
            // For (2,6) a draw of 0.5 gives 0.5*4+2 = 4.
            return (MathUtils.RANDOM.nextFloat() * (pMax - pMin)) + pMin;
        }
    }

    public static void setSeed(final long pSeed) {
        MathUtils.RANDOM.setSeed(pSeed);
    }

    public static float abs(final float pValue) {
        return (pValue > 0) ? pValue : -pValue;
    }

    public static float clamp(final float pValue, final float pValueMin, final float pValueMax) {
        // The lower bound is tested first: clamp(-1,0,10) is 0, clamp(12,0,10) is 10 and
        // clamp(5,0,10) is 5.
        return (pValue < pValueMin) ? pValueMin : ((pValue > pValueMax) ? pValueMax : pValue);
    }

    public static float mapValue(final float pInitialRangeStartValue, final float pInitialRangeEndValue, final float pFinalRangeEndValue, final float pFinalRangeStartValue, final float pValue) {
        // This is a linear map that sends pInitialRangeStartValue to pFinalRangeEndValue and
        // pInitialRangeEndValue to pFinalRangeStartValue, so the arguments act by position and not
        // by name. mapValue(0,10,100,200,5) gives 100+(200-100)*(5/10) = 150. Equal initial bounds
        // make percent zero, and the float division then yields infinity or NaN.
        final float percent = pInitialRangeEndValue - pInitialRangeStartValue;

        return pFinalRangeEndValue + ((pFinalRangeStartValue - pFinalRangeEndValue) * ((pValue - pInitialRangeStartValue) / percent));
    }

    public static float max(final int pValueA, final int pValueB) {
        return (pValueA > pValueB) ? pValueA : pValueB;
    }

    public static int clampInt(final int pValue, final int pValueA, final int pValueB) {
        // pValueA acts as the lower bound and pValueB as the upper, tested in that order as in
        // clamp.
        return (pValue < pValueA) ? pValueA : ((pValue > pValueB) ? pValueB : pValue);
    }

    public static long clampLong(final long pValue, final long pValueA, final long pValueB) {
        return (pValue < pValueA) ? pValueA : ((pValue > pValueB) ? pValueB : pValue);
    }

    public static float max(final float pValueA, final float pValueB) {
        return (pValueA > pValueB) ? pValueA : pValueB;
    }

    public static float max(final float pValueA, final float pValueB, final float pValueC) {
        if(pValueA > pValueB) {
            if(pValueA > pValueC) {
                return pValueA;
            } else {
                return pValueC;
            }
        } else {
            if(pValueB > pValueC) {
                return pValueB;
            } else {
                return pValueC;
            }
        }
    }

    public static float min(final int pValueA, final int pValueB) {
        return (pValueA < pValueB) ? pValueA : pValueB;
    }

    public static float maxInt(final int pValueA, final int pValueB, final int pValueC) {
        if (pValueA > pValueB) {
            if (pValueA > pValueC) {
                return pValueA;
            } else {
                return pValueC;
            }
        } else {
            if (pValueB > pValueC) {
                return pValueB;
            } else {
                return pValueC;
            }
        }
    }

    public static float min(final float pValueA, final float pValueB) {
        return (pValueA < pValueB) ? pValueA : pValueB;
    }

    public static float min(final float pValueA, final float pValueB, final float pValueC) {
        if(pValueA < pValueB) {
            if(pValueA < pValueC) {
                return pValueA;
            } else {
                return pValueC;
            }
        } else {
            if(pValueB < pValueC) {
                return pValueB;
            } else {
                return pValueC;
            }
        }
    }

    public static float minInt(final int pValueA, final int pValueB, final int pValueC) {
        if (pValueA < pValueB)
            return pValueA >= pValueC ? pValueC : pValueA;
        else
            return pValueB >= pValueC ? pValueC : pValueB;
    }

    public static float square(final float pValue) {
        return pValue * pValue;
    }

    public static float toRadians(final float pDegrees) {
        // The input is scaled by a fixed factor: 180 gives about 3.1415926.
        return pDegrees * 0.017453292F;
    }

    public static float lerp(final float pStart, final float pEnd, final float pAmount) {
        // pAmount 0 gives pStart and 1 gives pEnd, so lerp(10,20,0.25) is 12.5. Amounts outside
        // 0..1 extrapolate.
        return pStart + (pEnd - pStart) * pAmount;
    }

    public static float toDegrees(final float pRadians) {
        // The input is scaled by a fixed factor: about 3.14159 gives about 180.
        return pRadians * 57.295784F;
    }

    public static float inverseLerp(final float pStart, final float pEnd, final float pAmount) {
        // This undoes lerp: inverseLerp(10,20,12.5) is 0.25. Equal pStart and pEnd divide by zero,
        // which gives infinity or NaN.
        return (pAmount - pStart) / (pEnd - pStart);
    }
}
