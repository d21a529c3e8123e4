package com.selrira.midapp.ast.api;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Passed to AstSdk.openWebView to receive events from the web view it opens.
 * shouldOverrideUrlLoading is the only method that gets just the URL and whose result matters:
 * return false when the listener did nothing with the URL. Both openWebView overloads throw
 * IllegalArgumentException for empty arguments.
 */
public interface AstWebViewListener {

	/**
	 * Get when a resource is fully loaded, for example css content
	 * 
	 * @param view
	 * @param url
	 */
	void onLoadResource(WebView view, String url);


	/**
	 * Get when current web context goes to signed, login or success state
	 * 
	 * @param url
	 * @return true when processing is success, false when listener done nothing
	 */
	boolean shouldOverrideUrlLoading(String url);


	/**
	 * Get when a page starts loading, for example "coming soon" page
	 * 
	 * @param view
	 * @param url
	 * @param favicon
	 */
	void onPageStarted(WebView view, String url, Bitmap favicon);

	/**
	 * Get when all resources are loaded, for example a page which was requested
	 * 
	 * @param url
	 */
	void onPageFinished(WebView view, String url);

	/**
	 * Get when a form request was finished an resubmission is requested
	 * 
	 * @param view
	 * @param dontResend
	 * @param resend
	 */
	void onFormResubmission(WebView view, Message dontResend, Message resend);

	/**
	 * Get when a key event is not handled at webview context
	 * 
	 * @param view
	 * @param event
	 */
	void onUnhandledKeyEvent(WebView view, KeyEvent event);

	/**
	 * Get when scaling of web context was changed
	 * 
	 * @param view
	 * @param oldScale
	 * @param newScale
	 */
	void onScaleChanged(WebView view, float oldScale, float newScale);


	/**
	 * Get if an error occur during processing this page
	 * 
	 * @param view
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
