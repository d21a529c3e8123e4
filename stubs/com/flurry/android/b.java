// Stand-in for a Flurry SDK internal that l hands to FlurryAgent: a hook and its name.
package com.flurry.android;

final class b {
    String a;
    v b;
}
