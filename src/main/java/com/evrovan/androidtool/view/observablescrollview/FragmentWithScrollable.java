package com.evrovan.androidtool.view.observablescrollview;

/** A fragment that exposes its scrolling view. */
public interface FragmentWithScrollable {

    Scrollable getScrollable();
}
