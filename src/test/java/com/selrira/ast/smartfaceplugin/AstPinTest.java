/*
 * Drives the pin-change and pin-required flows and awaits the recorded native callbacks, whose
 * first argument is the native reference 7 that startSdk sets. The first test goes through the
 * native-facing methods with integer device and confirmation codes. The second calls the
 * implementation with a null device or a null confirmation.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.SelriraAstSdkTest.impl;
import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;

import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstPinTest {

    @Before
    public void clearEvents() {
        ShadowSelriraAstSdk.events.clear();
    }

    @Test
    public void pinChangeAndPinRequiredEndAsTheUserConfirms() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();

        sdk.doPinChangeRequest__N(1);
        await("onPinChangeBegin 7 1 0");
        sdk.doPinChange__N(1, 0, "1234", "5678");
        await("onPinChangeEnd 7 1 0 0");
        sdk.doPinRequired__N(0, 1, "1234");
        await("onPinRequiredEnd 7 0 4 0");
        sdk.doPinChange__N(1, 0, "1234", "\ud800");
        await("onReport VIRTUALDEVICE " + SdkError.UNSUPPORTED_SECURE_STRING_ENCODING.code);
    }

    @Test
    public void missingDeviceOrConfirmationIsRefused() throws Exception {
        SelriraAstSdkTest.initializedSdk();

        // A null device still ends the flow with a callback, carrying -1 as its device number.
        impl().doPinChange(null, AstConfirmation.OK, "1234", "5678");
        await("onPinChangeEnd 7 -1 24 0");
        impl().doPinRequired(AstDeviceType.MIDENTITY, null, "1234");
        await("onPinRequiredEnd 7 0 25 0");
        await("onReport MIDENTITY " + SdkError.PARAM_SDK_CONFIRMATION_TYPE_IS_NULL.code);
    }
}
