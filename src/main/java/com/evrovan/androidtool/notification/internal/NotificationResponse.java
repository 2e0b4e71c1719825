package com.evrovan.androidtool.notification.internal;

import com.evrovan.androidtool.model.AppEntry;

import java.io.Serializable;
import java.util.ArrayList;

/** The update-notification answer: apps with updates, the recent app's summary and how to show it. */
public class NotificationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 1 when the server answers for the recently used app. */
    public int recent;
    /** Installed apps that have a newer version. */
    public ArrayList<AppEntry> apps;
    /** The apps shown in the notification. */
    public ArrayList<AppEntry> items;
    /** Number of apps with updates. */
    public int total;

    // the recent app
    public String vc;
    public String pname;
    public String diffsize;
    public String percent;
    public String aid;

    // how the notification is shown, filled in locally
    public String content_type;
    public int updateType;
    public String onclick;
    public int notificationId;
    public int ongoing;
}
