package com.evrovan.androidtool.news;

/** Posted when the news tab is tapped again; the news list scrolls up and reloads. */
public class RefreshChannelNewsEvent {
}
