/*
 * Applies the same state guard to the offline operations: OTP generation, secure sequence
 * generation, resynchronization data and PIN entry. Each method checks the wrapped AstSdkImpl's
 * state. On UNINITIALIZED it ends the call synchronously: INVALID_STATE goes to the offline
 * listener and UNEXPECTED_COMMAND_STATE_UNINITIALIZED for the virtual device goes to the SDK
 * listener, with log entries around them. Otherwise it forwards to its own SdkInterface. The
 * listeners are final fields, so each wrapper stays tied to the pair it was built with.
 */
package unnamed;

import com.selrira.midapp.ast.api.AstOfflineFunctions;
import com.selrira.midapp.ast.api.AstOfflineFunctionsListener;
import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdkImpl;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.sdkapi.SdkState;

/**
 * Wrapper for AstOfflineFunctions that rejects calls while the SDK is in UNINITIALIZED state
 * and reports them to the listeners instead of passing them on.
 */
public final class GuardedOfflineFunctions implements AstOfflineFunctions {
    private static final String TAG = LogHelper.tag(AstSdkImpl.class);

    /**
     * Receives every forwarded call; the AstSdkImpl is used only for the state check.
     */
    private final SdkInterface sdk = new SdkInterface();
    private final AstSdkImpl delegate;
    private final AstOfflineFunctionsListener listener;
    private final AstSdkListener sdkListener;

    public GuardedOfflineFunctions(AstSdkImpl sdk, AstOfflineFunctionsListener listener,
                                   AstSdkListener sdkListener) {
        this.delegate = sdk;
        this.listener = listener;
        this.sdkListener = sdkListener;
    }

    @Override
    public final void doGenerateOtp(byte[] pin) {
        if (delegate.getState() == SdkState.UNINITIALIZED) {
            LogHelper.LOG.entry(TAG).code(10205).log();
            // null stands in for the OTP that was never produced, so the listener must accept a
            // null value on this path.
            listener.onGenerateOtpEnd(AstStatus.INVALID_STATE, null);
            sdkListener
                    .onReport(AstDeviceType.VIRTUALDEVICE, SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED
                            .getCode());
            LogHelper.LOG.entry(TAG).code(10206).log();
        } else {
            sdk.doGenerateOtp(pin);
        }
    }

    @Override
    public final void doGenerateSecureSequence(byte[] pin) {
        if (delegate.getState() == SdkState.UNINITIALIZED) {
            LogHelper.LOG.entry(TAG).code(10207).log();
            // As with the OTP, the sequence argument is null because nothing was generated.
            listener.onGenerateSecureSequenceEnd(AstStatus.INVALID_STATE, null);
            sdkListener
                    .onReport(AstDeviceType.VIRTUALDEVICE, SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED
                            .getCode());
            LogHelper.LOG.entry(TAG).code(10208).log();
        } else {
            sdk.doGenerateSecureSequence(pin);
        }
    }

    @Override
    public final void doGetReSynchronizationData() {
        if (delegate.getState() == SdkState.UNINITIALIZED) {
            LogHelper.LOG.entry(TAG).code(10209).log();
            // null for the synchronization data and -1 for the retry count mark that no keystorage
            // access took place.
            listener.onGetReSynchronizationDataEnd(AstStatus.INVALID_STATE, null, -1);
            sdkListener
                    .onReport(AstDeviceType.VIRTUALDEVICE, SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED
                            .getCode());
            LogHelper.LOG.entry(TAG).code(10210).log();
        } else {
            sdk.doGetReSynchronizationData();
        }
    }

    @Override
    public final void doProvidePin(AstConfirmation continuation, byte[] pin) {
        if (delegate.getState() == SdkState.UNINITIALIZED) {
            // The log entry records the confirmation value between two codes before the listener
            // is told.
            LogHelper.LOG.entry(TAG).code(10202).confirmation(continuation).code(10203).log();
            // -1 and 0 fill the keystorage status and retry slots, matching the rejection values
            // used by the keystorage wrapper.
            listener.onProvidePinEnd(AstStatus.INVALID_STATE, -1, 0);
            sdkListener
                    .onReport(AstDeviceType.VIRTUALDEVICE, SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED
                            .getCode());
            LogHelper.LOG.entry(TAG).code(10204).log();
        } else {
            // The native side receives the confirmation's key rather than the enum; a null
            // continuation throws NullPointerException here.
            sdk.doProvidePin(continuation.getKey(), pin);
        }
    }
}
