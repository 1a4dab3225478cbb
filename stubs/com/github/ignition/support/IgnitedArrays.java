package com.github.ignition.support;

import java.util.Arrays;

/** Stand-in for the ignition library's array helper (not served by a package registry here). */
public class IgnitedArrays {

    public static <T> T[] join(T[] head, T[] tail) {
        T[] joined = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, joined, head.length, tail.length);
        return joined;
    }
}
