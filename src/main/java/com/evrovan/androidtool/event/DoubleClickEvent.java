package com.evrovan.androidtool.event;

/** Posted on a double tap of the selected nav tab. */
public class DoubleClickEvent {
}
