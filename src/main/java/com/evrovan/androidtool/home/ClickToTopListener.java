package com.evrovan.androidtool.home;

/** A list page that scrolls back to its top when its tab is tapped again. */
public interface ClickToTopListener {

    void clickToTop();
}
