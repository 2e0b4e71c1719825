package com.evrovan.androidtool.event;

/** Cancels a pending return to the first tab. */
public class CancelBackToMainEvent {
}
