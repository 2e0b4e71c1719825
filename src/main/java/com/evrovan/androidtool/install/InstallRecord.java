/*
 * Holds one pending install: package name, display label and download task id (0 when no task
 * matched).
 */
package com.evrovan.androidtool.install;

public class InstallRecord {
    public String packageName;
    public String label;
    public long taskId;

    public InstallRecord() {

    }

    public InstallRecord(String pkg, String label, long id) {
        this.packageName = pkg;
        this.label = label;
        this.taskId = id;
    }
}
