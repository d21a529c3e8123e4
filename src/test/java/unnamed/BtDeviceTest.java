/*
 * Drives the SDK's Bluetooth token path end to end against Robolectric's Bluetooth shadows.
 * pairToken pairs a device named "mIDentity 1", wires a listener proxy into a chain of AstSdkCore,
 * BtDevice and SdkBridge, and keeps both ends of the socket's shadow streams. In the first two
 * tests the SDK calls run on their own thread so that the test thread can answer for the token
 * while those calls wait. The test thread reads each 64-byte report the app writes, feeds replies
 * and waits for listener events recorded by ShadowSelriraAstSdk. Payloads of commands to the token
 * are AES-CTR encrypted under KEY, with a 16-byte IV in front.
 */
package unnamed;

import static com.selrira.ast.smartfaceplugin.SelriraAstSdkTest.impl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.selrira.ast.smartfaceplugin.SelriraAstSdkTest;
import com.selrira.ast.smartfaceplugin.ShadowSelriraAstSdk;
import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSelriraAstSdk.class)
public class BtDeviceTest {

    /**
     * AES-128 key (16 bytes) used by ctr; the tests also send it, zero-padded, as the first raw
     * report after a connect.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();
    static final byte[] APDU = { 0x00, (byte) 0xa4, 0x04, 0x00 };
    /**
     * The token's reply to APDU; the first test expects it back unchanged after the
     * encrypt-then-decrypt round trip.
     */
    static final byte[] ANSWER = { 0x6f, 0x00, (byte) 0x90, 0x00 };

    private BluetoothAdapter adapter;
    private BluetoothDevice token;
    /**
     * Reads what the app writes to the socket; toApp feeds the bytes that the app reads from it.
     */
    private DataInputStream fromApp;
    private OutputStream toApp;

    /** The started SDK with a paired token and the hardware half of init, as for policy "hardware". */
    @Before
    public void pairToken() throws Exception {
        // events is static, so it is cleared before each test; otherwise an event from an earlier
        // test could satisfy await.
        ShadowSelriraAstSdk.events.clear();
        SelriraAstSdkTest.initializedSdk();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        token = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(token).setName("mIDentity 1");
        shadowOf(adapter).setBondedDevices(Collections.singleton(token));
        BluetoothSocket socket = token.createRfcommSocketToServiceRecord(UUID.randomUUID());
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toApp = shadowOf(socket).getInputStreamFeeder();

        // Every listener method returns null except getAppConfigParameter, which gives 30 for
        // BLUETOOTH_DISABLE_TIMEOUT and "hardware" for CERTIFICATE_POLICY.
        AstSdkListener hardware = (AstSdkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AstSdkListener.class }, (proxy, method, args) ->
                        !method.getName().equals("getAppConfigParameter") ? null
                        : args[0] == AstConfigParameter.BLUETOOTH_DISABLE_TIMEOUT ? (Object) 30
                        : args[0] == AstConfigParameter.CERTIFICATE_POLICY ? "hardware" : null);
        // Builds the chain core → BtDevice → SdkBridge before its class table is handed to
        // SdkInterface on the next line.
        new SdkBridge(new BtDevice(new AstSdkCore(hardware)));
        new SdkInterface().setBtDevice(SdkBridge.getClassTable());
    }

    @Test
    public void theCoreFindsConnectsTalksToAndClosesTheToken() throws Exception {
        // Filled by the core thread and read only after join.
        final byte[][] fromToken = new byte[2][];
        Thread core = new Thread() {
            public void run() {
                // No device of this name is paired, so this connect ends with DEVICE_NOT_FOUND;
                // the test thread waits for that event before steering discovery.
                impl().doConnectHwDevice("mIDentity 9");
                impl().doDetectHwDevices();
                impl().doConnectHwDevice("mIDentity 1");
                fromToken[0] = SdkBridge.ByteArrayCallForwarder.forwardByteArray(APDU);
                fromToken[1] = SdkBridge.ByteArrayGetter.fetchBytes();
                impl().doDisconnectHwDevice();
            }
        };
        core.start();
        await("onConnectHwDeviceEnd DEVICE_NOT_FOUND");
        // Waits up to 5 s (100 × 50 ms) for the SDK to start discovery before reporting the token
        // as found.
        for (int i = 0; i < 100 && !adapter.isDiscovering(); i++) {
            Thread.sleep(50);
        }
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, token));
        // Repeats the discovery-finished broadcast every 50 ms, up to 100 times, until the
        // detect-end event listing the token appears.
        for (int i = 0; i < 100 && !ShadowSelriraAstSdk.events.contains("onDetectHwDevicesEnd OK [mIDentity 1]"); i++) {
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            Thread.sleep(50);
        }
        await("onDetectHwDevicesEnd OK [mIDentity 1]");

        // A connect starts with a type-1 frame carrying a 16-byte payload; the two raw reports
        // below answer it, the second with status 90 00.
        assertEquals(16, frame(1).length);
        toApp.write(Arrays.copyOf(KEY, 64));
        toApp.write(Arrays.copyOf(new byte[] { (byte) 0x90, 0 }, 64));
        await("onConnectHwDeviceEnd OK");

        // The forwarded APDU arrives as a type-2 frame: a 16-byte IV, then the ciphertext, which
        // is 4 bytes here.
        byte[] request = frame(2);
        assertArrayEquals(APDU, ctr(Cipher.DECRYPT_MODE, Arrays.copyOf(request, 16), Arrays.copyOfRange(request, 16, request.length)));
        byte[] iv = new byte[16];
        byte[] answer = ctr(Cipher.ENCRYPT_MODE, iv, ANSWER);
        // Each reply from the token is preceded by a type-0x7f frame with payload 1.
        sendFrame(0x7f, new byte[] { 1 });
        sendFrame(2, concat(iv, answer));
        // fetchBytes sends the vendor request code for the serial number, followed by 0.
        assertArrayEquals(new byte[] { (byte) VendorRequest.VR_GET_SERIAL_NUMBER.getRequestCode(), 0 }, frame(1));
        sendFrame(0x7f, new byte[] { 1 });
        // The reply is 90 00, then tag DF 30, length 4 and the value SN01, which fetchBytes
        // returns, as checked below.
        sendFrame(1, new byte[] { (byte) 0x90, 0, (byte) 0xdf, 0x30, 4, 'S', 'N', '0', '1' });
        await("onDisconnectHwDeviceEnd OK");
        // Waits at most 5 s; if the thread has not finished, the asserts below fail.
        core.join(5000);

        assertArrayEquals(ANSWER, fromToken[0]);
        assertArrayEquals("SN01".getBytes(), fromToken[1]);
    }

    @Test
    public void commandsNeedAConnectionAndARefusedChallengeFailsIt() throws Exception {
        // Non-null starting values, so the assert below shows that both forwards returned null and
        // not merely that they never ran.
        final byte[][] fromToken = { {}, {} };
        Thread core = new Thread() {
            public void run() {
                // Sent before any connect, so it returns null and reports the UNINITIALIZED error.
                fromToken[0] = SdkBridge.ByteArrayCallForwarder.forwardByteArray(APDU);
                impl().doConnectHwDevice("mIDentity 1");
                fromToken[1] = SdkBridge.ByteArrayCallForwarder.forwardByteArray(APDU);
            }
        };
        core.start();
        assertEquals(16, frame(1).length);
        toApp.write(Arrays.copyOf(KEY, 64));
        // A status other than 90 00 refuses the challenge, so the connect ends with
        // DEVICE_NOT_FOUND and the next forward reports UNCONNECTED.
        toApp.write(Arrays.copyOf(new byte[] { 0x6a, (byte) 0x80 }, 64));
        core.join(5000);

        assertArrayEquals(new byte[][] { null, null }, fromToken);
        await("onReport MIDENTITY " + DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED.code);
        await("onReport MIDENTITY " + DeviceErrorCode.BT_GETCHALLENGE_COMMAND_FAILED.code);
        await("onConnectHwDeviceEnd DEVICE_NOT_FOUND");
        await("onReport MIDENTITY " + DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED.code);
    }

    @Test
    public void aSocketThatFailsToConnectLeavesCommandsRefused() throws Exception {
        // The test expects this closed socket to make the SDK's connect fail; nothing has to be
        // fed to it, so the calls run on the test thread.
        token.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        impl().doConnectHwDevice("mIDentity 1");
        byte[] answer = SdkBridge.ByteArrayCallForwarder.forwardByteArray(APDU);

        assertArrayEquals(null, answer);
        await("onReport MIDENTITY " + DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.code);
        await("onConnectHwDeviceEnd DEVICE_NOT_FOUND");
        await("onReport MIDENTITY " + DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED.code);
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the main looper's queued work, so the receivers have handled the intent before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String event) throws InterruptedException {
        ShadowSelriraAstSdk.await(event);
    }

    /** The payload of the next message from the app, checking its type. */
    private byte[] frame(int type) throws Exception {
        // readFully blocks until the app has written a whole 64-byte report.
        byte[] report = new byte[64];
        fromApp.readFully(report);
        assertEquals(type, report[0]);
        // Bytes 1 and 2 hold the payload length, big-endian: 00 10 gives 16.
        int length = (report[1] & 0xff) << 8 | report[2] & 0xff;
        // The first report carries at most 61 payload bytes after its 3-byte header; copyOfRange
        // zero-fills past the report when length exceeds 61.
        byte[] payload = Arrays.copyOfRange(report, 3, 3 + length);
        // Later reports have no header: for length 100, the first report gives 61 bytes, then 39
        // bytes are copied from the next report to offset 61.
        for (int got = 61; got < length; got += 64) {
            fromApp.readFully(report);
            System.arraycopy(report, 0, payload, got, Math.min(64, length - got));
        }
        return payload;
    }

    private void sendFrame(int type, byte[] payload) throws Exception {
        // Header of type, length high byte and length low byte, the layout frame reads.
        byte[] message = concat(new byte[] { (byte) type, (byte) (payload.length >> 8), (byte) payload.length }, payload);
        for (int sent = 0; sent < message.length; sent += 64) {
            // copyOfRange zero-pads the last chunk, so every write is exactly 64 bytes; a 20-byte
            // payload makes a 23-byte message and one report.
            toApp.write(Arrays.copyOfRange(message, sent, sent + 64));
        }
    }

    private static byte[] ctr(int mode, byte[] iv, byte[] data) throws Exception {
        // In CTR mode, encrypting and decrypting are the same keystream XOR, and the output has
        // the input's length with no padding.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
