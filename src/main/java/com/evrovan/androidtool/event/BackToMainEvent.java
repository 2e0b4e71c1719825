package com.evrovan.androidtool.event;

/** Posted when the main screen goes back to its first tab. */
public class BackToMainEvent {
}
