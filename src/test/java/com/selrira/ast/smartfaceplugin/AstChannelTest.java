/*
 * Checks the AST channel that an initialised SDK hands out through getAstChannel__N: GET and POST
 * transfers, a null request, cookie sharing with the web views' CookieManager, and refusal of
 * calls from other threads. Each test builds its SDK with SelriraAstSdkTest.initializedSdk and
 * casts the channel to AstChannel. As the assertions show, a transfer here gives back the
 * request's own headers and body as the received ones, so the GET with no body receives no data.
 */
package com.selrira.ast.smartfaceplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.selrira.midapp.ast.api.astchannel.AstChannel;
import com.selrira.midapp.ast.api.astchannel.AstHttpMethod;
import com.selrira.midapp.ast.api.astchannel.AstRequest;
import com.selrira.midapp.ast.api.astchannel.AstResponse;
import com.selrira.midapp.ast.api.astchannel.AstTransferStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.TransferChannel;

@RunWith(RobolectricTestRunner.class)
public class AstChannelTest {

    static final String URL = "https://example.org/api";

    static AstRequest get() {
        // The header list is copied into an ArrayList because a transfer may append to it, as
        // sentCookie relies on; the fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException on add.
        return new AstRequest.Builder(URL).header(new ArrayList<String>(Arrays.asList("Accept: text/plain"))).build();
    }

    @Test
    public void getAndPostTransferThroughTheCore() throws Exception {
        SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();
        AstChannel channel = (AstChannel) sdk.getAstChannel__N();

        AstResponse got = channel.transfer(get());
        assertSame(AstTransferStatus.OK, got.getStatus());
        assertEquals(Arrays.asList("Accept: text/plain"), got.getReceivedHeader());
        assertEquals(0, got.getReceivedData().length);

        AstResponse posted = channel.transfer(new AstRequest.Builder(URL).httpMethod(AstHttpMethod.POST)
                .header(new ArrayList<String>(Arrays.asList("Content-Type: text/plain")))
                .transferData("amount=10".getBytes()).build());
        assertEquals("text/plain", posted.getReceivedHeaderMap().get("Content-Type"));
        assertArrayEquals("amount=10".getBytes(), posted.getReceivedData());

        // A null request gives a response carrying INVALID_PARAMETER rather than an exception.
        assertSame(AstTransferStatus.INVALID_PARAMETER, channel.transfer(null).getStatus());
    }

    @Test
    public void cookiesAreSharedUntilSwitchedOffAndOtherThreadsAreRefused() throws Exception {
        final SelriraAstSdk sdk = SelriraAstSdkTest.initializedSdk();
        final AstChannel channel = (AstChannel) sdk.getAstChannel__N();
        assertTrue(sentCookie(channel));

        sdk.enableCookieSharing__N(false);
        // cookieSupport is read by reflection with a null target, so it is a static flag; the loop
        // polls it for up to 50 × 100 ms = 5 s so the switch-off has reached it before the next
        // transfer.
        Field sharing = TransferChannel.class.getDeclaredField("cookieSupport");
        sharing.setAccessible(true);
        for (int i = 0; i < 50 && sharing.getBoolean(null); i++) {
            Thread.sleep(100);
        }
        assertFalse(sentCookie(channel));
        // Sharing is switched back on through the implementation directly, which sets the static
        // flag again.
        SelriraAstSdkTest.impl().enableCookieSharing(true);

        // The two-slot array lets the anonymous thread hand back both results, and the join below
        // makes its writes visible to this thread before the assertion reads them.
        final AstTransferStatus[] fromOtherThread = new AstTransferStatus[2];
        Thread other = new Thread() {
            public void run() {
                fromOtherThread[0] = channel.transfer(get()).getStatus();
                fromOtherThread[1] = channel.closeConnection();
            }
        };
        other.start();
        other.join();
        assertArrayEquals(new AstTransferStatus[] { AstTransferStatus.WRONG_THREAD, AstTransferStatus.WRONG_THREAD },
                fromOtherThread);
    }

    /** Whether a transfer sends the cookie the web views hold for the URL. */
    static boolean sentCookie(AstChannel channel) {
        // The cookie goes into the web views' store first, so only the transfer can have copied it
        // into the request's header list that the return line inspects.
        CookieManager.getInstance().setCookie(URL, "session=42");
        AstRequest request = get();
        channel.transfer(request);
        return request.getHeader().contains("Cookie: session=42");
    }
}
