/*
 * Routes keystorage results from the SDK to one app listener held in a static field, so all
 * instances share it and the most recently constructed one is used. Each nested class has a static
 * invoke that logs, converts the int status with AstStatus.find and calls the matching listener
 * method. Any Throwable from the listener is logged and raised as an
 * UNCHECKED_EXCEPTION_KEYSTORAGE_LISTENER alert to the JNI interface component instead of
 * propagating. getCallbackClasses lists the four nested classes through ClassEntryFactory, and
 * dispatchPendingEvents calls all four invoke methods itself when nb_15 returns -1.
 */
package unnamed;

import com.selrira.midapp.ast.api.AstKeystorageListener;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkAlert;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class KeystorageCallbacks {
    private static final String TAG = LogHelper.tag(KeystorageCallbacks.class);

    /**
     * Set only by the constructor. Until an instance has been built it is null, and each callback
     * then throws NullPointerException inside its try, which ends as an alert rather than a crash.
     */
    static AstKeystorageListener listener;

    public KeystorageCallbacks(AstKeystorageListener listener) {
        KeystorageCallbacks.listener = listener;
    }

    /**
     * Any nb_15 result other than -1 makes this a no-op. On -1, one string array from nb_12(0)
     * feeds all four callbacks in order. Element 0 is parsed as the status each time, and elements
     * 1 and 2 as keystorage status and retries. For example {"0","1","3"} gives OpenKeystorageEnd
     * and ChangePasswordEnd status 0, keystorage status 1 and 3 retries. A non-numeric element
     * throws NumberFormatException, and a shorter array throws ArrayIndexOutOfBoundsException.
     * Neither is caught here, so the remaining callbacks are skipped.
     */
    public static void dispatchPendingEvents() {
        SdkInterface sdk = new SdkInterface();
        int type = sdk.nb_15();

        // Invokes every callback with the context returned by the native side
        if (type == -1) {
            String[] cbContext = sdk.nb_12(0);
            PasswordNotSet.invoke();
            OpenKeystorageEnd
                    .invoke(Integer.parseInt(cbContext[0]), Integer.parseInt(cbContext[1]),
                            Integer.parseInt(cbContext[2]));
            SetPasswordEnd.invoke(Integer.parseInt(cbContext[0]));
            ChangePasswordEnd
                    .invoke(Integer.parseInt(cbContext[0]), Integer.parseInt(cbContext[1]),
                            Integer.parseInt(cbContext[2]));
        }
    }

    /**
     * Builds one row per nested callback class with ClassEntryFactory. The rows come in the order
     * PasswordNotSet, OpenKeystorageEnd, SetPasswordEnd, ChangePasswordEnd. toArray then fills the
     * pre-sized outer array with the rows the factory returned.
     */
    public static Object[][] getCallbackClasses() {
        List<Object[]> entries = new ArrayList<Object[]>();
        entries.add(ClassEntryFactory.create(PasswordNotSet.class));
        entries.add(ClassEntryFactory.create(OpenKeystorageEnd.class));
        entries.add(ClassEntryFactory.create(SetPasswordEnd.class));
        entries.add(ClassEntryFactory.create(ChangePasswordEnd.class));

        Object[][] result = new Object[entries.size()][];
        entries.toArray(result);

        return result;
    }

    // // // // // // // // // // // // CALLBACK IMPLEMENTATIONS // // // // // // // // // // // //

    public static class ChangePasswordEnd {
        /**
         * The raw status goes through AstStatus.find; keystorage status and retries reach the
         * listener unchanged.
         */
        public static void invoke(int _status, int _keystorageStatus, int _keystorageRetries) {

            LogHelper.LOG.entry(TAG).code(10178).log();

            // Catching Throwable rather than Exception keeps any failure of the app listener,
            // errors included, from returning to the caller of invoke.
            try {
                listener.onChangePasswordEnd(AstStatus.find(_status), _keystorageStatus,
                                                    _keystorageRetries);
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10179).exception(listenerException).code(10180)
                        .log();
                // Each alert uses a fresh SdkInterface, since this class keeps none.
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_KEYSTORAGE_LISTENER.getCode());
            }
        }
    }

    public static class SetPasswordEnd {
        /**
         * Carries only a status, so the listener's onSetPasswordEnd gets nothing else.
         */
        public static void invoke(int _status) {

            LogHelper.LOG.entry(TAG).code(10175).log();

            try {
                listener.onSetPasswordEnd(AstStatus.find(_status));
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10176).exception(listenerException).code(10177)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_KEYSTORAGE_LISTENER.getCode());
            }
        }
    }

    public static class OpenKeystorageEnd {
        /**
         * Same shape as ChangePasswordEnd: status is mapped, the two ints pass through.
         */
        public static void invoke(int _status, int _keystorageStatus, int _keystorageRetries) {

            LogHelper.LOG.entry(TAG).code(10172).log();

            try {
                listener.onOpenKeystorageEnd(AstStatus.find(_status), _keystorageStatus,
                                                    _keystorageRetries);
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10173).exception(listenerException).code(10174)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_KEYSTORAGE_LISTENER.getCode());
            }
        }
    }

    public static class PasswordNotSet {
        /**
         * No data reaches the listener; in dispatchPendingEvents this runs first, before any
         * context element is parsed.
         */
        public static void invoke() {

            LogHelper.LOG.entry(TAG).code(10169).log();

            try {
                listener.onPasswordIsNotSet();
            } catch (Throwable listenerException) {
                LogHelper.LOG.entry(TAG)
                        .code(10170).exception(listenerException).code(10171)
                        .log();
                SdkInterface sdk = new SdkInterface();
                sdk.doAlert(AstDeviceType.VIRTUALDEVICE.getKey(),
                                   SdkComponent.JNI_INTERFACE.getCode(),
                                   SdkAlert.UNCHECKED_EXCEPTION_KEYSTORAGE_LISTENER.getCode());
            }
        }
    }
}
