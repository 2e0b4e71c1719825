package com.evrovan.androidtool.event;

/** Shows the download bubble for an app (icon url and name). */
public class TargetDownloadBubbleEvent {
    public String icon;
    public String name;

    public TargetDownloadBubbleEvent(String icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
