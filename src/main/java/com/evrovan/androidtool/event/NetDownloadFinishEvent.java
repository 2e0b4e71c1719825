package com.evrovan.androidtool.event;

/** Posted when a network download finishes. */
public class NetDownloadFinishEvent {
}
