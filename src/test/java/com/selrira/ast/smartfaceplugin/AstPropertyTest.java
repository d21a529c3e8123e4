/*
 * Sets and reads properties through the native-facing SDK methods and checks the recorded begin
 * and end callbacks. As the expectations show, onSetPropertyEnd echoes the ttl and reports the
 * value's length as its size. A read finds a value only under the same key and owner that were
 * used when it was set.
 */
package com.selrira.ast.smartfaceplugin;

import static com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk.await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class AstPropertyTest {

    @Before
    public void clearEvents() {
        ShadowSelriraAstSdk.events.clear();
    }

    @Test
    public void propertiesAreRequestedAndSet() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();

        sdk.doSetPropertyRequest__N(1);
        await("onSetPropertyBegin 7 1 0");
        sdk.doSetProperty__N(1, "colour", "blue", 3, 1, 60, 0);
        // "blue" has 4 characters, so the size is 4; the ttl of 60 is echoed from the call.
        await("onSetPropertyEnd 7 1 0 60 4");
        sdk.doGetPropertyRequest__N(0);
        await("onGetPropertyBegin 7 0 0");
        // A key made of characters outside ASCII is refused with status 25, and the ttl and size
        // both come back as -1.
        sdk.doSetProperty__N(1, "\u0446\u0432\u0435\u0442", "red", 3, 1, 60, 0);
        await("onSetPropertyEnd 7 1 25 -1 -1");
    }

    @Test
    public void aSetPropertyIsReadBackUnderItsKeyAndOwner() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();

        sdk.doSetProperty__N(1, "fav.team", "Besiktas JK", 3, 1, 60, 0);
        await("onSetPropertyEnd 7 1 0 60 11");
        sdk.doGetProperty__N(1, "fav.team", 1);
        await("onGetPropertyEnd 7 1 0 Besiktas JK 3 60 11");

        sdk.doSetProperty__N(0, "size", "42", 1, 2, 30, 0);
        await("onSetPropertyEnd 7 0 0 30 2");
        sdk.doGetProperty__N(0, "size", 2);
        await("onGetPropertyEnd 7 0 0 42 1 30 2");

        sdk.doGetProperty__N(1, "nosuch", 1);
        await("onGetPropertyEnd 7 1 19 null 0 0 0");
        // Reading with owner 2 misses a value set with owner 1 and gives the same answer as a
        // missing key.
        sdk.doGetProperty__N(1, "fav.team", 2);
        await("onGetPropertyEnd 7 1 19 null 0 0 0");
    }
}
