package com.evrovan.androidtool.service;

import java.util.HashMap;
import java.util.Map;

/** Hands out one fixed job id per job service class for the life of the process. */
public class JobIdHelper {

    private static final int FIRST_JOB_ID = 2001;

    private static JobIdHelper sInstance;

    private final Map<String, Integer> mIds = new HashMap<>();
    private int mNextId = FIRST_JOB_ID;

    public static synchronized JobIdHelper getInstance() {
        if (sInstance == null) {
            sInstance = new JobIdHelper();
        }
        return sInstance;
    }

    public synchronized int getJobId(Class<?> cls) {
        Integer id = mIds.get(cls.getName());
        if (id == null) {
            id = mNextId++;
            mIds.put(cls.getName(), id);
        }
        return id;
    }
}
