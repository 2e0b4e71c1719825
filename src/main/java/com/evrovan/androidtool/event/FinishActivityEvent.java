package com.evrovan.androidtool.event;

/** Asks the clean report screen to finish and move on. */
public class FinishActivityEvent {
}
