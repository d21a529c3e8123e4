package com.selrira.midapp.ast.sdk.sdkapi;

import android.app.Activity;

import java.util.Map;

import unnamed.SecureWebViewController;

/**
 * Closes the web view of a map entry on the UI thread. The controller is taken at once, because
 * the caller clears the map before this runs.
 */
final class CloseWebViewEntryTask implements Runnable {

    private final SecureWebViewController controller;

    CloseWebViewEntryTask(Map.Entry<Activity, SecureWebViewController> entry) {
        this.controller = entry.getValue();
    }

    @Override
    public void run() {
        CloseWebViewTask.close(controller);
    }
}
