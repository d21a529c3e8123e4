/*
 * Runs a background Looper thread whose handler, an ImageApprovalHandler built with the caller's
 * handler, receives messages sent from other threads.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

final class ImageCaptureThread extends Thread {
    private Handler viewHandler;
    private Handler decodeHandler;
    private final CountDownLatch handlerInitLatch;

    public ImageCaptureThread(Handler viewHandler) {
        this.viewHandler = viewHandler;
        
        handlerInitLatch = new CountDownLatch(1);
    }

    /**
     * Blocks until run has created the handler. If interrupted, the wait ends early and null may
     * be returned.
     */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        return decodeHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        decodeHandler = new ImageApprovalHandler(viewHandler);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
