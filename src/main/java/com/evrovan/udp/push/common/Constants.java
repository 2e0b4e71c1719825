package com.evrovan.udp.push.common;

/** Shared flags of the push SDK. */
public class Constants {
    /** Prints stack traces of handled errors. */
    public static final boolean DEBUG = false;
}
