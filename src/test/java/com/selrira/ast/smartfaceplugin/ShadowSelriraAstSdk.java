/*
 * Stands in for the engine side of SelriraAstSdk under Robolectric. Each shadowed callback, native
 * or listener, is turned by on() into one line of text in a shared list. await polls that list
 * while running the main looper. Tests compare events as whole strings, so the argument order and
 * formatting in each on() call fix exactly what a test must await.
 */
package com.selrira.ast.smartfaceplugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the AST plugin: records each native on... call as "name arg arg ...".
 * Use with @Config(shadows = ShadowSelriraAstSdk.class) and clear events before each test.
 */
@Implements(SelriraAstSdk.class)
public class ShadowSelriraAstSdk {

    /**
     * A CopyOnWriteArrayList is used because SDK threads add events while the test thread reads
     * them in await; the list is static, so events stay across tests until cleared.
     */
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    private static void on(String name, Object... args) {
        // Arguments are joined with single spaces, and a null prints as null. An Object[] such as
        // a String[] of user ids prints by content, for example onLoginBegin 7 1 [id1, id2].
        StringBuilder event = new StringBuilder(name);
        for (Object arg : args) {
            event.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
        }
        events.add(event.toString());
    }

    /** Waits up to 5 s for the event, running what the SDK posts to the UI thread meanwhile. */
    public static void await(String event) throws InterruptedException {
        // Events are never removed, so one recorded earlier in the same test satisfies the wait at
        // once.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            // Robolectric's main looper runs posted tasks only when idled, so without this the
            // callbacks the SDK posts to the UI thread would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The failure message lists every recorded event, to show what arrived instead.
        assertTrue(event + " not in " + events, events.contains(event));
    }

    /**
     * Native callbacks take the native reference first, and on() records every argument in its
     * declared order.
     */
    @Implementation protected void onActivationBegin(long ref, int device) { on("onActivationBegin", ref, device); }
    @Implementation protected void onActivationEnd(long ref, int device, int status) { on("onActivationEnd", ref, device, status); }
    @Implementation protected void onLoginBegin(long ref, int device, String[] userIds) { on("onLoginBegin", ref, device, userIds); }
    @Implementation protected void onLoginEnd(long ref, int device, int status, String userId, String userName, int serverError, int retries) {
        on("onLoginEnd", ref, device, status, userId, userName, serverError, retries);
    }
    @Implementation protected void onDeactivateEnd(long ref, int status, String[] userIds) { on("onDeactivateEnd", ref, status, userIds); }
    @Implementation protected void onSetUserIdEnd(long ref, int status) { on("onSetUserIdEnd", ref, status); }
    @Implementation protected void onPinChangeBegin(long ref, int device, int status) { on("onPinChangeBegin", ref, device, status); }
    @Implementation protected void onPinChangeEnd(long ref, int device, int status, int retries) { on("onPinChangeEnd", ref, device, status, retries); }
    @Implementation protected void onPinRequiredEnd(long ref, int device, int status, int retries) { on("onPinRequiredEnd", ref, device, status, retries); }
    @Implementation protected void onTransactionEnd(long ref, int device, int status) { on("onTransactionEnd", ref, device, status); }
    @Implementation protected void onSetPropertyBegin(long ref, int device, int status) { on("onSetPropertyBegin", ref, device, status); }
    @Implementation protected void onSetPropertyEnd(long ref, int device, int status, int ttl, int size) { on("onSetPropertyEnd", ref, device, status, ttl, size); }
    @Implementation protected void onGetPropertyBegin(long ref, int device, int status) { on("onGetPropertyBegin", ref, device, status); }
    @Implementation protected void onGetPropertyEnd(long ref, int device, int status, String value, int type, int ttl, int size) {
        on("onGetPropertyEnd", ref, device, status, value, type, ttl, size);
    }
    /**
     * The view and favicon are left out, so only the reference and the URL are recorded.
     */
    @Implementation protected void onPageStarted(long ref, Object view, String url, Object favicon) { on("onPageStarted", ref, url); }
    /**
     * The view is left out of the recorded event.
     */
    @Implementation protected void onReceivedError(long ref, Object view, int code, String text, String url) {
        on("onReceivedError", ref, code, text, url);
    }

    /** The plugin drops reports; recorded here as the listener call they end in. */
    @Implementation public void onReport(AstDeviceType device, int code) { on("onReport", device, code); }

    /** The plugin drops blocked URLs; recorded here as the listener call they end in. */
    @Implementation public void onUrlBlocked(String url, AstUrlBlockedReason reason) { on("onUrlBlocked", url, reason); }

    /** The plugin drops the offline-function and keystorage answers; recorded here as the listener calls. */
    @Implementation public void onRegisterOfflineFunctionsEnd(AstStatus status) { on("onRegisterOfflineFunctionsEnd", status); }
    /**
     * A null otp prints as null, which is what the uninitialised case in AstOfflineTest awaits.
     */
    @Implementation public void onGenerateOtpEnd(AstStatus status, String otp) { on("onGenerateOtpEnd", status, otp); }
    @Implementation public void onProvidePinEnd(AstStatus status, int errors, int serverError) { on("onProvidePinEnd", status, errors, serverError); }
    @Implementation public void onPasswordIsNotSet() { on("onPasswordIsNotSet"); }
    @Implementation public void onSetPasswordEnd(AstStatus status) { on("onSetPasswordEnd", status); }
    @Implementation public void onOpenKeystorageEnd(AstStatus status, int errors, int serverError) { on("onOpenKeystorageEnd", status, errors, serverError); }
    @Implementation public void onChangePasswordEnd(AstStatus status, int errors, int serverError) { on("onChangePasswordEnd", status, errors, serverError); }

    /** The plugin drops the hardware device answers; recorded here as the listener calls. */
    @Implementation public void onDetectHwDevicesEnd(AstStatus status, List<String> devices) { on("onDetectHwDevicesEnd", status, devices); }
    @Implementation public void onConnectHwDeviceEnd(AstStatus status) { on("onConnectHwDeviceEnd", status); }
    @Implementation public void onDisconnectHwDeviceEnd(AstStatus status) { on("onDisconnectHwDeviceEnd", status); }
}
