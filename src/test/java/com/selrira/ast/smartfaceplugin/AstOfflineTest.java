/*
 * Covers offline functions, keystorage and updates, whose answers go to Java listeners instead of
 * native callbacks. The first two tests pass the SDK itself as the listener, so
 * ShadowSelriraAstSdk records each answer as an event to await. The update test collects listener
 * calls in its own list. The last test swaps in a shadow core and proxy listeners to check that
 * events the core holds back are dispatched through both callback tables.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.SelriraAstSdkTest.impl;
import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrira.midapp.ast.api.AstKeystorage;
import com.selrira.midapp.ast.api.AstOfflineFunctions;
import com.selrira.midapp.ast.api.AstOfflineFunctionsListener;
import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.AstUpdate;
import com.selrira.midapp.ast.api.AstUpdateListener;
import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;
import com.selrira.midapp.ast.sdk.sdkapi.SdkCallbackDispatcher;
import com.selrira.midapp.ast.sdk.sdkapi.SdkCallbackDispatcher.ActivationEndCallback;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.OfflineCallbacks;
import unnamed.UpdateCallbacks.UpdateInfoCallback;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstOfflineTest {

    @Before
    public void clearEvents() {
        ShadowSelriraAstSdk.events.clear();
    }

    @Test
    public void offlineFunctionsAndKeystorageAnswerThroughTheirTables() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();

        // The plugin-side call returns null, and the answer still arrives as an event; the
        // AstOfflineFunctions object itself is then taken from the implementation, with the SDK as
        // listener.
        assertNull(sdk.doRegisterOfflineFunctions__N(0));
        await("onRegisterOfflineFunctionsEnd OK");
        AstOfflineFunctions offline = impl().doRegisterOfflineFunctions(sdk);
        offline.doGenerateOtp("1234".getBytes());
        await("onGenerateOtpEnd OK 000001");
        offline.doProvidePin(AstConfirmation.CANCEL, "1234".getBytes());
        await("onProvidePinEnd USER_CANCEL 0 0");

        // Registering keystorage reports that no password is set yet, which is why the first
        // keystorage call sets one.
        assertNull(sdk.registerKeystorage__N(0));
        await("onPasswordIsNotSet");
        AstKeystorage keystorage = impl().registerKeystorage(sdk);
        // The steps depend on their order: the wrong password fails against "secret", the change
        // needs "secret" as the old password, and only after it does "new" open the store.
        keystorage.doSetPassword("secret".getBytes());
        await("onSetPasswordEnd OK");
        keystorage.doOpenKeystorage("wrong".getBytes());
        await("onOpenKeystorageEnd INVALID_PASSWORD 0 0");
        keystorage.doChangePassword("secret".getBytes(), "new".getBytes());
        await("onChangePasswordEnd OK 0 0");
        keystorage.doOpenKeystorage("new".getBytes());
        await("onOpenKeystorageEnd OK 0 0");
    }

    @Test
    public void beforeInitOfflineAndKeystorageCallsAreRefused() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.startSdk();

        // Only startSdk has run, so the SDK is still uninitialised and both calls answer
        // INVALID_STATE; the missing OTP prints as null because on() appends a null argument as
        // that text.
        impl().doRegisterOfflineFunctions(sdk).doGenerateOtp("1234".getBytes());
        await("onGenerateOtpEnd INVALID_STATE null");
        impl().registerKeystorage(sdk).doSetPassword("secret".getBytes());
        await("onSetPasswordEnd INVALID_STATE");
        await("onReport VIRTUALDEVICE " + SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.code);
    }

    @Test
    public void updatesAnswerAndPairTheirInformation() throws Exception {
        SelriraAstSdkTest.initializedSdk();
        // heard is a plain list that is asserted without any await, so these listener calls arrive
        // on the test thread itself.
        final List<String> heard = new ArrayList<String>();
        AstUpdate update = impl().registerUpdate(new AstUpdateListener() {
            public void onOpenInfoUrlEnd(AstDeviceType device, AstUpdateStatus status) { heard.add("info " + device + " " + status); }
            public void onUpdateBegin(AstDeviceType device, AstUpdateStatus status) { heard.add("begin " + device + " " + status); }
            public void onUpdateInformationAvailable(AstDeviceType device, AstStatus status, String name, String url,
                    AstUpdateType type, int version) {
                heard.add("available " + device + " " + status + " " + name + " " + url + " " + version);
            }
        });

        update.doStartUpdate(AstDeviceType.VIRTUALDEVICE);
        update.doOpenInfoUrl(AstDeviceType.MIDENTITY);
        // A null device is answered with INVALID_DEVICE instead of an exception.
        update.doStartUpdate(null);
        // Stores update information for device 1, which the expected list shows as VIRTUALDEVICE,
        // with a name, a URL and version 7 for the next activation end to pick up.
        UpdateInfoCallback.dispatchUpdateInfo(1, 1, "app", "https://example.org/app", 0, 7);
        ActivationEndCallback.notifyActivationEnd(1, AstStatus.UPDATE_AVAILABLE.getKey());
        // The repeated activation end adds nothing to the list, so the stored information is
        // handed out once and then used up.
        ActivationEndCallback.notifyActivationEnd(1, AstStatus.UPDATE_AVAILABLE.getKey());
        assertEquals(Arrays.asList("begin VIRTUALDEVICE CANCELLED", "info MIDENTITY CANCELLED", "begin null INVALID_DEVICE",
                "available VIRTUALDEVICE UPDATE_AVAILABLE app https://example.org/app 7"), heard);
    }

    /** A core that reports -1: it holds events back, and hands their data on. */
    @Implements(SdkInterface.class)
    public static class ShadowHoldingCore {
        /**
         * These two stubs are all the core that the last test needs; their results are fixed on
         * every call, and nb_12 ignores the thread id it is given.
         */
        @Implementation protected int nb_15() { return -1; }
        @Implementation protected String[] nb_12(long threadId) { return new String[] { "1", "0", "2", "3", "4", "5" }; }
    }

    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, final List<String> heard) {
        // Every call on the proxy appends only the method name and returns null, so it suits
        // interfaces whose called methods return void or an object; a primitive return type would
        // fail on the null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            heard.add(method.getName());
            return null;
        });
    }

    @Test
    @Config(shadows = ShadowHoldingCore.class)
    public void eventsTheCoreHeldBackReachEveryListener() {
        List<String> heard = new ArrayList<String>();
        // The dispatcher and the callback object are created only for their constructors, which
        // must link the recorders in, because nothing else connects them to the static dispatch
        // calls below.
        new SdkCallbackDispatcher(recorder(AstSdkListener.class, heard));
        new OfflineCallbacks(recorder(AstOfflineFunctionsListener.class, heard));
        // Core events are dispatched before offline ones, which is why the SDK listener names lead
        // heard and the offline listener names close it.
        SdkCallbackDispatcher.dispatchEvents();
        OfflineCallbacks.dispatchPendingEvents();
        // every callback of both tables, from the first to the last
        assertEquals(Arrays.asList("onActivationBegin", "onActivationEnd", "onLoginBegin"), heard.subList(0, 3));
        assertEquals(Arrays.asList("onSetUserIdEnd", "onProvidePinBegin", "onProvidePinEnd", "onGenerateOtpEnd",
                "onGenerateSecureSequenceEnd", "onGetReSynchronizationDataEnd"), heard.subList(heard.size() - 6, heard.size()));
    }
}
