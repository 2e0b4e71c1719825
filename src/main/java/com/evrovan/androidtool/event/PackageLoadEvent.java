package com.evrovan.androidtool.event;

/** Posted when the local app list has been loaded and classified. */
public class PackageLoadEvent {
}
