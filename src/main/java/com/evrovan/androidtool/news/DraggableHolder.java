package com.evrovan.androidtool.news;

/** A view holder told when a drag picks it up and when it is let go. */
public interface DraggableHolder {

    void onItemSelected();

    void onItemClear();
}
