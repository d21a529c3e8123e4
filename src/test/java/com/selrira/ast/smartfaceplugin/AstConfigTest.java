/*
 * Checks the app configuration the plugin serves. getAppConfigParameterData__N must return the
 * app_config.xml asset byte for byte, and ConfigParameterReader must hand the core each parameter
 * as an array of strings. The shadowed SDK records the report that the test then awaits.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.sdk.sdkapi.SdkCallbackDispatcher.ConfigParameterReader;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstConfigTest {

    @Before
    public void clearEvents() {
        ShadowSelriraAstSdk.events.clear();
    }

    /** The value the core pulls for the parameter, by its id. */
    static String[] pulled(AstConfigParameter parameter) {
        // Ids are tried from 0 upward until findById returns the parameter, so the parameter must
        // be reachable by counting up from 0.
        int id = 0;
        while (AstConfigParameter.findById(id) != parameter) {
            id++;
        }
        return ConfigParameterReader.getConfigParameter(id);
    }

    @Test
    public void configDataIsTheAssetAndTheCorePullsTypedValues() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();
        // The asset comes from the activity that initializedSdk started, so that call has to come
        // first.
        InputStream asset = SelriraAstSdkTest.activity.getAssets().open("app_config.xml");
        byte[] expected = new byte[asset.available()];
        asset.read(expected);

        assertArrayEquals(expected, sdk.getAppConfigParameterData__N());
        assertArrayEquals(new String[] { "5" }, pulled(AstConfigParameter.CONNECTION_RETRY_COUNTER));
        assertArrayEquals(new String[] { "software" }, pulled(AstConfigParameter.CERTIFICATE_POLICY));
        assertArrayEquals(new String[] { "true" }, pulled(AstConfigParameter.ALLOW_OFFLINE_PIN_VERIFICATION));
        assertArrayEquals(new String[] { "https://.*" }, pulled(AstConfigParameter.WHITELIST));
        // A parameter with no value gives an empty array, unlike the unknown id 99 below, which
        // gives null.
        assertArrayEquals(new String[0], pulled(AstConfigParameter.LANGUAGE));
        assertNull(ConfigParameterReader.getConfigParameter(99));
        await("onReport VIRTUALDEVICE 1");
    }
}
