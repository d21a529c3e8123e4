/*
 * Starts the app activity under Robolectric and creates the SDK through the activity's plugin the
 * way the engine does. It supplies startSdk, initializedSdk, impl and awaitState, which the other
 * test classes build on. Its own tests cover init, the suspend, resume and exit lifecycle, and
 * init failing when the package requests no permissions.
 */
package com.selrira.ast.smartfaceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.garvavex.sprat.SpPluginInterface;
import com.garvavex.sprat.SpratAndroidActivity;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdkImpl;
import com.selrira.midapp.ast.sdk.sdkapi.SdkState;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SelriraAstSdkTest {

    /** Starts the app and, as the engine, creates the SDK through the activity's AST plugin. */
    public static A activity;

    /**
     * Robolectric builds and sets up the activity, and its private plugins list is read by
     * reflection; the first PluginImp in that list creates the SDK. Native reference 7 is set, so
     * every recorded native callback carries 7 as its first argument.
     */
    public static SelriraAstSdk startSdk() throws Exception {
        activity = Robolectric.buildActivity(A.class).setup().get();
        Field plugins = SpratAndroidActivity.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        for (SpPluginInterface plugin : (List<SpPluginInterface>) plugins.get(activity)) {
            if (plugin instanceof PluginImp) {
                SelriraAstSdk sdk = (SelriraAstSdk) ((PluginImp) plugin).createSelriraAstSDK__N();
                sdk.setNativeObjectRef__N(7);
                return sdk;
            }
        }
        throw new AssertionError("the start constructs no AST plugin");
    }

    /** The started SDK after init__N has run through. */
    public static SelriraAstSdk initializedSdk() throws Exception {
        SelriraAstSdk sdk = startSdk();
        sdk.init__N("de", "2.1.15", "app", 0);
        awaitState(SdkState.INITIALZED);
        return sdk;
    }

    public static AstSdkImpl impl() {
        // The static SDK instance is read back as its implementation; the tests call this only
        // after startSdk has run.
        return (AstSdkImpl) SelriraAstSdk.selriraAstSdk;
    }

    /** Waits up to 5 s for the SDK's state, which init__N sets on its own thread. */
    static void awaitState(SdkState state) throws InterruptedException {
        // Polls every 50 ms, and the assertSame after the loop fails with the last state seen if
        // the wait runs out.
        for (int i = 0; i < 100 && impl().getState() != state; i++) {
            Thread.sleep(50);
        }
        assertSame(state, impl().getState());
    }

    @Test
    public void startedAppCreatesAnSdkThatInitializes() throws Exception {
        SelriraAstSdk sdk = startSdk();
        assertSame(SdkState.UNINITIALIZED, impl().getState());

        assertEquals(0, sdk.init__N("de", "2.1.15", "app", 0));
        awaitState(SdkState.INITIALZED);
    }

    @Test
    public void lifecycleResumesOnlyASuspendedSdkAndExits() throws Exception {
        SelriraAstSdk sdk = initializedSdk();

        sdk.suspend__N();
        // Only the first resume follows a suspend, so the second one answers NOT_SUSPENDED.
        assertEquals(AstStatus.OK.getKey(), sdk.resume__N());
        assertEquals(AstStatus.NOT_SUSPENDED.getKey(), sdk.resume__N());
        // exit__N returns the code it is given, here 3, and leaves the SDK uninitialised and
        // without a channel.
        assertEquals(3, sdk.exit__N(3));
        assertSame(SdkState.UNINITIALIZED, impl().getState());
        assertSame(null, sdk.getAstChannel__N());
    }

    @Test
    public void initFailsWithoutTheStoragePermission() throws Exception {
        startSdk();
        // Every requested permission is cleared from the package info, and init then fails with
        // INTERNAL_ERROR and leaves the state unchanged.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[0];

        assertSame(AstStatus.INTERNAL_ERROR, impl().init("de", null, "app"));
        assertSame(SdkState.UNINITIALIZED, impl().getState());
    }
}
