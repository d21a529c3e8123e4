/*
 * Bridges raw event data to an AstSdkListener. Each static nested class wraps one listener method:
 * it turns integer codes into Ast enum values with their find methods and forwards strings, byte
 * arrays and lists as they are. All of them read the one static listener field, which the
 * constructor and setListener both write, so every instance and every nested class shares a single
 * listener. Each notify method catches any Throwable, logs it under logTag and raises an alert
 * through a new SdkInterface, so no failure leaves the method. dispatchEvents calls each of the 42
 * nested classes once from one string array, and getCallbackClasses returns an entry for each of
 * those same 42 classes, built by ClassEntryFactory.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.enums.AstCheckPinReason;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmationType;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstMessageType;
import com.selrira.midapp.ast.api.enums.AstPinReason;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertySynchronizationDirection;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import unnamed.AppConfigReader;
import unnamed.ClassEntryFactory;
import unnamed.LogHelper;
import unnamed.SdkComponent;
import unnamed.UpdateCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives the native callbacks and dispatches events to
 * the AST SDK callbacks. This class simply converts the input to the
 * appropriate types.
 */
public class SdkCallbackDispatcher {

    /**
     * One tag for the outer class is shared by every nested callback, so a failure in any notify
     * method is logged under the same tag and is told apart only by its message identifiers.
     */
    private static final String logTag = LogHelper.tag(SdkCallbackDispatcher.class);

    /**
     * The AST SDK callback listener
     */
    protected static AstSdkListener listener = null;

    /**
     * @param l The AST SDK callback listener
     */
    public SdkCallbackDispatcher(AstSdkListener l) {
        // This writes the static field, not an instance field, so building a second dispatcher
        // replaces the listener for all nested classes at once. The constructed object itself
        // holds no state of its own.
        listener = l;
    }

    /**
     * Invokes every callback once with the data delivered by the native side,
     * if the native side reports -1.
     */
    public static void dispatchEvents() {

        // A new SdkInterface is created on each call and then dropped; nothing from it is kept
        // between passes.
        SdkInterface sdkInterface = new SdkInterface();

        // The whole pass runs only when nb_15 returns -1. Any other value makes the method return
        // at once without touching the listener.
        if (sdkInterface.nb_15() == -1) {

            String Data[];

            // nb_12 is called with 0L, and its result is read by position. Every call below
            // indexes this same array at 0 to 5, so it needs at least six entries, or
            // ArrayIndexOutOfBoundsException is thrown before the listener is reached.
            Data = sdkInterface.nb_12(0L);

            // Integer.parseInt runs here, in the caller and outside each notify method's try
            // block. A non-numeric field therefore throws NumberFormatException out of
            // dispatchEvents and skips every later call. Each of Data[0] to Data[5] is parsed as
            // an int by at least one call in the pass, so all six must be decimal integers for the
            // pass to reach its end.
            ActivationBeginCallback.notifyActivationBegin(Integer.parseInt(Data[0])
                    );
            ActivationEndCallback.notifyActivationEnd(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            // Arrays.asList wraps the single Data[1] string in a fixed-size list of length one. A
            // listener that tries to add to it or remove from it gets
            // UnsupportedOperationException.
            LoginBeginCallback.notifyLoginBegin(Integer.parseInt(Data[0])
                    , Arrays.asList(Data[1])
                    );
            // Data[2] and Data[3] go through as strings for the account and issuer ids, while
            // Data[4] and Data[5] are parsed as the application id and the account type.
            LoginEndCallback.notifyLoginEnd(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    , Data[2]
                    , Data[3]
                    , Integer.parseInt(Data[4])
                    , Integer.parseInt(Data[5])
                    );
            // After the listener returns, a status that resolves to an update value also makes
            // ReActivationEndCallback toggle the update flag.
            ReActivationEndCallback.notifyReActivationEnd(Integer.parseInt(Data[0])
                    );
            PinChangeBeginCallback.notifyPinChangeBegin(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            PinChangeEndCallback.notifyPinChangeEnd(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    , Integer.parseInt(Data[2])
                    );
            // The server and device connection calls receive the same two parsed fields, but each
            // is resolved against AstConnectionState inside its own callback.
            ServerConnectionCallback.notifyServerConnection(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            DeviceConnectionCallback.notifyDeviceConnection(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            TransactionBlockBeginCallback.notifyTransactionBlockBegin(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            TransactionBlockEndCallback.notifyTransactionBlockEnd(Integer.parseInt(Data[0])
                    );
            // The same index means different things from call to call. Here Data[1] is the summary
            // text, while most other calls parse it as an int.
            TransactionBeginCallback.notifyTransactionBegin(Integer.parseInt(Data[0])
                    , Data[1]
                    , Integer.parseInt(Data[2])
            );
            TransactionEndCallback.notifyTransactionEnd(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            DisplayMessageCallback.notifyDisplayMessage(Integer.parseInt(Data[0])
                    ,Data[1],Integer.parseInt(Data[2])
                    );
            // These four calls, and the two busy calls near the end, take no arguments, so they
            // read nothing from Data. Only a failure inside the listener can occur in them, and
            // each notify method catches that itself.
            InfoHardwareDisplayMessageBeginCallback.notifyInfoHardwareDisplayMessageBegin();
            InfoHardwareDisplayMessageEndCallback.notifyInfoHardwareDisplayMessageEnd();
            InfoHardwareTransactionBeginCallback.notifyInfoHardwareTransactionBegin();
            InfoHardwareTransactionEndCallback.notifyInfoHardwareTransactionEnd();
            PinRequiredBeginCallback.notifyPinRequiredBegin(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            PinRequiredEndCallback.notifyPinRequiredEnd(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    , Integer.parseInt(Data[2])
                    );
            AlertCallback.notifyAlert(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    , Integer.parseInt(Data[2])
                    );
            // The String[] this returns is thrown away here, so in this pass only its logging and
            // alert paths have any visible effect.
            ConfigParameterReader.getConfigParameter(Integer.parseInt(Data[0])
                    );
            // String.getBytes uses the platform default charset, so for non-ASCII text the bytes
            // the listener receives depend on that charset.
            CertificateDataAvailableCallback.notifyCertificateDataAvailable(Integer.parseInt(Data[0])
                    , Data[1].getBytes()

                    );
            TransportPinBeginCallback.notifyTransportPinBegin(Integer.parseInt(Data[0])
                    );
            TransportPinEndCallback.notifyTransportPinEnd(Integer.parseInt(Data[0])
                    );
            PinUnblockBeginCallback.notifyPinUnblockBegin();
            PinUnblockEndCallback.notifyPinUnblockEnd(Integer.parseInt(Data[0])
                    ,Integer.parseInt(Data[1])
                    );
            SetPropertyBeginCallback.notifySetPropertyBegin(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            SetPropertyEndCallback.notifySetPropertyEnd(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    , Integer.parseInt(Data[2])
                    , Integer.parseInt(Data[3])
                    );
            GetPropertyBeginCallback.notifyGetPropertyBegin(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            // Data[2] becomes the property bytes through the same default-charset getBytes, while
            // the four numeric fields around it are parsed as ints.
            GetPropertyEndCallback.notifyGetPropertyEnd(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    , Data[2].getBytes()
                    , Integer.parseInt(Data[3])
                    , Integer.parseInt(Data[4])
                    , Integer.parseInt(Data[5])
                    );
            // The cast to Object only selects the parameter type. At runtime the value is still a
            // String, and the casts inside notifyInformationAvailable decide whether it is
            // accepted.
            InformationAvailableCallback.notifyInformationAvailable(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    , (Object)(Data[2])
                    );
            ReportCallback.notifyReport(Integer.parseInt(Data[0])
                    , Integer.parseInt(Data[1])
                    );
            // Like LoginBegin, DeactivateEnd and DetectHwDevicesEnd each receive a fixed-size
            // one-element list around Data[1].
            DeactivateEndCallback.notifyDeactivateEnd(Integer.parseInt(Data[0])
                    , Arrays.asList(Data[1])
                    );
            DetectHwDevicesEndCallback.notifyDetectHwDevicesEnd(Integer.parseInt(Data[0])
                    , Arrays.asList(Data[1])
                    );
            ConnectHwDeviceEndCallback.notifyConnectHwDeviceEnd(Integer.parseInt(Data[0])
                    );
            DisconnectHwDeviceEndCallback.notifyDisconnectHwDeviceEnd(Integer.parseInt(Data[0])
                    );
            RegisterOfflineFunctionsEndCallback.notifyRegisterOfflineFunctionsEnd(Integer.parseInt(Data[0])
                    );
            // This is the only call that passes Data[0] as a string, here as the property name,
            // instead of parsing it as an int.
            PropertySynchronizationCallback.notifyPropertySynchronization(Data[0]
                    , Integer.parseInt(Data[1])
                    , Integer.parseInt(Data[2])
                    , Integer.parseInt(Data[3])
                    );
            BusyBeginCallback.notifyBusyBegin();
            BusyEndCallback.notifyBusyEnd();
            // SetUserIdEnd is the last call, so it runs only if every parseInt and array access
            // above has succeeded.
            SetUserIdEndCallback.notifySetUserIdEnd(Integer.parseInt(Data[0])
                    );
        }
}

    /**
     * Sets the listener of the AST SDK
     * @param l The new listener
     */
    public static void setListener(AstSdkListener l) {
        // This replaces the same static field the constructor writes. The next notify call on any
        // nested class uses the new listener. After null is passed, every listener call throws
        // NullPointerException, which each catch turns into a log entry and an alert.
        listener = l;
    }

    /**
     * One row is built through ClassEntryFactory.entryOf for each nested class, 42 rows in all, in
     * an order that differs from the call order in dispatchEvents. A new nested class appears in
     * the result only if a line for it is added here.
     */
    public static Object[][] getCallbackClasses ()  {
         List<Object[]> list = new ArrayList<Object[]>();
         list.add(ClassEntryFactory.entryOf(ConfigParameterReader.class));
         list.add(ClassEntryFactory.entryOf(ActivationBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(ActivationEndCallback.class));
         list.add(ClassEntryFactory.entryOf(AlertCallback.class));
         list.add(ClassEntryFactory.entryOf(CertificateDataAvailableCallback.class));
         list.add(ClassEntryFactory.entryOf(ConnectHwDeviceEndCallback.class));
         list.add(ClassEntryFactory.entryOf(DeactivateEndCallback.class));
         list.add(ClassEntryFactory.entryOf(DetectHwDevicesEndCallback.class));
         list.add(ClassEntryFactory.entryOf(DeviceConnectionCallback.class));
         list.add(ClassEntryFactory.entryOf(DisconnectHwDeviceEndCallback.class));
         list.add(ClassEntryFactory.entryOf(DisplayMessageCallback.class));
         list.add(ClassEntryFactory.entryOf(GetPropertyBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(GetPropertyEndCallback.class));
         list.add(ClassEntryFactory.entryOf(InfoHardwareDisplayMessageBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(InfoHardwareDisplayMessageEndCallback.class));
         list.add(ClassEntryFactory.entryOf(InfoHardwareTransactionBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(InfoHardwareTransactionEndCallback.class));
         list.add(ClassEntryFactory.entryOf(InformationAvailableCallback.class));
         list.add(ClassEntryFactory.entryOf(LoginBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(LoginEndCallback.class));
         list.add(ClassEntryFactory.entryOf(PinChangeBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(PinChangeEndCallback.class));
         list.add(ClassEntryFactory.entryOf(PinRequiredBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(PinRequiredEndCallback.class));
         list.add(ClassEntryFactory.entryOf(PinUnblockBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(PinUnblockEndCallback.class));
         list.add(ClassEntryFactory.entryOf(ReActivationEndCallback.class));
         list.add(ClassEntryFactory.entryOf(ReportCallback.class));
         list.add(ClassEntryFactory.entryOf(ServerConnectionCallback.class));
         list.add(ClassEntryFactory.entryOf(SetPropertyBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(SetPropertyEndCallback.class));
         list.add(ClassEntryFactory.entryOf(TransactionBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(TransactionBlockBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(TransactionBlockEndCallback.class));
         list.add(ClassEntryFactory.entryOf(TransactionEndCallback.class));
         list.add(ClassEntryFactory.entryOf(TransportPinBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(TransportPinEndCallback.class));
         list.add(ClassEntryFactory.entryOf(RegisterOfflineFunctionsEndCallback.class));
         list.add(ClassEntryFactory.entryOf(PropertySynchronizationCallback.class));
         list.add(ClassEntryFactory.entryOf(BusyBeginCallback.class));
         list.add(ClassEntryFactory.entryOf(BusyEndCallback.class));
         list.add(ClassEntryFactory.entryOf(SetUserIdEndCallback.class));
         
         // The target array is sized to list.size(), 42 here, so toArray fills it in place instead
         // of allocating a new one, and the array returned is the same object passed in.
         Object[][] array = new Object[list.size()][];
         list.toArray(array);
         return array;
     }
    
    /** setUserId has been finished
     */
    public static class SetUserIdEndCallback {


        /**
         * The status code is resolved with AstStatus.find inside the try, so a failure in that
         * lookup is handled the same way as a failure in the listener.
         */
        public static void notifySetUserIdEnd(int status)  {
            try {
                listener.onSetUserIdEnd(AstStatus.find (status));
            } catch (Throwable th) {
                // The throwable is logged between two message identifiers, then an alert is raised
                // with the virtual device key, the JNI interface component code and the
                // unchecked-listener-exception code. Each notify method below ends with the same
                // two steps, each with its own distinct pair of identifiers.
                LogHelper.LOG.error(logTag).message(10399).exception(th).message(10400).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    /**
     * Forwards the end of a busy phase to the listener; there is nothing to convert.
     */
    public static class BusyEndCallback {


        /**
         * With no arguments, only the listener call can throw here, including NullPointerException
         * when no listener has been set.
         */
        public static void notifyBusyEnd()  {
            try {
                listener.onBusyEnd();
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10397).exception(th).message(10398).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    /**
     * The counterpart of BusyEndCallback; dispatchEvents calls it just before BusyEndCallback.
     */
    public static class BusyBeginCallback {


        public static void notifyBusyBegin()  {
            try {
                listener.onBusyBegin();
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10395).exception(th).message(10396).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    /**
     * Forwards a property synchronization event: the owner, direction and status codes are each
     * resolved to their enum, and the property name is passed on unchanged.
     */
    public static class PropertySynchronizationCallback {


        public static void notifyPropertySynchronization(String property,
                int ownerValue,
                int directionValue,
                int statusValue
                )  {
            try {
                String propertyParsed;
                AstPropertyOwner ownerParsed;
                AstPropertySynchronizationDirection directionParsed;
                AstStatus statusParsed;
                // The owner uses findPropertyOwner while direction and status use find. All three
                // lookups finish before the listener is called, so a throw in any of them means
                // the listener is not called at all.
                ownerParsed = AstPropertyOwner.findPropertyOwner(ownerValue);
                directionParsed = AstPropertySynchronizationDirection.find(directionValue);
                statusParsed = AstStatus.find(statusValue);
                propertyParsed = property;
                listener.onPropertySynchronization(propertyParsed,
                        ownerParsed, 
                        directionParsed, 
                        statusParsed);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10393).exception(th).message(10394).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    /**
     * Converts one status code with AstStatus.find and forwards it as the result of registering
     * offline functions.
     */
    public static class RegisterOfflineFunctionsEndCallback {


        public static void notifyRegisterOfflineFunctionsEnd(int statusValue
                )  {
            try {
                AstStatus statusParsed;
                statusParsed = AstStatus.find(statusValue);
                listener.onRegisterOfflineFunctionsEnd(statusParsed);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10391).exception(th).message(10392).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    /**
     * Forwards the status of a hardware device disconnect, resolved with AstStatus.find.
     */
    public static class DisconnectHwDeviceEndCallback {


        public static void notifyDisconnectHwDeviceEnd(int statusValue
                )  {
            try {
                AstStatus statusParsed;
                statusParsed = AstStatus.find(statusValue);
                listener.onDisconnectHwDeviceEnd(statusParsed);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10389).exception(th).message(10390).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    /**
     * Same shape as DisconnectHwDeviceEndCallback, but calls onConnectHwDeviceEnd.
     */
    public static class ConnectHwDeviceEndCallback {


        public static void notifyConnectHwDeviceEnd(int statusValue
                )  {
            try {
                AstStatus statusParsed;
                statusParsed = AstStatus.find(statusValue);
                listener.onConnectHwDeviceEnd(statusParsed);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10387).exception(th).message(10388).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    /**
     * Forwards the status together with the list of detected devices. The list reference is handed
     * over as received, not copied here.
     */
    public static class DetectHwDevicesEndCallback {


        public static void notifyDetectHwDevicesEnd(int statusValue
                ,List<String> detectedDevices
                )  {
            try {
                AstStatus statusParsed;
                statusParsed = AstStatus.find(statusValue);
                listener.onDetectHwDevicesEnd(statusParsed
                ,detectedDevices
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10385).exception(th).message(10386).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class DeactivateEndCallback {


        /**
         * The status is resolved, and alreadyDeactivated goes to the listener as the same list
         * object that was passed in.
         */
        public static void notifyDeactivateEnd(int statusValue
                ,List<String> alreadyDeactivated
                )  {
            try {
                AstStatus statusParsed;
                statusParsed = AstStatus.find(statusValue);
                listener.onDeactivateEnd(statusParsed
                ,alreadyDeactivated
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10383).exception(th).message(10384).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class ReportCallback {


        /**
         * Only the device type is resolved; reportValue reaches the listener as the raw int.
         */
        public static void notifyReport(int deviceTypeValue
                ,int reportValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                listener.onReport(deviceTypeParsed
                ,reportValue
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10381).exception(th).message(10382).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class InformationAvailableCallback {


        /**
         * Unlike the other callbacks, this one filters by key. Only five keys are handled, and
         * each is checked for the runtime type of value it expects.
         */
        public static void notifyInformationAvailable(int contextTypeValue
                ,int keyValue
                ,Object value
                )  {
            try {
                AstContextType contextTypeParsed;
                AstInformationKey keyParsed;
                Object valueParsed;
                // The key is resolved first because it decides how value is treated. The context
                // type is looked up only after the switch, so an unsupported key returns before
                // that lookup. If find returns null, switching on it throws NullPointerException,
                // which the catch below handles.
                keyParsed = AstInformationKey.find(keyValue);
                switch(keyParsed) {
                case LOCAL_KS_DEVICE_NAME:
                    // Class.cast throws ClassCastException when value is not a byte[], and the
                    // catch below turns that into a log entry and an alert. A null value passes
                    // the cast and stays null.
                    valueParsed = byte[].class.cast(value);
                    break;
                case UNSUPPORTED_HOST_DEVICE:
                    // This key carries no payload: the listener receives null whatever value was
                    // passed.
                    valueParsed = null;
                    break;
                case DEVICE_SERIAL_NUMBER:
                    valueParsed = byte[].class.cast(value);
                    break;
                case DEVICE_HARDWARE_VERSION:
                    valueParsed = byte[].class.cast(value);
                    break;
                case DEVICE_ID:
                    // DEVICE_ID needs value boxed as an Integer. A byte[] or a String here fails
                    // the cast and reaches the catch.
                    valueParsed = Integer.class.cast(value);
                    break;
                default:
                    // other values are currently not supported and not
                    // processed/passed to
                    // listener
                    return;
                }
                contextTypeParsed = AstContextType.find(contextTypeValue);
                listener.onInformationAvailable(contextTypeParsed
                ,keyParsed
                ,valueParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10379).exception(th).message(10380).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class GetPropertyEndCallback {


        /**
         * Three codes are resolved, the property type through findPropertyType. The byte array and
         * the min and max bounds pass through unchanged.
         */
        public static void notifyGetPropertyEnd(int deviceTypeValue
                ,int statusValue
                ,byte[] value
                ,int typeValue
                ,int min
                ,int max
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus statusParsed;
                AstPropertyType typeParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                statusParsed = AstStatus.find(statusValue);
                typeParsed = AstPropertyType.findPropertyType(typeValue);
                listener.onGetPropertyEnd(deviceTypeParsed
                ,statusParsed
                ,value
                ,typeParsed
                ,min
                ,max
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10377).exception(th).message(10378).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class GetPropertyBeginCallback {


        /**
         * propertyIdValue is resolved with AstStatus.find, the same lookup used for status codes,
         * and is passed to the listener as its second argument.
         */
        public static void notifyGetPropertyBegin(int deviceTypeValue
                ,int propertyIdValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus propertyIdParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                propertyIdParsed = AstStatus.find(propertyIdValue);
                listener.onGetPropertyBegin(deviceTypeParsed
                ,propertyIdParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10375).exception(th).message(10376).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class SetPropertyEndCallback {


        /**
         * Resolves the device type and status, and passes min and max through as raw ints.
         */
        public static void notifySetPropertyEnd(int deviceTypeValue
                ,int statusValue
                ,int min
                ,int max
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus statusParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                statusParsed = AstStatus.find(statusValue);
                listener.onSetPropertyEnd(deviceTypeParsed
                ,statusParsed
                ,min
                ,max
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10373).exception(th).message(10374).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class SetPropertyBeginCallback {


        /**
         * Has the same shape as GetPropertyBeginCallback: the device type through
         * AstDeviceType.find, the property id through AstStatus.find.
         */
        public static void notifySetPropertyBegin(int deviceTypeValue
                ,int propertyIdValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus propertyIdParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                propertyIdParsed = AstStatus.find(propertyIdValue);
                listener.onSetPropertyBegin(deviceTypeParsed
                ,propertyIdParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10371).exception(th).message(10372).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class PinUnblockEndCallback {


        /**
         * retryCounter is forwarded as a raw int with no range check.
         */
        public static void notifyPinUnblockEnd(int statusValue
                ,int retryCounter
                )  {
            try {
                AstStatus statusParsed;
                
                statusParsed = AstStatus.find(statusValue);
                
                listener.onPinUnblockEnd(statusParsed
                ,retryCounter
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10369).exception(th).message(10370).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class PinUnblockBeginCallback {


        /**
         * Forwards the start of a PIN unblock; takes no arguments.
         */
        public static void notifyPinUnblockBegin()  {
            try {
                listener.onPinUnblockBegin();
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10367).exception(th).message(10368).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class TransportPinEndCallback {


        /**
         * The result code is resolved with AstStatus.find before onTransportPinEnd is called.
         */
        public static void notifyTransportPinEnd(int resultValue
                )  {
            try {
                AstStatus resultParsed;
                resultParsed = AstStatus.find(resultValue);
                listener.onTransportPinEnd(resultParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10365).exception(th).message(10366).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class TransportPinBeginCallback {


        /**
         * The reason is resolved with AstCheckPinReason.find. This is a different enum from the
         * AstPinReason that PinRequiredBeginCallback uses.
         */
        public static void notifyTransportPinBegin(int reasonValue
                )  {
            try {
                AstCheckPinReason reasonParsed;
                reasonParsed = AstCheckPinReason.find(reasonValue);
                listener.onTransportPinBegin(reasonParsed);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10363).exception(th).message(10364).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class CertificateDataAvailableCallback {


        /**
         * Only the device type is resolved; the certificate bytes are forwarded as the same array
         * that was received.
         */
        public static void notifyCertificateDataAvailable(int deviceTypeValue
                ,byte[] certificateInfo
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                listener.onCertificateDataAvailable(deviceTypeParsed
                ,certificateInfo
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10361).exception(th).message(10362).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }
    
    
    /**
     * Unlike the notify methods, this returns a value. It gives a one-element array for scalar
     * parameters, a list-sized array for WHITELIST, an empty array on SdkException, and null when
     * any other Throwable is caught.
     */
    public static class ConfigParameterReader {
        
        /**
         * Get the configuration parameters.
         * @param sdkParameterId SDK parameter ID
         * @return Config parameter value
         */
        public static String[] getConfigParameter (int sdkParameterId) {
            try {

                // A new AppConfigReader is built from the current static listener on every call;
                // nothing is cached between calls.
                AppConfigReader configReader = new AppConfigReader(listener);

                // get the configuration parameter of the current application
                AstConfigParameter astConfigParameter = null;
                // findById maps the numeric id to the enum, and the switch below then picks the
                // reader call and the string form for that parameter.
                astConfigParameter = AstConfigParameter.findById(sdkParameterId);
            
                // value keeps its initial empty string and is read only by the default branch.
                String value = "";
                
                try {
                    // A null astConfigParameter makes this switch throw NullPointerException. That
                    // skips the inner SdkException catch and reaches the outer Throwable catch, so
                    // the caller gets null.
                    switch(astConfigParameter){
                    case CONNECTION_RETRY_COUNTER :
                    case CONNECTION_RETRY_INTERVAL :
                    case SERVER_BUSY_TIMEOUT :
                        // Integer parameters are read as Integer and written in decimal; for
                        // example, a stored 3 yields {"3"}. Integer.toString unboxes its argument,
                        // so a null from the reader throws NullPointerException.
                        return new String[]{Integer.toString(configReader.getParameter(Integer.class, astConfigParameter))};
                    case ALLOWED_HOST_DEVICES :
                    case CERTIFICATE_POLICY :
                    case CONFIG_BUNDLE :    
                    case WEB_VIEW_ERROR_PAGE :
                        // String parameters are returned as read, with no conversion, so a null
                        // from the reader becomes a one-element array holding null.
                        return new String[]{configReader.getParameter(String.class, astConfigParameter)};
                    case ALLOW_OFFLINE_PIN_VERIFICATION :
                    case USE_DEVICE_NAME_HARDWARE : 
                    case USE_DEVICE_NAME_SOFTWARE :
                        // Boolean.toString also unboxes, so the result is exactly "true" or
                        // "false", and a null from the reader throws.
                        return new String[]{Boolean.toString(configReader.getParameter(Boolean.class, astConfigParameter))};
                    case WHITELIST :
                        // The size of the list sets the length of the array. An empty list yields
                        // an empty array, the same shape as the SdkException result below.
                        return configReader.getParameterList(astConfigParameter).toArray(new String[0]);
                    case USER_CREDENTIALS_PATH :
                    case LANGUAGE :
                    case BROWSER_ERROR_CODES: 
                    case WEB_VIEW_BASIC_AUTH : 
                    case BLUETOOTH_DISABLE_TIMEOUT :
                        // These five parameters are recognized but rejected. The throw lands in
                        // the inner catch just below, which returns an empty array rather than
                        // null.
                        throw new SdkException(SdkComponent.ROUTER, SdkError.UNKNOWN_PARAMETER_ERROR.getCode());
                    default :
                        // Any parameter not listed above yields a one-element array holding value,
                        // not an error.
                        return new String[]{value};
                    }
                    
                } catch (final SdkException e) {
                    // Logs the parameter enum together with the exception and raises no alert,
                    // unlike the outer catch.
                    LogHelper.LOG.error(logTag).message(10358)
                    .value(astConfigParameter).exception(e).log();
                    return new String[0];
                }
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10359).exception(th).message(10360).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }    
            // Reached only after the outer catch, since every other path returns from inside the
            // switch or the inner catch.
            return null;
        }
    }
    
    public static class AlertCallback {
        
        /**
         * Only the device type is resolved; alertId and alertCategory go to the listener as raw
         * ints.
         */
        public static void notifyAlert(int deviceType, int alertId, int alertCategory) {
            try {
                listener.onAlert(AstDeviceType.find(deviceType), alertId, alertCategory);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10356).exception(th).message(10357).log();
                new SdkInterface().doAlert(
                        AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(),
                        SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }
    
    public static class PinRequiredEndCallback {
        
        /**
         * The conversions sit inside the argument list. They run left to right before
         * onPinRequiredEnd is entered, so a failed lookup means the listener is not called.
         */
        public static void notifyPinRequiredEnd(int deviceTypeValue, int statusValue, int retryCounter) {
            try {
                listener.onPinRequiredEnd(
                        AstDeviceType.find(deviceTypeValue), 
                        AstStatus.find(statusValue), 
                        retryCounter);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10354).exception(th).message(10355).log();
                new SdkInterface().doAlert(
                        AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(),
                        SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }
    
    public static class PinRequiredBeginCallback {
        
        /**
         * The reason is resolved with AstPinReason.find, not with the AstCheckPinReason used by
         * TransportPinBeginCallback.
         */
        public static void notifyPinRequiredBegin(int deviceTypeValue, int reasonValue) {
            try {
                listener.onPinRequiredBegin(
                        AstDeviceType.find(deviceTypeValue), 
                        AstPinReason.find(reasonValue));
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10352).exception(th).message(10353).log();
                new SdkInterface().doAlert(
                        AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(),
                        SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }

    /**
     * Forwards the end of a hardware transaction notice; takes no arguments.
     */
    public static class InfoHardwareTransactionEndCallback {

        public static void notifyInfoHardwareTransactionEnd()  {
            try {
                listener.onInfoHardwareTransactionEnd();
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10350).exception(th).message(10351).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }

    /**
     * The start counterpart of InfoHardwareTransactionEndCallback.
     */
    public static class InfoHardwareTransactionBeginCallback {

        public static void notifyInfoHardwareTransactionBegin()  {
            try {
                listener.onInfoHardwareTransactionBegin();
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10348).exception(th).message(10349).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }

    /**
     * Forwards the end of a hardware display-message notice; takes no arguments.
     */
    public static class InfoHardwareDisplayMessageEndCallback {

        public static void notifyInfoHardwareDisplayMessageEnd()  {
            try {
                listener.onInfoHardwareDisplayMessageEnd();
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10346).exception(th).message(10347).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }
    
    /**
     * The start counterpart of InfoHardwareDisplayMessageEndCallback.
     */
    public static class InfoHardwareDisplayMessageBeginCallback {

        public static void notifyInfoHardwareDisplayMessageBegin()  {
            try {
                listener.onInfoHardwareDisplayMessageBegin();
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10344).exception(th).message(10345).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }

    public static class DisplayMessageCallback {


        /**
         * The message text passes through unchanged. The device type and the message type are
         * resolved with their find methods before the listener is called.
         */
        public static void notifyDisplayMessage(int deviceTypeValue
                ,String message
                ,int messageTypeValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                String messageParsed;
                AstMessageType messageTypeParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                messageTypeParsed = AstMessageType.find(messageTypeValue);
                messageParsed = message;
                listener.onDisplayMessage(deviceTypeParsed
                ,messageParsed
                ,messageTypeParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10342).exception(th).message(10343).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class TransactionEndCallback {


        /**
         * Resolves the device type and the result code, then reports the transaction end.
         */
        public static void notifyTransactionEnd(int deviceTypeValue
                ,int resultValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus resultParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                resultParsed = AstStatus.find(resultValue);
                listener.onTransactionEnd(deviceTypeParsed
                ,resultParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10340).exception(th).message(10341).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class TransactionBeginCallback {


        /**
         * The summary string passes through unchanged, and the confirmation type is resolved with
         * AstConfirmationType.find.
         */
        public static void notifyTransactionBegin(int deviceTypeValue
                ,String summary
                ,int confirmationTypeValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                String summaryParsed;
                AstConfirmationType confirmationTypeParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                confirmationTypeParsed = AstConfirmationType.find(confirmationTypeValue);
                summaryParsed = summary;
                listener.onTransactionBegin(deviceTypeParsed
                ,summaryParsed
                ,confirmationTypeParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10338).exception(th).message(10339).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class TransactionBlockEndCallback {


        /**
         * Resolves only the device type for the end of a transaction block.
         */
        public static void notifyTransactionBlockEnd(int deviceTypeValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                listener.onTransactionBlockEnd(deviceTypeParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10336).exception(th).message(10337).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class TransactionBlockBeginCallback {


        /**
         * timeout is forwarded as the raw int, with no unit conversion or range check here.
         */
        public static void notifyTransactionBlockBegin(int deviceTypeValue,
                                                        int timeout) {
            try {
                AstDeviceType deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                listener.onTransactionBlockBegin(deviceTypeParsed, timeout);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10334).exception(th).message(10335).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class DeviceConnectionCallback {


        /**
         * Resolves the device type and connection state. ServerConnectionCallback does the same
         * but calls onServerConnection.
         */
        public static void notifyDeviceConnection(int deviceTypeValue
                ,int connectionStateValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstConnectionState connectionStateParsed;
                deviceTypeParsed =  AstDeviceType.find(deviceTypeValue);
                connectionStateParsed = AstConnectionState.find(connectionStateValue);
                listener.onDeviceConnection(deviceTypeParsed
                ,connectionStateParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10332).exception(th).message(10333).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class ServerConnectionCallback {


        /**
         * Has the same conversions as DeviceConnectionCallback, passed to onServerConnection.
         */
        public static void notifyServerConnection(int deviceTypeValue
                ,int connectionStateValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstConnectionState connectionStateParsed;
                deviceTypeParsed =  AstDeviceType.find(deviceTypeValue);
                connectionStateParsed = AstConnectionState.find(connectionStateValue);
                listener.onServerConnection(deviceTypeParsed
                ,connectionStateParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10330).exception(th).message(10331).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class PinChangeEndCallback {


        /**
         * The device type and status are resolved; retryCounter is forwarded as a raw int.
         */
        public static void notifyPinChangeEnd(int deviceTypeValue
                ,int statusValue
                ,int retryCounter
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus statusParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                statusParsed = AstStatus.find(statusValue);
                listener.onPinChangeEnd(deviceTypeParsed
                ,statusParsed
                ,retryCounter
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10328).exception(th).message(10329).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class PinChangeBeginCallback {


        /**
         * Its second argument is resolved as an AstStatus before onPinChangeBegin is called.
         */
        public static void notifyPinChangeBegin(int deviceTypeValue
                ,int statusValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus statusParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                statusParsed = AstStatus.find(statusValue);
                listener.onPinChangeBegin(deviceTypeParsed
                ,statusParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10326).exception(th).message(10327).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class ReActivationEndCallback {


        /**
         * The only callback that raises the update flag for the virtual device itself, whatever
         * device the event came from.
         */
        public static void notifyReActivationEnd(int result
                )  {
            try {
                AstStatus resultParsed;
                resultParsed = AstStatus.find(result);

                // The listener runs first. If it throws, the update check below is skipped and
                // only the catch runs.
                listener.onReActivationEnd(resultParsed);
                
                // If find returned null, calling equals on it throws NullPointerException, which
                // the catch handles.
                if(resultParsed.equals(AstStatus.UPDATE_AVAILABLE) 
                        || resultParsed.equals(AstStatus.UPDATE_NECESSARY)) {
                    UpdateCallbacks.toggleUpdate(AstDeviceType.VIRTUALDEVICE);
                }
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10324).exception(th).message(10325).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class LoginEndCallback {


        /**
         * Two codes are resolved; the account id, the issuer id, the application id and the
         * account type go through unchanged.
         */
        public static void notifyLoginEnd(int deviceTypeValue
                ,int statusValue
                ,String accountId
                ,String issuerId
                ,int applicationId
                ,int accountType
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus statusParsed;
             
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                statusParsed = AstStatus.find(statusValue);
                listener.onLoginEnd(deviceTypeParsed
                ,statusParsed
                ,accountId
                ,issuerId
                ,applicationId
                ,accountType
                );
                
                // For example, a status that resolves to UPDATE_NECESSARY toggles the update for
                // the same device type the login reported, after the listener has seen that
                // status.
                if(statusParsed.equals(AstStatus.UPDATE_AVAILABLE) 
                        || statusParsed.equals(AstStatus.UPDATE_NECESSARY)) {
                    UpdateCallbacks.toggleUpdate(AstDeviceType.find(deviceTypeValue));
                }
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10322).exception(th).message(10323).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }


    }

    public static class LoginBeginCallback {


        /**
         * The device type is resolved inside the call's argument list, and userMap is forwarded as
         * the same list.
         */
        public static void notifyLoginBegin(int deviceTypeValue, List<String> userMap) {
            try {
                listener.onLoginBegin(AstDeviceType.find(deviceTypeValue), userMap);
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10320).exception(th).message(10321).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }

    public static class ActivationEndCallback {


        /**
         * Follows the same pattern as LoginEndCallback: the listener is told first, then an update
         * status toggles the update for the reported device type.
         */
        public static void notifyActivationEnd(int deviceTypeValue
                ,int result
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                AstStatus resultParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);
                resultParsed = AstStatus.find(result);
                listener.onActivationEnd(deviceTypeParsed
                ,resultParsed
                );
                
                // Only the two update statuses trigger a toggle; any other result ends the method
                // after the listener returns.
                if(resultParsed.equals(AstStatus.UPDATE_AVAILABLE) 
                        || resultParsed.equals(AstStatus.UPDATE_NECESSARY)) {
                    UpdateCallbacks.toggleUpdate(AstDeviceType.find(deviceTypeValue));
                }
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10318).exception(th).message(10319).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }

    public static class ActivationBeginCallback {


        /**
         * Resolves the device type and reports the start of activation. dispatchEvents calls this
         * first in its pass.
         */
        public static void notifyActivationBegin(int deviceTypeValue
                )  {
            try {
                AstDeviceType deviceTypeParsed;
                deviceTypeParsed = AstDeviceType.find(deviceTypeValue);

                listener.onActivationBegin(deviceTypeParsed
                );
            } catch (Throwable th) {
                LogHelper.LOG.error(logTag).message(10316).exception(th).message(10317).log();
                new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getKey(), SdkComponent.JNI_INTERFACE.getCode(), SdkAlertCode.UNCHECKED_EXCEPTION_SDK_LISTENER.getCode());
            }
        }
    }
    
}
