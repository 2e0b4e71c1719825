package com.evrovan.androidtool.event;

/** Posted when the one-key selection changes. */
public class UnSelectAllEvent {
}
