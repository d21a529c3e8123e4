// Stand-in for the Flurry SDK's log: hands on to android.util.Log.
package com.flurry.android;

import android.util.Log;

final class ah {
    static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
