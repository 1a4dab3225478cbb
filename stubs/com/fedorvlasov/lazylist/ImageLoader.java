package com.fedorvlasov.lazylist;

/** Stand-in for the lazy-list image loader (not served here): this app only declares fields of it. */
public class ImageLoader {
}
