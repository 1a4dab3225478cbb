package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.BaseAdapter;

/** Old package name of ListViewAnimations, handing on to the served com.nhaarman 2.6.0 library. */
public class SwingBottomInAnimationAdapter
        extends com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }
}
