/*
 * Tests the SDK plugin's activation, login, user id and deactivation calls through a shadow that
 * records engine callbacks as strings. It also checks that an activation code outside Latin-1 is
 * refused and that login overwrites the PIN array the caller passed.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.SelriraAstSdkTest.impl;
import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;
import static org.junit.Assert.assertArrayEquals;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstActivationTest {

    @Before
    public void clearEvents() {
        // The recorded callbacks are static and would otherwise carry over between tests.
        ShadowSelriraAstSdk.events.clear();
    }

    @Test
    public void activationLoginUserIdAndDeactivationReachTheEngine() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();

        // Each call is followed by await on the callback strings it should produce, in order.
        sdk.doActivation__N(1, "1234", "anna", "ACT-42");
        await("onActivationBegin 7 1");
        await("onActivationEnd 7 1 0");
        sdk.doLogin__N(0, "1234", "anna");
        await("onLoginBegin 7 0 [anna]");
        await("onLoginEnd 7 0 0 anna null 0 0");
        sdk.doSetUserId__N("ben");
        await("onSetUserIdEnd 7 0");
        sdk.doDeactivate__N("ben");
        await("onDeactivateEnd 7 0 [ben]");
    }

    @Test
    public void nonLatin1CodeIsRefusedAndSecretsAreWiped() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();

        // The euro sign is outside Latin-1, so activation ends with 25 instead of 0.
        sdk.doActivation__N(1, "1234", "anna", "ACT-\u20ac");
        await("onActivationEnd 7 1 25");

        char[] pin = "1234".toCharArray();
        // Calls the implementation directly so that the test holds the char array it passes.
        impl().doLogin(AstDeviceType.VIRTUALDEVICE, pin, "anna");
        // After the call all four chars are zero, so the PIN no longer sits in that array.
        assertArrayEquals(new char[4], pin);
    }
}
