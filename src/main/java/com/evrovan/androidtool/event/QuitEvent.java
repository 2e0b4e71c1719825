package com.evrovan.androidtool.event;

/** Asks every open activity to finish. */
public class QuitEvent {
}
