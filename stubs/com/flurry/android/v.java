// Stand-in for a Flurry SDK internal: a hook with its id.
package com.flurry.android;

final class v {
    long a;
}
