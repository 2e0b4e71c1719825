package com.evrovan.androidtool.event;

/** Opens the apk clean page. */
public class ToCleanApkEvent {
}
