package com.selrira.midapp.ast.sdk.sdkapi;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import unnamed.SecureWebViewController;

/**
 * Closes the web view of one activity on the UI thread: takes its controller out of the SDK's
 * map, releases it and detaches its WebView.
 */
final class CloseWebViewTask implements Runnable {

    private final AstSdkImpl sdk;
    private final Activity activity;

    CloseWebViewTask(AstSdkImpl sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    @Override
    public void run() {
        SecureWebViewController controller;
        synchronized (sdk) {
            controller = sdk.webViews.remove(activity);
        }
        if (controller != null) {
            close(controller);
        }
    }

    static void close(SecureWebViewController controller) {
        WebView webView = controller.getWebView();
        controller.release();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }
}
