// Stand-in for Play services' ConnectionResult: the type a failed connection would report. The
// stand-in client never fails to connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
