package com.evrovan.androidtool.downloads;

/**
 * Whole-number download percentages, 0 to 100.
 */
public class ProgressUtils {

    public static int getPercent(long total, long current) {
        if (total <= 0 || current <= 0) {
            return 0;
        }
        if (current >= total) {
            return 100;
        }
        return (int) (current * 100 / total);
    }

    public static int getPercentInt(int total, int current) {
        return getPercent((long) total, (long) current);
    }
}
