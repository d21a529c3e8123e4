// Stand-in for a Flurry SDK internal: an ad event of a kind and its id, as m and w make it.
package com.flurry.android;

final class f {
    final byte a;
    final long b;

    f(byte a, long b) {
        this.a = a;
        this.b = b;
    }
}
