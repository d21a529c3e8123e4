/*
 * Runs transactions through the native-facing method and the implementation and checks the status
 * each confirmation ends in, with device 1 standing for VIRTUALDEVICE.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.SelriraAstSdkTest.impl;
import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstTransactionTest {

    @Before
    public void clearEvents() {
        ShadowSelriraAstSdk.events.clear();
    }

    @Test
    public void transactionEndsAsTheUserConfirms() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();

        sdk.doTransaction__N(1, 0, "Pay 10 EUR to Anna");
        await("onTransactionEnd 7 1 0");
        sdk.doTransaction__N(0, 2, "Pay 20 EUR to Ben");
        await("onTransactionEnd 7 0 5");
        // A null confirmation still ends the transaction with a callback, here with status 25,
        // instead of throwing.
        impl().doTransaction(AstDeviceType.VIRTUALDEVICE, null, "Pay 30 EUR");
        await("onTransactionEnd 7 1 25");
    }
}
