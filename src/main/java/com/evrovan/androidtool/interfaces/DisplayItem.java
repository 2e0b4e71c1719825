package com.evrovan.androidtool.interfaces;

/** One row of the recommend list; the item type picks the row layout. */
public interface DisplayItem {
    int getItemType();
}
