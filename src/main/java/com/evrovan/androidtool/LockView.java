package com.evrovan.androidtool;

import java.util.Collection;

/** The charge lock screen as its presenter drives it. */
public interface LockView {

    Collection<LockItem> getBeans();

    void addBean(LockItem item);

    void setCurrentTime(String time);

    void setCurrentDate(String date);

    /** level in percent, remainMinutes until full (0 unknown), status a BatteryManager status. */
    void setChargeProgress(int level, int remainMinutes, int status);

    /** Closes the lock screen. */
    void quit();
}
