// Stand-in for the AST SDK's native core (the library "nb" behind this binding), which is not
// here. It keeps the class tables the Java side hands it and answers each call through them, as
// the core does: a request ends in its Begin/End callbacks with status OK (0), or the status the
// user's confirmation gives (CANCEL 4, TIMEOUT 5). Values the Java side needs: nb_15 answers 1
// (a release core), nb_12 never null, init (once the app's configuration reads well), nb_11 and
// nb_3a 0 for OK, nb_9 1 when the presented certificate is one of the PEM bundle's; resume
// answers OK after suspend, else NOT_SUSPENDED (34). The HTTPS transfer (nb_3a) echoes: its
// response has the request's headers and its sent data as the body. Alerts go to the listener as
// reports.
package com.selrira.midapp.ast.sdk.sdkapi;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstDeviceType;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkInterface {

    static Object[][] sdk = new Object[0][];
    static Object[][] keystorage = new Object[0][];
    static Object[][] offline = new Object[0][];
    static Object[][] update = new Object[0][];
    static Object[][] btDevice = new Object[0][];
    static final Map<Long, String[]> headers = new HashMap<>();
    static final Map<Long, byte[]> bodies = new HashMap<>();
    static final Map<String, Object[]> properties = new HashMap<>();
    static byte[] password;
    static boolean suspended;
    static int otps;
    /** The configuration values the core does not read; the SDK rejects them. */
    static final List<String> UNUSED = Arrays.asList("USER_CREDENTIALS_PATH", "LANGUAGE", "BROWSER_ERROR_CODES",
            "WEB_VIEW_BASIC_AUTH", "BLUETOOTH_DISABLE_TIMEOUT");

    /** Calls the one public static method of the table's class with this simple name. */
    static Object call(Object[][] table, String name, Object... args) {
        for (Object[] row : table) {
            Class<?> type = (Class<?>) row[1];
            if (type.getSimpleName().equals(name)) {
                for (Method method : type.getDeclaredMethods()) {
                    if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())) {
                        try {
                            return method.invoke(null, args);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The status a user's confirmation (0 OK, 1 CANCEL, 2 TIMEOUT) ends in. */
    private static int confirmed(int confirmation) {
        return confirmation == 0 ? 0 : confirmation == 1 ? 4 : 5;
    }

    public int createSdk(Object[][] callbacks, Context context, AssetManager assets, Intent launchIntent) {
        sdk = callbacks;
        return 0;
    }

    public void setJavaWrapperCallbacks(Object callbacks) {
    }

    public static void prepare() {
    }

    /**
     * Pulls every configuration value by id, as the core reads its settings. A value it uses that
     * comes back rejected (an empty array) or failed (null) answers INVALID_PARAMETER (25).
     */
    public int init(String appName, byte[] version, String instanceId) {
        suspended = false;
        for (int id = 0; AstConfigParameter.findById(id) != null; id++) {
            String[] value = (String[]) call(sdk, "ConfigParameterReader", id);
            if ((value == null || value.length == 0) && !UNUSED.contains(AstConfigParameter.findById(id).name())) {
                return 25;
            }
        }
        return 0;
    }

    /** OK after suspend, else NOT_SUSPENDED (34). */
    public int resume() {
        int status = suspended ? 0 : 34;
        suspended = false;
        return status;
    }

    public void suspend() {
        suspended = true;
    }

    public void exit(int exitCode) {
    }

    public void nb_8(int exitCode) {
    }

    public int nb_15() {
        return 1;
    }

    public String[] nb_12(long threadId) {
        String[] received = headers.get(threadId);
        return received == null ? new String[0] : received;
    }

    public int nb_9(byte[] host, byte[] presented, byte[] trustedPem) {
        try {
            for (Certificate trusted : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(trustedPem))) {
                if (Arrays.equals(trusted.getEncoded(), presented)) {
                    return 1;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    public void nb_13(boolean cookies) {
    }

    public void nb_6a(long threadId) {
        nb_6b(threadId);
    }

    public void nb_6b(long threadId) {
        headers.remove(threadId);
        bodies.remove(threadId);
    }

    public int nb_11(long threadId, byte[] trustedPem) {
        return 0;
    }

    public int nb_3a(long threadId, String hexUrl, byte[] data, int timeout, boolean post, String[] requestHeaders) {
        headers.put(threadId, requestHeaders);
        bodies.put(threadId, data);
        return 0;
    }

    public byte[] nb_4(long threadId) {
        return bodies.get(threadId);
    }

    public void doAlert(int deviceType, int component, int code) {
        call(sdk, "ReportCallback", deviceType, code);
    }

    public void setBtDeviceAlert(int code) {
        doAlert(AstDeviceType.MIDENTITY.getKey(), 0, code);
    }

    public void doActivation(int deviceType, byte[] password, String userName, byte[] pin) {
        call(sdk, "ActivationBeginCallback", deviceType);
        call(sdk, "ActivationEndCallback", deviceType, 0);
    }

    public void doLogin(int deviceType, byte[] password, String userName) {
        call(sdk, "LoginBeginCallback", deviceType, Collections.singletonList(userName));
        call(sdk, "LoginEndCallback", deviceType, 0, userName, null, 0, 0);
    }

    public void doReactivation(byte[] activationCode, String userName, byte[] pin) {
        call(sdk, "ReActivationEndCallback", 0);
    }

    public void doDeactivate(String userId) {
        call(sdk, "DeactivateEndCallback", 0,
                userId == null ? new ArrayList<String>() : Collections.singletonList(userId));
    }

    public void doSetUserId(String userId) {
        call(sdk, "SetUserIdEndCallback", 0);
    }

    public void doPinChangeRequest(int deviceType) {
        call(sdk, "PinChangeBeginCallback", deviceType, 0);
    }

    public void doPinChange(int deviceType, int confirmation, byte[] oldPin, byte[] newPin) {
        call(sdk, "PinChangeEndCallback", deviceType, confirmed(confirmation), 0);
    }

    public void doPinRequired(int deviceType, int confirmation, byte[] pin) {
        call(sdk, "PinRequiredEndCallback", deviceType, confirmed(confirmation), 0);
    }

    public void doPinUnblock(byte[] puk, byte[] pin) {
        call(sdk, "PinUnblockBeginCallback");
        call(sdk, "PinUnblockEndCallback", 0, 0);
    }

    public void doTransportPin(byte[] transportPin, byte[] pin) {
        call(sdk, "TransportPinEndCallback", 0);
    }

    public void doTransaction(int deviceType, int confirmation, String text) {
        call(sdk, "TransactionEndCallback", deviceType, confirmed(confirmation));
    }

    public void doSetPropertyRequest(int deviceType) {
        call(sdk, "SetPropertyBeginCallback", deviceType, 0);
    }

    /** The plugin hands the property's time to live in the sixth slot. */
    public void doSetProperty(int deviceType, byte[] key, byte[] data, int type, int owner, int timeToLive,
            int flags) {
        properties.put(new String(key) + "/" + owner, new Object[] { data, type, timeToLive });
        call(sdk, "SetPropertyEndCallback", deviceType, 0, timeToLive, data == null ? 0 : data.length);
    }

    public void doGetPropertyRequest(int deviceType) {
        call(sdk, "GetPropertyBeginCallback", deviceType, 0);
    }

    public void doGetProperty(int deviceType, byte[] key, int owner) {
        Object[] property = properties.get(new String(key) + "/" + owner);
        if (property == null) {
            call(sdk, "GetPropertyEndCallback", deviceType, 19, null, 0, 0, 0);
        } else {
            byte[] data = (byte[]) property[0];
            call(sdk, "GetPropertyEndCallback", deviceType, 0, data, property[1], property[2],
                    data == null ? 0 : data.length);
        }
    }

    public void doCheckServerReachable() {
    }

    public void setBtDevice(Object[][] table) {
        btDevice = table;
    }

    public void doDetectHwDevices() {
        Object[] found = (Object[]) call(btDevice, "ObjectArrayGetter");
        List<String> names = new ArrayList<>();
        for (Object name : found == null ? new Object[0] : found) {
            names.add((String) name);
        }
        call(sdk, "DetectHwDevicesEndCallback", found == null ? 28 : 0, names);
    }

    public void doConnectHwDevice(String deviceId) {
        Object connected = call(btDevice, "IntCallForwarder", deviceId);
        call(sdk, "ConnectHwDeviceEndCallback", Integer.valueOf(0).equals(connected) ? 0 : 28);
    }

    public void doDisconnectHwDevice() {
        call(btDevice, "VoidCallForwarder2");
        call(sdk, "DisconnectHwDeviceEndCallback", 0);
    }

    public void doRegisterOfflineFunctions(Object[][] table) {
        offline = table;
        call(sdk, "RegisterOfflineFunctionsEndCallback", 0);
    }

    public void registerKeystorage(Object[][] table) {
        keystorage = table;
        if (password == null) {
            call(keystorage, "PasswordNotSet");
        }
    }

    public void registerUpdate(Object[][] table, Intent viewIntent) {
        update = table;
    }

    public void doSetPassword(byte[] newPassword) {
        password = newPassword;
        call(keystorage, "SetPasswordEnd", 0);
    }

    public void doOpenKeystorage(byte[] given) {
        call(keystorage, "OpenKeystorageEnd", Arrays.equals(given, password) ? 0 : 35, 0, 0);
    }

    public void doChangePassword(byte[] oldPassword, byte[] newPassword) {
        boolean known = Arrays.equals(oldPassword, password);
        if (known) {
            password = newPassword;
        }
        call(keystorage, "ChangePasswordEnd", known ? 0 : 35, 0, 0);
    }

    /** There is no update here: the core answers 0 (INVALID_STATE, which the SDK shows as CANCELLED). */
    public void doOpenInfoUrl(int deviceType) {
        call(update, "OpenInfoUrlCallback", deviceType, 0);
    }

    public void doStartUpdate(int deviceType) {
        call(update, "UpdateBeginCallback", deviceType, 0);
    }

    /** One-time passwords count up from 000001. */
    public void doGenerateOtp(byte[] pin) {
        call(offline, "OtpEnd", 0, String.format("%06d", ++otps));
    }

    public void doGenerateSecureSequence(byte[] data) {
        call(offline, "SecureSequenceEnd", 0, data);
    }

    public void doGetReSynchronizationData() {
        call(offline, "ReSynchronizationDataEnd", 0, String.format("%06d", otps), 0);
    }

    public void doProvidePin(int confirmation, byte[] pin) {
        call(offline, "ProvidePinBegin");
        call(offline, "ProvidePinEnd", confirmed(confirmation), 0, 0);
    }
}
