// Stand-in for the platform's android.net.http.HttpsConnection, which API 35 no longer has: only
// the socket factory field that SecureWebViewController sets by reflection.
package android.net.http;

import javax.net.ssl.SSLSocketFactory;

public final class HttpsConnection {

    private static SSLSocketFactory mSslSocketFactory;
}
