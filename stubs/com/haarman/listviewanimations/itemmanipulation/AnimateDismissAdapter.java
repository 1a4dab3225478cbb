package com.haarman.listviewanimations.itemmanipulation;

import android.widget.BaseAdapter;

/** Old package name of ListViewAnimations, handing on to the served com.nhaarman 2.6.0 library. */
public class AnimateDismissAdapter extends com.nhaarman.listviewanimations.itemmanipulation.AnimateDismissAdapter {

    public AnimateDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
        super(baseAdapter, callback);
    }
}
