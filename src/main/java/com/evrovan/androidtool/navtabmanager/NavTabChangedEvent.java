package com.evrovan.androidtool.navtabmanager;

/** Posted when the navigation tab icons, colours or mode have changed and the bar should redraw. */
public class NavTabChangedEvent {
}
