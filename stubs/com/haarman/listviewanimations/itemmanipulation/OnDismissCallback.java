package com.haarman.listviewanimations.itemmanipulation;

/** Old package name of ListViewAnimations, handing on to the served com.nhaarman 2.6.0 library. */
public interface OnDismissCallback extends com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback {
}
