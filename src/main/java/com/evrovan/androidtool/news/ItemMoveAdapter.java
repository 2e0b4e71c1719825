package com.evrovan.androidtool.news;

/** An adapter whose items can be dragged to a new position. */
public interface ItemMoveAdapter {

    void onItemMove(int fromPos, int toPos);
}
