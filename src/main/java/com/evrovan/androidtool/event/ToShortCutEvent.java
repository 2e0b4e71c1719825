package com.evrovan.androidtool.event;

/** Asks the main screen to schedule the shortcut creation. */
public class ToShortCutEvent {
}
