package com.evrovan.androidtool.entity;

/** Progress of a module while it loads. */
public class ProgressEntry {

    public long current;

    public long total;

    public ProgressEntry(long current, long total) {
        this.current = current;
        this.total = total;
    }
}
