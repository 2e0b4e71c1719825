package com.evrovan.androidtool.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

/**
 * PackageIntentService's work on Android O and later, where a background app may not start a
 * service: the same intent is queued as a job.
 */
public class PackageJobIntentService extends JobIntentService {

    private static final int JOB_ID = 1101;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PackageJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PackageIntentService.handlePackage(this, intent);
    }
}
