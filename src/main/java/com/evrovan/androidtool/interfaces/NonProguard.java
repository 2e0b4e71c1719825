package com.evrovan.androidtool.interfaces;

/** Marker for classes whose names and fields must survive shrinking (Gson models, JS bridges). */
public interface NonProguard {
}
