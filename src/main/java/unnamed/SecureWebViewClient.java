/*
 * Enforces a regex URL allow-list and certificate checks on a WebView's page loads, and passes
 * most WebView callbacks on to an optional listener. The controller builds it with the allow-list,
 * trust store and pinned trust manager it creates. It reports back through the controller's
 * notifyUrlBlocked and handleSslError. Per-page state runs from onPageStarted, which records the
 * current URL and gives it to the trust manager as server host, to onPageFinished, which checks
 * the page certificate with that trust manager and then clears both. Navigation is always taken
 * over in shouldOverrideUrlLoading, which loads only allow-listed URLs itself.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrira.midapp.ast.api.AstWebViewListener;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Set;

final class SecureWebViewClient extends WebViewClient {

	private final String logTag;
	{
		logTag = LogHelper.getTag(this);
	}

	/**
	 * Custom error page markup; while it is null, showErrorPage builds a plain page from the
	 * status code and description instead.
	 */
	private String errorHtml = null;

	/**
	 * Optional receiver of forwarded callbacks; most forwarding sites skip it when it is null.
	 */
	private AstWebViewListener listener;

	private SecureWebViewController controller;

	/**
	 * Held per instance, so each client uses the list it was constructed with.
	 */
	private Set<String> whiteList;

	/**
	 * Certificates loaded by the controller, consulted by SslCertificateUtils.checkSslError when
	 * WebView reports an SSL error.
	 */
	private KeyStore trustStore;

	/**
	 * The same instance the controller put into its SSLContext; this class sets and clears its
	 * server host for each page load.
	 */
	private PinnedTrustManager trustManager;

	/**
	 * page loading variables
	 */
	private String currentUrl;

	final void setListener (AstWebViewListener listener) {

		this.listener = listener;

	}

	SecureWebViewClient (
			SecureWebViewController controller,
			Set<String> whiteList,
			KeyStore trustStore,
			PinnedTrustManager trustManager) {

		this.controller = controller;
		this.whiteList = whiteList;
		this.trustStore = trustStore;
		this.trustManager = trustManager;
	}

	final void setErrorHtml (String errorHtml) {
		this.errorHtml = errorHtml;
	}

	/**
	 * Replaces the page with error markup loaded as data with no base URL. The description is
	 * HTML-escaped before formatting, and String.valueOf turns a null description into the text
	 * "null". For example, status 0 with "Resource blocked x" renders the heading "Resource
	 * blocked x (0)".
	 */
	private void showErrorPage (WebView view, int statusCode, String description) {
		if (this.errorHtml == null) {
			String htmlPage = String.format("<html><body style=\"background-color: FBFCFD\"><div align=\"center\"><br /><br /><p><h2> %s (%s)</h2></p></div></body></html>", TextUtils.htmlEncode(String.valueOf(description)), statusCode);
			view.loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);
		} else {
			view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
		}
	}

	private boolean isUrlAllowed (String url) {

		try {
			LogHelper.LOG.tag(logTag).message(10594).detail(url).log();
			for (String regex : whiteList) {
				if (url.matches(regex)) {
					LogHelper.LOG.tag(logTag).message(10595).detail(url).log();
					return true;
				}
			}
			LogHelper.LOG.tag(logTag).message(10596).detail(url).log();
			return false;
		} catch (Exception e) {
			LogHelper.LOG.tag(logTag).error(e).log();
			return false; // block the URL
		}
	}

	/**
	 * published WebViewClient Callbacks
	 */

	@Override
	public final void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		LogHelper.LOG.tag(logTag).message(10577).log();
	}

	@Override
	public final void onFormResubmission (WebView view, Message dontResend, Message resend) {
		super.onFormResubmission(view, dontResend, resend);

		LogHelper.LOG.tag(logTag).message(10578).log();

		if (listener != null) {
			listener.onFormResubmission(view, dontResend, resend);
		}
	}

	@Override
	public final void onLoadResource (WebView view, String url) {
		super.onLoadResource(view, url);

		LogHelper.LOG.tag(logTag).message(10579).detail(url).log();

		// Every sub-resource is checked; a blocked one is reported to the SDK and the whole page
		// is replaced by the error page, yet the listener is still told of the load.
		if (!isUrlAllowed(url)) {
			controller.notifyUrlBlocked(url, AstUrlBlockedReason.WHITE_LIST_ERROR);
			showErrorPage(view, 0, "Resource blocked " + url);
		}

		if (listener != null) {
			listener.onLoadResource(view, url);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		LogHelper.LOG.tag(logTag).message(10580).detail(url).log();

		// Verifies the finished page's certificate with the pinned trust manager; a failure is
		// reported as a blocked URL using currentUrl as set by onPageStarted.
		X509Certificate webViewCertificate = SslCertificateUtils.getWebViewCertificate(view);
		if (webViewCertificate != null) {
			LogHelper.LOG.tag(logTag).message(10581).text(webViewCertificate.getIssuerDN().getName()).log();
			if (trustManager != null) {
				try {
					// Falls back to the finished URL as host when no host was set at page start.
					if (trustManager.getServerHost() == null) {
						trustManager.setServerHost(url);
					}
					trustManager.checkServerTrusted(new X509Certificate[]{webViewCertificate}, "OWN");
				} catch (Exception ex) {
					LogHelper.LOG.tag(logTag).message(10582).text(ex.getMessage()).log();
					controller.handleSslError(null, currentUrl, ErrorCode.TRUSTMANAGER_EXCEPTION, true);
				}
			}

		}
		// Clears per-page state so the next load starts with no URL and no host.
		currentUrl = null;
		trustManager.setServerHost(null);

		if (listener != null) {
			listener.onPageFinished(view, url);
		}
	}

	@Override
	public final void onPageStarted (WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		currentUrl = url;
		// Gives the trust manager the host for this load; onPageFinished resets it to null.
		trustManager.setServerHost(url);

		LogHelper.LOG.tag(logTag).message(10583).detail(url).log();

		if (listener != null) {
			listener.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public final void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {

		try {
			super.onReceivedError(view, errorCode, description, failingUrl);

			LogHelper.LOG.tag(logTag).message(10584).number(errorCode).message(10585).text(description)
							.message(10586).text(failingUrl).log();


			// A handshake failure is reported with the trust manager's server certificate and
			// returns early, so neither the error page nor the listener sees it. Other error codes
			// show the error page, and the listener is still called after any logged exception.
			if (errorCode == ERROR_FAILED_SSL_HANDSHAKE) {

				SslError sslError = new SslError(SslError.SSL_UNTRUSTED, trustManager.getServerCertificate());
				controller.handleSslError(sslError, failingUrl, ErrorCode.DOWNLOADER_SSL_UNTRUSTED, true);
				return;

			} else {
				showErrorPage(view, errorCode, description);
			}
		} catch (Exception e) {
			LogHelper.LOG.tag(logTag).error(e).log();
		}

		if (listener != null) {
			listener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public final void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {

		LogHelper.LOG.tag(logTag).message(10587).text(host).message(10588).text(realm)
						.message(10589).log();


		// Only credentials already stored in the WebView for this host and realm are used; if none
		// are stored, or either the name or the password is null, the request is cancelled.
		String[] httpAuthUsernamePassword = controller.webView.getHttpAuthUsernamePassword(host, realm);
		if (httpAuthUsernamePassword == null || httpAuthUsernamePassword[0] == null
						|| httpAuthUsernamePassword[1] == null) {
			handler.cancel();
		} else {
			handler.proceed(httpAuthUsernamePassword[0], httpAuthUsernamePassword[1]);
		}
	}

	@Override
	public final void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {

		if (error != null) {
			LogHelper.LOG.tag(logTag).message(10569).number(error.getPrimaryError()).message(10570).log();
		} else {
			LogHelper.LOG.tag(logTag).message(10571).log();
		}
		// checkSslError judges the error against the trust store and the current URL. A fatal
		// error cancels the load and is reported as a blocked URL with ErrorCode.OK; any other
		// error lets the load proceed.
		boolean illegalSslError = SslCertificateUtils.checkSslError(error, trustStore, currentUrl);
		LogHelper.LOG.tag(logTag).message(10572).flag(illegalSslError).log();

		if (illegalSslError) {

			handler.cancel(); // cancel webview action never proceed
			controller.handleSslError(error, currentUrl, ErrorCode.OK, illegalSslError);

		} else {
			handler.proceed();
		}

		LogHelper.LOG.tag(logTag).message(10573).flag(illegalSslError).log();
	}

	@Override
	public final void onScaleChanged (WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);

		LogHelper.LOG.tag(logTag).message(10590).log();

		if (listener != null) {
			listener.onScaleChanged(view, oldScale, newScale);
		}
	}

	@Override
	public final void onTooManyRedirects (WebView view, Message cancelMsg, Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);


		LogHelper.LOG.tag(logTag).message(10591).log();
	}

	@Override
	public final void onUnhandledKeyEvent (WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);

		LogHelper.LOG.tag(logTag).message(10592).log();

		if (listener != null) {
			listener.onUnhandledKeyEvent(view, event);
		}
	}

	@Override
	public final boolean shouldOverrideKeyEvent (WebView view, KeyEvent event) {

		LogHelper.LOG.tag(logTag).message(10593).log();
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public final boolean shouldOverrideUrlLoading (WebView view, String urlString) {

		LogHelper.LOG.tag(logTag).message(10567).detail(urlString).log();


		// The listener gets first claim; if it takes the URL nothing is loaded here. Otherwise
		// allow-listed URLs are loaded explicitly through loadUrl, and the rest are reported to
		// the SDK as white-list errors without loading.
		boolean overrideUrlLoading = listener.shouldOverrideUrlLoading(urlString);
		if (overrideUrlLoading) {

			LogHelper.LOG.tag(logTag).message(10568).text(urlString).log();

		} else if (isUrlAllowed(urlString)) {

			if (view != null) {
				view.loadUrl(urlString);
			}
		} else {
			controller.notifyUrlBlocked(urlString, AstUrlBlockedReason.WHITE_LIST_ERROR);
		}

		return true; // loading is always handled here
	}
}
