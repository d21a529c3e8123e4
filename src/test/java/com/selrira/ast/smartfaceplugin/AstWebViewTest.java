/*
 * Checks WebView hardening. hardenWebView__N swaps a view on the activity's current page for a new
 * one in the same place. The new view's WebViewClient loads whitelisted URLs, blocks others and
 * shows the configured error page. It lets an SSL error through only for the pinned certificate.
 * The tests reach that client through Robolectric's WebView shadow and read from the shadow what
 * each view last loaded.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.SelriraAstSdkTest.activity;
import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstWebViewTest {

    @Before
    public void clearEvents() {
        ShadowSelriraAstSdk.events.clear();
    }

    /** Hardens a WebView shown on the page at the given URL; returns what the page shows in its place. */
    static WebView hardened(SelriraAstSdk sdk, String url) {
        // The URL is loaded first because hardening depends on it; as the second test shows, a
        // view whose URL has no scheme is left in place.
        WebView given = new WebView(activity);
        given.loadUrl(url);
        ViewGroup.LayoutParams params = new AbsoluteLayout.LayoutParams(300, 200, 10, 20);
        activity.currentPage.addView(given, params);
        // A view after the given one keeps it from being the last child, so the index check below
        // proves that the replacement takes its slot rather than being appended.
        activity.currentPage.addView(new View(activity));
        int index = activity.currentPage.indexOfChild(given);

        sdk.hardenWebView__N(given, "app");
        WebView shown = (WebView) activity.currentPage.getChildAt(index);
        assertNotSame(given, shown);
        assertNull(given.getParent());
        assertSame(params, shown.getLayoutParams());
        return shown;
    }

    @Test
    public void hardenedWebViewLoadsAllowedUrlsBlocksOthersAndShowsTheErrorPage() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();
        WebView view = hardened(sdk, "https://example.org/");
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertEquals("https://example.org/", shadowOf(view).getLastLoadedUrl());

        // An allowed link is loaded by the client into the view, which changes the last loaded
        // URL.
        client.shouldOverrideUrlLoading(view, "https://example.org/news");
        assertEquals("https://example.org/news", shadowOf(view).getLastLoadedUrl());
        // The http link is not loaded, so the last URL stays the same, and the refusal shows up
        // only as an onUrlBlocked event.
        client.shouldOverrideUrlLoading(view, "http://example.org/plain");
        assertEquals("https://example.org/news", shadowOf(view).getLastLoadedUrl());
        await("onUrlBlocked http://example.org/plain WHITE_LIST_ERROR");

        // ERROR_HOST_LOOKUP is -2 in WebViewClient, and the recorded event carries that code.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no such host", "https://example.org/gone");
        await("onReceivedError 7 -2 no such host https://example.org/gone");
        // the app's configured error page
        assertEquals("http://www.google.de", shadowOf(view).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anUnopenedViewStaysAndASecondHardenReusesTheShownView() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();
        WebView unopened = new WebView(activity);
        unopened.loadUrl("bjk.com.tr");
        // This view's URL has no scheme, and hardening leaves it attached where it was.
        activity.currentPage.addView(unopened);
        sdk.hardenWebView__N(unopened, "HaberBJK");
        assertSame(activity.currentPage, unopened.getParent());

        WebView given = new WebView(activity);
        given.loadUrl("https://www.bjk.com.tr/haberler");
        activity.currentPage.addView(given);
        sdk.hardenWebView__N(given, "HaberBJK");
        // given was added last, so its replacement sits at the last index.
        WebView shown = (WebView) activity.currentPage.getChildAt(activity.currentPage.getChildCount() - 1);
        given.loadUrl("https://www.bjk.com.tr/maclar");
        // Hardening the now-detached given view again reuses the shown view, loads the new URL
        // into it and adds no child.
        sdk.hardenWebView__N(given, "HaberBJK");
        assertSame(shown, activity.currentPage.getChildAt(activity.currentPage.getChildCount() - 1));
        assertEquals("https://www.bjk.com.tr/maclar", shadowOf(shown).getLastLoadedUrl());

        // With n children here, adding second makes n + 1; hardening removes second and moves
        // shown from the end to index 0, which leaves n.
        int children = activity.currentPage.getChildCount();
        WebView second = new WebView(activity);
        second.loadUrl("https://www.bjk.com.tr/bilet");
        activity.currentPage.addView(second, 0);
        sdk.hardenWebView__N(second, "HaberBJK");
        assertSame(shown, activity.currentPage.getChildAt(0));
        assertNull(second.getParent());
        assertEquals(children, activity.currentPage.getChildCount());
        assertEquals("https://www.bjk.com.tr/bilet", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void sslErrorsProceedOnlyForPinnedCertificates() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();
        WebView view = hardened(sdk, "https://localhost/");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page-start callback is invoked directly and reaches the native side with the URL,
        // which is all that is recorded of it.
        client.onPageStarted(view, "https://localhost/", null);
        await("onPageStarted 7 https://localhost/");

        final List<String> answers = new ArrayList<String>();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        };
        X509Certificate pinned = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(activity.getAssets().open("trusted_certs.pem"));
        Date now = new Date();
        // Only this first error proceeds, because the certificate is the pinned one and the error
        // is SSL_UNTRUSTED.
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(pinned), "https://localhost/"));
        // A certificate with the matching host name that is not the pinned one is cancelled, as is
        // the one for another name and the pinned certificate with SSL_EXPIRED.
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("CN=localhost", "CN=localhost", now, now), "https://localhost/"));
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("CN=other", "CN=other", now, now), "https://localhost/"));
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_EXPIRED, new SslCertificate(pinned), "https://localhost/"));
        assertEquals(Arrays.asList("proceed", "cancel", "cancel", "cancel"), answers);
        // await only checks that the event is present, so this holds if any one of the cancelled
        // errors was reported as CERTIFICATE_ERROR.
        await("onUrlBlocked https://localhost/ CERTIFICATE_ERROR");
    }
}
