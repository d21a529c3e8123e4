/*
 * Opens input streams for web content on behalf of the WebView model, only for URLs whose full
 * string matches one of the configured regular expressions or is a data: URL. The constructor
 * builds one TLS context whose key managers come from SecureWebViewController's trust store and
 * whose sole trust manager is a PinnedTrustManager. Each https connection uses that context after
 * the trust manager is told the target URL. Cookies flow both ways: stored WebView cookies go out
 * with the request, and Set-Cookie response headers are written back to the CookieManager. The
 * static helpers validate SDK arguments and Latin-1 text, throwing StatusException or SdkException
 * with fixed error codes.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.ContextInitializer;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

/**
 * Opens streams for allowed URLs, using a pinned trust manager for https and
 * sharing cookies with the WebView cookie manager.
 */
public final class SecureDownloader {
    private final String tag = LogHelper.getTag(this);
    /**
     * Component reported in every SdkException thrown by the constructor and openStream.
     */
    private final SdkComponent owner = SdkComponent.WEBVIEW_MODEL;

    /**
     * Regular expressions tested with String.matches against the whole URL string; being a set,
     * duplicate patterns collapse.
     */
    private Set<String> allowedUrlPatterns;

    /**
     * Shared by every https connection opened through this instance; openStream overwrites its
     * server host on each https call.
     */
    private PinnedTrustManager trustManager;
    private SSLContext sslContext;

    /**
     * A null confirmation becomes an INVALID_PARAMETER StatusException; any non-null value passes.
     */
    public static void requireConfirmation(AstConfirmation confirmation) throws StatusException {
        if (confirmation == null) {
            throw new StatusException(AstStatus.INVALID_PARAMETER,
                    SdkError.PARAM_SDK_CONFIRMATION_TYPE_IS_NULL);
        }
    }

    /**
     * Null content passes; otherwise every char must be encodable in ISO-8859-1, so "é" (U+00E9)
     * passes while "€" (U+20AC) fails. The SecureString itself must not be null, and getChars on
     * an erased one goes through its invalid-access handling first.
     */
    public static void checkLatin1(SecureString value) throws StatusException {
        if (value.getChars() != null) {
            // A fresh encoder per call, since CharsetEncoder instances must not be shared across
            // threads.
            final CharsetEncoder encoder = Charset.forName("ISO-8859-1").newEncoder();
            encoder.onMalformedInput(CodingErrorAction.REPORT);
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            if (!encoder.canEncode(CharBuffer.wrap(value.getChars()))) {
                throw new StatusException(AstStatus.INVALID_PARAMETER,
                        SdkError.STRING_IS_NOT_IA5_ENCODED);
            }
        }
    }

    /**
     * Same rule as checkLatin1 applied to a plain String; null passes.
     */
    public static void checkLatin1String(String value) throws StatusException {
        if (value != null) {
            CharsetEncoder encoder = Charset.forName("ISO-8859-1").newEncoder();
            encoder.onMalformedInput(CodingErrorAction.REPORT);
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            if (!encoder.canEncode(value)) {
                throw new StatusException(AstStatus.INVALID_PARAMETER, SdkError.STRING_IS_NOT_IA5_ENCODED);
            }
        }
    }

    /**
     * Returns null for null input, otherwise the String.getBytes result. For text that already
     * passed checkLatin1String each char becomes one byte, so "Aé" gives 0x41 0xE9. The
     * SdkException, reported for ROUTER, covers only a platform that does not support the charset
     * name.
     */
    public static byte[] toLatin1Bytes(String value) throws SdkException {
        byte[] result;
        if (value == null) {
            result = null;
        } else {
            CharsetEncoder encoder = Charset.forName("ISO-8859-1").newEncoder();
            encoder.onMalformedInput(CodingErrorAction.REPORT);
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            try {
                result = value.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw new SdkException(SdkComponent.ROUTER, SdkError.UNSUPPORTED_STRING_ENCODING.getCode());
            }
        }
        return result;
    }

    /**
     * A null device type is reported as INVALID_DEVICE rather than INVALID_PARAMETER.
     */
    public static void requireDeviceType(AstDeviceType deviceType) throws StatusException {
        if (deviceType == null) {
            throw new StatusException(AstStatus.INVALID_DEVICE, SdkError.INVALID_DEVICE_TYPE);
        }
    }

    /**
     * A null owner becomes an INVALID_PARAMETER StatusException.
     */
    public static void requireOwner(AstPropertyOwner owner) throws StatusException {
        if (owner == null) {
            throw new StatusException(AstStatus.INVALID_PARAMETER, SdkError.PARAM_PROPERTY_OWNER_IS_NULL);
        }
    }


    /**
     * A null pattern list fails in the HashSet copy with an unchecked exception that none of the
     * catches below handle.
     */
    public SecureDownloader(List<String> allowedUrlPatterns)
            throws SdkException {
        try {
            this.allowedUrlPatterns = new HashSet<String>(allowedUrlPatterns);
            // Added to every instance, so any URL starting with data: is allowed whatever the
            // caller passed.
            this.allowedUrlPatterns.add("data:.*");

            KeyStore keyStore = SecureWebViewController.loadTrustStore();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance("X509");
            // The trust store is loaded as key material with a null password, so it supplies the
            // client-side keys; server trust comes only from the trust manager below.
            keyManagerFactory.init(keyStore, null);
            // One trust manager for the context's whole lifetime; openStream updates its host
            // before each https request.
            trustManager = new PinnedTrustManager();
            TrustManager[] trustManagers = new TrustManager[] { trustManager };
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers,
                    new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            // Each checked exception is logged and rethrown as an SdkException whose code is the
            // matching ErrorCode.
            LogHelper.LOG.forTag(tag).
                    error(ErrorCode.DOWNLOADER_NO_SUCH_ALGORITHM_EXCEPTION).
                    message(10542).
                    exception(e).log();
            throw new SdkException(owner,
                    ErrorCode.DOWNLOADER_NO_SUCH_ALGORITHM_EXCEPTION.code);
        } catch (KeyStoreException e) {
            LogHelper.LOG.forTag(tag).
                    error(ErrorCode.DOWNLOADER_KEY_STORE_EXCEPTION).
                    message(10543).
                    exception(e).log();
            throw new SdkException(owner,
                    ErrorCode.DOWNLOADER_KEY_STORE_EXCEPTION.code);
        } catch (KeyManagementException e) {
            LogHelper.LOG.forTag(tag).
                    error(ErrorCode.DOWNLOADER_KEY_MANAGEMENT_EXCEPTION).
                    message(10544).
                    exception(e).log();
            throw new SdkException(owner,
                    ErrorCode.DOWNLOADER_KEY_MANAGEMENT_EXCEPTION.code);
        } catch (UnrecoverableKeyException e) {
            LogHelper.LOG.forTag(tag).
                    error(ErrorCode.DOWNLOADER_UNRECOVERABLE_KEY_EXCEPTION).
                    message(10545).
                    exception(e).log();
            throw new SdkException(owner, 
                    ErrorCode.DOWNLOADER_UNRECOVERABLE_KEY_EXCEPTION.code);
        }

    }

    private boolean isUrlAllowed(URL url) {
        boolean result = false;
        try {
            String urlString = url.toExternalForm();
            LogHelper.LOG.forTag(tag).
                    message(10546).url(urlString).log();
            for (String allowedUrlPattern : allowedUrlPatterns) {
                if (urlString.matches(allowedUrlPattern)) {
                    LogHelper.LOG.forTag(tag).
                            message(10547).url(urlString).log();
                    result = true;
                    break;
                }
            }
            if (!result) {
                LogHelper.LOG.forTag(tag).
                        message(10548).url(urlString).log();
            }
        } catch (Exception e) {
            LogHelper.LOG.forTag(tag).exception(e).log();
            result = false;
        }
        return result;
    }

    /**
     * Order matters: the allow-list check comes before any connection, and the SSL factory, server
     * host and Cookie header must all be set before getInputStream, which connects and runs the
     * handshake. After that, request properties can no longer be changed.
     */
    public final InputStream openStream(URL url) throws SdkException {
        LogHelper.LOG.forTag(tag).
                message(10549).url(url.toExternalForm()).
                message(10550).log();
        if (!isUrlAllowed(url)) {
            LogHelper.LOG.forTag(tag).error(ErrorCode.DOWNLOADER_URL_BLOCKED).log();
            throw new SdkException(owner, ErrorCode.DOWNLOADER_URL_BLOCKED.code);
        }

        URLConnection urlConnection;
        try {
            urlConnection = url.openConnection();
        } catch (IOException e) {
            LogHelper.LOG.forTag(tag).
                    error(ErrorCode.DOWNLOADER_OPEN_CONNECTION_EXCEPTION).
                    message(10551).
                    exception(e).log();
            throw new SdkException(owner, ErrorCode.DOWNLOADER_OPEN_CONNECTION_EXCEPTION.code);
        }
        // Only https connections get the pinned socket factory; other allowed schemes use the
        // platform defaults. The cast holds because an https URL opens an HttpsURLConnection.
        if (url.getProtocol().equals("https")) {
            ((HttpsURLConnection) urlConnection)
                    .setSSLSocketFactory(sslContext.getSocketFactory());
            // The full URL string, not only the host name, is what the trust manager passes to
            // verifyHostCertificate.
            trustManager.setServerHost(url.toExternalForm());

        }        
        
        // synchronize cookie manager, then set the cookies read from the cookie manager on connection
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(ContextInitializer.INSTANCE.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Synced before getCookie so that cookies the WebView has set are current.
        cookieSyncManager.sync();
        // Before connecting, the connection's URL is still the requested URL.
        String cookie = cookieManager.getCookie(urlConnection.getURL().toExternalForm());
        if (cookie != null) {
            urlConnection.setRequestProperty("Cookie", cookie);
        }
        
        InputStream inputStream = null;
        try {
            // Connects, runs the TLS handshake where PinnedTrustManager decides, and for HTTP
            // error statuses throws an IOException.
            inputStream = urlConnection.getInputStream();
        } catch (SSLHandshakeException e) {
            // A rejected server certificate surfaces as SSLHandshakeException and is reported as
            // DOWNLOADER_SSL_UNTRUSTED; this catch must stay ahead of the broader IOException one.
            LogHelper.LOG.forTag(tag).
                    error(ErrorCode.DOWNLOADER_SSL_UNTRUSTED).
                    message(10552).
                    exception(e).log();
            throw new SdkException(owner, ErrorCode.DOWNLOADER_SSL_UNTRUSTED.code);
        } catch (IOException e) {
            LogHelper.LOG.forTag(tag).
                    error(ErrorCode.DOWNLOADER_GET_INPUT_STREAM_EXCEPTION).
                    message(10553).
                    exception(e).log();
            throw new SdkException(owner, ErrorCode.DOWNLOADER_GET_INPUT_STREAM_EXCEPTION.code);
        }
        
        // get cookies from url connection and synchronize the cookie manager
        final CookieSyncManager syncManager = CookieSyncManager.createInstance(ContextInitializer.INSTANCE.getContext());
        final CookieManager manager = CookieManager.getInstance();
        // Header maps can hold a null key for the status line, hence the null checks before the
        // name comparison.
        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        if (headerFields != null) {
            for (Map.Entry<String, List<String>> entry: headerFields.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                    for (String value: entry.getValue()) {
                        // Stored under the connection's current URL, which may differ from the
                        // requested one if redirects were followed.
                        manager.setCookie(urlConnection.getURL().toExternalForm(), value);
                        
                    }
                    // Synced once per Set-Cookie header entry, after all of its values are stored.
                    syncManager.sync();
                }
            }
        }
        
        
        // The caller owns the returned stream and must close it.
        return inputStream;
    }

}
