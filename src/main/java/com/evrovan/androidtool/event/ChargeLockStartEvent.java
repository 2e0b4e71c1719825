package com.evrovan.androidtool.event;

/** Closes the charge lock screen when another lock screen starts. */
public class ChargeLockStartEvent {
}
