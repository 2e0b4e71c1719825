package com.evrovan.androidtool;

/** One message shown on a lock screen: a notice (type 1) or a recommendation (type 2). */
public interface LockItem {

    int getType();

    int getSubType();

    /** Whether the item takes the place of the given one in the list. */
    boolean isSameType(LockItem item);

    String getMsgId();
}
