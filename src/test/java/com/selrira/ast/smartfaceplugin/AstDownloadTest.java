/*
 * Tests hardened downloads against a local HTTPS server whose one handler answers every path with
 * "file " followed by that path. startServer runs before each test and stopServer after it, so
 * each test gets its own server on a fresh port. The test builds its URLs from that port. It
 * expects the https ones to download, and expects a plain-http URL and a URL with no scheme to
 * give null together with a listener event.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstDownloadTest {

    private HttpsServer server;

    /** An HTTPS server on this machine, on a free port, with the certificate of trusted_certs.pem. */
    @Before
    public void startServer() throws Exception {
        ShadowSelriraAstSdk.events.clear();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The key store is opened by a path relative to the working directory, so the tests must
        // run from a directory where ../src/test/data resolves.
        keys.load(new FileInputStream("../src/test/data/localhost.p12"), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source leave the JDK defaults; only the server's
        // key is needed.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which the test reads back through getAddress; a
        // backlog of 0 means the system default.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            byte[] body = ("file " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsFromThePinnedServerAndRefusesUrlsOffTheWhitelist() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();
        String base = "://localhost:" + server.getAddress().getPort();

        assertEquals("file /a.txt", read(sdk.getHardenedDownload__N("https" + base + "/a.txt")));
        assertEquals("file /b/c.txt", read(sdk.getHardenedDownload__N("https" + base + "/b/c.txt")));
        assertNull(sdk.getHardenedDownload__N("http" + base + "/a.txt"));
        await("onUrlBlocked http" + base + "/a.txt WHITE_LIST_ERROR");
        assertNull(sdk.getHardenedDownload__N("localhost/a.txt"));
        await("onReport VIRTUALDEVICE " + SdkError.PARAM_URL_IS_NULL.code);
    }

    private static String read(Object stream) {
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token; an empty body would make next throw.
        return new Scanner((InputStream) stream, "UTF-8").useDelimiter("\\A").next();
    }
}
