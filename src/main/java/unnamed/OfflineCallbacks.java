/*
 * Routes offline-function results from the SDK to one app listener held in a static field shared
 * by all instances, with the most recent constructor call deciding which listener is used. Each
 * nested class has a static invoke that logs, converts the int status with AstStatus.find and
 * calls one listener method. Any Throwable from the listener is logged and reported as an
 * UNCHECKED_EXCEPTION_OFFLINEFUNCTIONS_LISTENER alert to the JNI interface component.
 * getCallbackClasses lists the five nested classes, and dispatchPendingEvents invokes all of them
 * when nb_15 returns -1.
 */
package unnamed;

import com.selrira.midapp.ast.api.AstOfflineFunctionsListener;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkAlert;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class OfflineCallbacks {
    private static final String TAG = LogHelper.tag(OfflineCallbacks.class);

    /**
     * Null until an instance is constructed; a callback run earlier fails inside its try and ends
     * as an alert.
     */
    static AstOfflineFunctionsListener listener;

    public OfflineCallbacks(AstOfflineFunctionsListener listener) {
        OfflineCallbacks.listener = listener;
    }

    /**
     * Does nothing unless nb_15 returns -1. Then the one context array from nb_12(0) is shared by
     * the five callbacks, and element 1 is read three ways. For a context {"0","5","2"},
     * ProvidePinEnd gets 5 and 2, OtpEnd gets "5", SecureSequenceEnd gets the bytes of "5", and
     * ReSynchronizationDataEnd gets "5" and 2. Parse or index failures are not caught and stop the
     * remaining calls, though ProvidePinBegin has already run by then.
     */
    public static void dispatchPendingEvents() {
        SdkInterface sdk = new SdkInterface();
        int type = sdk.nb_15();

        // Invokes every callback with the context returned by the native side
        if (type == -1) {
            String[] cbContext = sdk.nb_12(0);
            ProvidePinBegin.invoke();
            ProvidePinEnd
                    .invoke(Integer.parseInt(cbContext[0]), Integer.parseInt(cbContext[1]),
                            Integer.parseInt(cbContext[2]));
            OtpEnd.invoke(Integer.parseInt(cbContext[0]), cbContext[1]);
            SecureSequenceEnd
                    .invoke(Integer.parseInt(cbContext[0]), cbContext[1].getBytes());
            ReSynchronizationDataEnd
                    .invoke(Integer.parseInt(cbContext[0]), cbContext[1],
                            Integer.parseInt(cbContext[2]));
        }
    }

    /**
     * One ClassEntryFactory row per nested class, in the same order dispatchPendingEvents calls
     * them.
     */
    public static Object[][] getCallbackClasses() {
        List<Object[]> entries = new ArrayList<Object[]>();
        entries.add(ClassEntryFactory.create(ProvidePinBegin.class));
        entries.add(ClassEntryFactory.create(ProvidePinEnd.class));
        entries.add(ClassEntryFactory.create(OtpEnd.class));
        entries.add(ClassEntryFactory.create(SecureSequenceEnd.class));
        entries.add(ClassEntryFactory.create(ReSynchronizationDataEnd.class));

        Object[][] result = new Object[entries.size()][];
        entries.toArray(result);

        return result;
    }

    // // // // // // // // // // // // CALLBACK IMPLEMENTATIONS // // // // // // // // // // // //

    public static class ReSynchronizationDataEnd {
        /**
         * The synchronization data string and retry count are passed to the listener unchanged;
         * only the status is mapped.
         */
        public static void invoke(int _status, String _otpSynchronizationData,
                                  int _keystorageRetries) {

            LogHelper.LOG.entry(TAG).code(10193).log();

            try {
                listener.onGetReSynchronizationDataEnd(AstStatus.find(_status),
                                                              _otpSynchronizationData,
                                                              _keystorageRetries);
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10194).exception(listenerException).code(10195)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_OFFLINEFUNCTIONS_LISTENER.getCode());
            }
        }
    }

    public static class SecureSequenceEnd {
        /**
         * The byte array reaches the listener as given; no length or null check happens here.
         */
        public static void invoke(int _status, byte[] _sequence) {

            LogHelper.LOG.entry(TAG).code(10190).log();

            try {
                listener.onGenerateSecureSequenceEnd(AstStatus.find(_status), _sequence);
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10191).exception(listenerException).code(10192)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_OFFLINEFUNCTIONS_LISTENER.getCode());
            }
        }
    }

    public static class OtpEnd {
        /**
         * Passes the OTP string straight through; on a listener failure the alert uses the
         * offline-functions code, not the keystorage one.
         */
        public static void invoke(int _status, String _otp) {

            LogHelper.LOG.entry(TAG).code(10187).log();

            try {
                listener.onGenerateOtpEnd(AstStatus.find(_status), _otp);
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10188).exception(listenerException).code(10189)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_OFFLINEFUNCTIONS_LISTENER.getCode());
            }
        }
    }

    public static class ProvidePinEnd {
        /**
         * Same mapping as the keystorage end callbacks: status through AstStatus.find, the two
         * ints unchanged.
         */
        public static void invoke(int _status, int _keystorageStatus, int _keystorageRetries) {

            LogHelper.LOG.entry(TAG).code(10184).log();

            try {
                listener.onProvidePinEnd(AstStatus.find(_status), _keystorageStatus,
                                                _keystorageRetries);
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10185).exception(listenerException).code(10186)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_OFFLINEFUNCTIONS_LISTENER.getCode());
            }
        }
    }

    public static class ProvidePinBegin {
        /**
         * Takes no arguments, so only a failure of the listener itself can reach the catch.
         */
        public static void invoke() {

            LogHelper.LOG.entry(TAG).code(10181).log();

            try {
                listener.onProvidePinBegin();
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10182).exception(listenerException).code(10183)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_OFFLINEFUNCTIONS_LISTENER.getCode());
            }
        }
    }
}
