/*
 * Routes calls from native code to one BtDevice held in a static field, which the constructor sets
 * and which every nested forwarder reads, so an instance must be built before any forwarder runs.
 * Each forwarder makes one device call and, on any Throwable, logs its own code, raises the
 * unchecked-exception alert through SdkInterface and returns null, -1 or false instead of
 * throwing. getClassTable lists the eleven forwarder classes, and invokeAllCallbacks calls each of
 * them once in that same order.
 */
package unnamed;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.sdk.sdkapi.AlertReason;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;
import java.util.List;

public class SdkBridge {
    private static final String tag = LogHelper.tagOf(SdkBridge.class);

    /**
     * Shared by all instances; constructing a second SdkBridge replaces the device for every
     * forwarder.
     */
    static BtDevice service;

    public SdkBridge(BtDevice service) {
        SdkBridge.service = service;
    }

    /** Invokes every callback once when the native interface reports -1. */
    public static void invokeAllCallbacks() {
        SdkInterface sdk = new SdkInterface();
        // Nothing runs unless nb_15 reports -1; nb_12 is then called with 0 before the forwarders.
        if (sdk.nb_15() == -1) {
            sdk.nb_12(0L);
            Object[] results = ObjectArrayGetter.fetchObjects();
            // A null from fetchObjects is replaced by a one-element array so the results[0] writes
            // below have a slot; that element is null, so forwardIntString receives null.
            if (results == null) {
                results = new Object[1];
            }
            // Each result overwrites slot 0, so only the last write survives; forwardByteArray is
            // given the serial-number bytes fetched just before it.
            results[0] = IntCallForwarder.forwardIntString((String) results[0]);
            results[0] = ByteArrayGetter4.fetchFirstBytes();
            results[0] = ByteArrayGetter3.fetchSecondBytes();
            results[0] = ByteArrayGetter2.fetchHeaderBytes();
            results[0] = ByteArrayGetter.fetchBytes();
            results[0] = ByteArrayCallForwarder.forwardByteArray((byte[]) results[0]);
            // Void forwarders run in between, so close happens before isConnected and
            // checkBattery, and setDeviceName is called last with null.
            VoidCallForwarder2.forwardCheck();
            results[0] = BooleanCallForwarder.forwardBoolean();
            VoidCallForwarder.forwardVoid();
            StringCallForwarder.forwardString(null);
        }
    }

    static void showErrorAlert() {
        // The alert always names the MIDENTITY device type and the JNI interface component with
        // the unchecked-exception reason, whichever forwarder failed.
        final int appId = AstDeviceType.MIDENTITY.getKey();
        final AlertReason alert = AlertReason.UNCHECKED_EXCEPTION_BT_DEVICE;

        // create Dialog and display it
        new SdkInterface().doAlert(appId, SdkComponent.JNI_INTERFACE.getCode(), alert.getCode());
    }

    /**
     * Order here matches the call order in invokeAllCallbacks; each row is whatever
     * ClassEntryFactory.create builds for one class.
     */
    public static Object[][] getClassTable() {
        List<Object[]> entries = new ArrayList<>();

        entries.add(ClassEntryFactory.create(ObjectArrayGetter.class));
        entries.add(ClassEntryFactory.create(IntCallForwarder.class));
        entries.add(ClassEntryFactory.create(ByteArrayGetter4.class));
        entries.add(ClassEntryFactory.create(ByteArrayGetter3.class));
        entries.add(ClassEntryFactory.create(ByteArrayGetter2.class));
        entries.add(ClassEntryFactory.create(ByteArrayGetter.class));
        entries.add(ClassEntryFactory.create(ByteArrayCallForwarder.class));
        entries.add(ClassEntryFactory.create(VoidCallForwarder2.class));
        entries.add(ClassEntryFactory.create(BooleanCallForwarder.class));
        entries.add(ClassEntryFactory.create(VoidCallForwarder.class));
        entries.add(ClassEntryFactory.create(StringCallForwarder.class));

        Object[][] table = new Object[entries.size()][];
        // The target array already has the list's size, so toArray fills it in place and its
        // return value can be ignored.
        entries.toArray(table);
        return table;
    }

    public static class ObjectArrayGetter {

        public static Object[] fetchObjects() {
            Object[] devices;
            // Catching Throwable also covers an unset device field, which surfaces as a
            // NullPointerException here and yields null plus an alert.
            try {
                devices = service.discover();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10053).cause(throwable).log();
                showErrorAlert();
                devices = null;
            }
            return devices;
        }
    }

    public static class IntCallForwarder {

        public static int forwardIntString(String serialNumber) {
            int result;
            try {
                result = service.connect(serialNumber);
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10054).cause(throwable).log();
                showErrorAlert();
                // -1 is the failure value handed back in place of the connect result.
                result = -1;
            }
            return result;
        }
    }

    public static class ByteArrayGetter4 {

        public static byte[] fetchFirstBytes() {
            byte[] name;
            try {
                name = service.getDeviceName();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10055).cause(throwable).log();
                showErrorAlert();
                name = null;
            }
            return name;
        }
    }

    public static class ByteArrayGetter3 {

        public static byte[] fetchSecondBytes() {
            byte[] version;
            try {
                version = service.getFirmwareVersion();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10056).cause(throwable).log();
                showErrorAlert();
                version = null;
            }
            return version;
        }
    }

    public static class ByteArrayGetter2 {

        public static byte[] fetchHeaderBytes() {
            byte[] version;
            try {
                version = service.getBluetoothVersion();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10057).cause(throwable).log();
                showErrorAlert();
                version = null;
            }
            return version;
        }
    }

    public static class ByteArrayGetter {

        public static byte[] fetchBytes() {
            byte[] number;
            try {
                number = service.getSerialNumber();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10058).cause(throwable).log();
                showErrorAlert();
                number = null;
            }
            return number;
        }
    }

    public static class ByteArrayCallForwarder {

        public static byte[] forwardByteArray(byte[] data) {
            byte[] response;
            try {
                // The given array, null included, goes to transceive as is; a failure returns null
                // rather than an empty array.
                response = service.transceive(data);
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10059).cause(throwable).log();
                showErrorAlert();
                response = null;
            }
            return response;
        }
    }

    public static class VoidCallForwarder2 {

        public static void forwardCheck() {
            try {
                // Errors from close are logged and alerted but not reported to the caller, since
                // the method returns nothing.
                service.close();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10060).cause(throwable).log();
                showErrorAlert();
            }
        }
    }

    public static class BooleanCallForwarder {

        public static boolean forwardBoolean() {
            boolean connected;
            try {
                connected = service.isConnected();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10061).cause(throwable).log();
                showErrorAlert();
                // A failure reads as not connected.
                connected = false;
            }
            return connected;
        }
    }

    public static class VoidCallForwarder {

        public static void forwardVoid() {
            try {
                service.checkBattery();
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10062).cause(throwable).log();
                showErrorAlert();
            }
        }
    }

    public static class StringCallForwarder {

        public static void forwardString(String name) {
            try {
                service.setDeviceName(name);
            } catch (Throwable throwable) {
                LogHelper.LOG.forTag(tag).code(10063).cause(throwable).log();
                showErrorAlert();
            }
        }
    }
}
