/*
 * Builds a WebView whose TLS and navigation are restricted. The constructor loads trusted
 * certificates from ConfigStorage into a BKS key store, wires a PinnedTrustManager into a TLS
 * SSLContext, and puts that context's socket factory into the platform HttpsConnection by
 * reflection. It then extends the caller's allow-list, creates the SecureWebViewClient with the
 * same store and trust manager, applies restrictive WebSettings and attaches the client. The
 * client calls back into handleSslError and notifyUrlBlocked, which pass blocked URLs to the SDK
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.CacheManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.AstWebViewListener;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;
import com.selrira.midapp.ast.sdk.sdkapi.SdkApiException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class SecureWebViewController {


	private final String logTag;
	{
		logTag = LogHelper.getTag(this);
	}

	/**
	 * Package-private so the client can read stored HTTP auth credentials from it.
	 */
	WebView webView;

	private SecureWebViewClient webViewClient;

	private KeyStore trustStore;

	private PinnedTrustManager trustManager;

	private AstSdkListener sdkListener;


	/**
	 * Checked failures from key store, SSL context and reflection setup propagate to the caller.
	 * The given allow-list is modified in place, so it must accept additions.
	 */
	public SecureWebViewController(Activity activity, Set<String> whiteList, AstSdkListener sdkListener,
								   AstWebViewListener astWebViewListener) throws SdkApiException,
			KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
			ClassNotFoundException, IllegalAccessException {

		this.sdkListener = sdkListener;
		trustStore = loadTrustStore();

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
		// The trust store also serves as key material for the key managers, opened with a null
		// password.
		keyManagerFactory.init(trustStore, null);
		trustManager = new PinnedTrustManager();
		TrustManager[] trustManagers = new TrustManager[] { trustManager };

		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, new SecureRandom());

		// Sets the static mSslSocketFactory of the platform HttpsConnection so its HTTPS
		// connections use the pinned context. A missing class throws ClassNotFoundException, while
		// a missing field is skipped without notice.
		Class<?> httpsConnection = Class.forName("android.net.http.HttpsConnection");
		Field[] fields = httpsConnection.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (field.getName().equals("mSslSocketFactory")) {
				field.setAccessible(true);
				field.set(null, sslContext.getSocketFactory());
			}
		}


		//add data url to white list
		whiteList.add("data:.*");
		// These entries are regexes matched in full, so unescaped dots in them match any
		// character.
		whiteList.add("file:///android_asset/webkit/android-weberror.png");
		whiteList.add("about:blank");

		webView = new WebView(activity);
		webViewClient = new SecureWebViewClient(SecureWebViewController.this, whiteList, trustStore, trustManager);
		webViewClient.setListener(astWebViewListener);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		webView.setScrollBarStyle(0x02000000);

		WebSettings webSettings = webView.getSettings();
		// Caching, file access and password saving are turned off, while DOM storage stays on.
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(false);
		webSettings.setSavePassword(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportMultipleWindows(false);

		// disable browser cache
		try {
			// Reflectively disables the CacheManager cache. A missing method is ignored and any
			// other failure is only logged, so construction carries on.
			Method method = CacheManager.class.getDeclaredMethod("setCacheDisabled", boolean.class);
			method.setAccessible(true);
			method.invoke(null, true);
		} catch (NoSuchMethodException e) {
			// method not available on this platform
		} catch (Throwable throwable) {
			LogHelper.LOG.tag(logTag).error(throwable).log();
		}

		webView.setWebViewClient(webViewClient);

	}


	/**
	 * Reads PEM certificates until the reader returns null and stores each under its subject X.500
	 * name, so two certificates with the same subject leave only the later one. Each checked
	 * failure is wrapped in an SdkApiException with its own error code.
	 */
	static KeyStore loadTrustStore() throws SdkApiException {
		try {
			byte[] trustedCerts = ConfigStorage.INSTANCE.readTrustedCerts();
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(trustedCerts);
			KeyStore keyStore = KeyStore.getInstance("BKS", new BouncyCastleProvider());
			// Loading with a null stream initialises an empty in-memory store.
			keyStore.load(null);
			InputStreamReader reader = new InputStreamReader(byteArrayInputStream);
			PemCertificateReader pemReader = new PemCertificateReader(reader);
			X509Certificate x509Certificate;
			while ((x509Certificate = (X509Certificate) pemReader.readObject()) != null) {
				keyStore.setCertificateEntry(x509Certificate.getSubjectX500Principal().getName(), x509Certificate);
			}
			pemReader.close();
			return keyStore;
		} catch (IOException e) {
			throw new SdkApiException(e, SdkComponent.WEBVIEW_MODEL,
					ErrorCode.ERROR_KEY_STORE_READ_TRUSTED_CERTS.getCode());
		} catch (KeyStoreException e) {
			throw new SdkApiException(e, SdkComponent.WEBVIEW_MODEL,
					ErrorCode.ERRPR_KEY_STORE_CREATION_FAILED.getCode());
		} catch (NoSuchAlgorithmException e) {
			throw new SdkApiException(e, SdkComponent.WEBVIEW_MODEL,
					ErrorCode.ERROR_KEY_STORE_NO_SUCH_ALGORITHM.getCode());
		} catch (CertificateException e) {
			throw new SdkApiException(e, SdkComponent.WEBVIEW_MODEL,
					ErrorCode.ERROR_KEY_STORE_CERTIFICATE_EXCEPTION.getCode());
		}
	}


	/**
	 * A null URL reloads the current page. Focus is then requested, through requestFocusFromTouch
	 * when the view is not focusable in touch mode. Returns the code of ErrorCode.OK, or of
	 * LOAD_URL_EXCEPTION when any exception is thrown.
	 */
	public final int loadUrl(String url) {

		try {

			LogHelper.LOG.tag(logTag).message(10559).detail(url).log();

			if (url != null) {
				webView.loadUrl(url);
			} else {
				webView.reload();
			}

			boolean requestedFocus;
			if (webView.isFocusableInTouchMode()) {
				requestedFocus = webView.requestFocus();
			} else {
				requestedFocus = webView.requestFocusFromTouch();
			}

			LogHelper.LOG.tag(logTag).message(10560).flag(requestedFocus).log();

		} catch (Exception e) {
			LogHelper.LOG.tag(logTag).text(ErrorCode.LOAD_URL_EXCEPTION.toString()).error(e).log();
			return ErrorCode.LOAD_URL_EXCEPTION.getCode();
		}

		return ErrorCode.OK.getCode();
	}

	/**
	 * Logs the SSL error, or the error code when no SslError is given. Only when urlBlocked is
	 * true is the URL reported as blocked with CERTIFICATE_ERROR; mvErrorCode is only logged.
	 */
	public final void handleSslError(SslError sslError, String url, ErrorCode mvErrorCode,
									 boolean urlBlocked) {
		LogHelper.LOG.tag(logTag).message(10561).log();
		if (sslError != null) {
			LogHelper.LOG.tag(logTag).message(10562).number(sslError.getPrimaryError()).message(10563)
					.text(sslError.toString()).log();
		} else {
			LogHelper.LOG.tag(logTag).message(10564).errorCode(mvErrorCode).log();
		}
		if (urlBlocked) {
			notifyUrlBlocked(url, AstUrlBlockedReason.CERTIFICATE_ERROR);
		} else {
			LogHelper.LOG.tag(logTag).message(10565).log();
		}
	}

	/**
	 * Forwards to the SDK listener given at construction.
	 */
	public final void notifyUrlBlocked(String url, AstUrlBlockedReason reason) {
		sdkListener.onUrlBlocked(url, reason);
	}

	public final WebView getWebView() {
		return webView;
	}

	public final void setErrorHtml(String errorHtml) {
		webViewClient.setErrorHtml(errorHtml);
	}

	/**
	 * Drops this controller's trust store reference and clears the WebView cache, disk files
	 * included; the client keeps its own reference to the store.
	 */
	public final void release() {
		trustStore = null;
		if (webView != null) {
			webView.clearCache(true);
		}
	}


}
