package com.evrovan.androidtool.clean;

import android.view.View;

/** The header at the top of the clean report list. */
public interface ReportHeaderView {

    /**
     * @param type 0 after cache cleaning, 1 after deleting installation packages
     * @param cleanedSize bytes cleaned
     * @param processSize memory freed by ending background apps, in bytes
     */
    void setData(int type, long cleanedSize, long processSize);

    /** Shows the device-admin entry with the given click action, unless admin rights are already active. */
    void setAdminEntry(boolean activated, View.OnClickListener listener);
}
