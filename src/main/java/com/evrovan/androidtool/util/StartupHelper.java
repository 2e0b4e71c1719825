package com.evrovan.androidtool.util;

import android.content.Context;

import com.evrovan.androidtool.service.CoreService;

/** Continues start-up after a blocking prompt: starts the app's core service. */
public class StartupHelper {

    public static void start(Context context) {
        if (context != null) {
            CoreService.startService(context.getApplicationContext());
        }
    }
}
