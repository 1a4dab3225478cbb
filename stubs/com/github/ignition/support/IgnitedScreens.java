package com.github.ignition.support;

import android.content.Context;
import android.util.TypedValue;

/** Stand-in for the ignition library's screen helper (not served by a package registry here). */
public class IgnitedScreens {

    public static int dipToPx(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
