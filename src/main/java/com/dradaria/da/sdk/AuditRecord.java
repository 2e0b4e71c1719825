package com.dradaria.da.sdk;

/** How often one event was tracked, from the audit table. */
public class AuditRecord {

    public final String eventName;
    public final int count;

    public AuditRecord(String eventName, int count) {
        this.eventName = eventName;
        this.count = count;
    }
}
