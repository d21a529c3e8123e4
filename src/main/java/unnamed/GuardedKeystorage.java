/*
 * Gates keystorage commands on the SDK state. Each method first asks the wrapped AstSdkImpl for
 * its state. When that state is UNINITIALIZED, the method ends the call at once: it hands
 * INVALID_STATE to the keystorage listener and reports UNEXPECTED_COMMAND_STATE_UNINITIALIZED for
 * the virtual device to the SDK listener, with a log entry before and after. In any other state
 * the arguments go unchanged to a SdkInterface this object creates itself, and the result is not
 * returned by the method.
 */
package unnamed;

import com.selrira.midapp.ast.api.AstKeystorage;
import com.selrira.midapp.ast.api.AstKeystorageListener;
import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdkImpl;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.sdkapi.SdkState;

/**
 * Keystorage wrapper that rejects calls while the SDK is in UNINITIALIZED state
 * and reports them to the listeners instead of passing them on.
 */
public final class GuardedKeystorage implements AstKeystorage {
    private static final String TAG = LogHelper.tag(AstSdkImpl.class);

    /**
     * Receives every forwarded command; the AstSdkImpl passed in is consulted only for its state.
     */
    private final SdkInterface sdk = new SdkInterface();
    private final AstSdkImpl delegate;
    private AstKeystorageListener listener;
    private AstSdkListener sdkListener;

    public GuardedKeystorage(AstSdkImpl sdk, AstKeystorageListener listener,
                             AstSdkListener sdkListener) {
        this.delegate = sdk;
        this.listener = listener;
        this.sdkListener = sdkListener;
    }

    @Override
    public final void doChangePassword(byte[] oldPin, byte[] newPin) {
        // Only UNINITIALIZED is rejected; every other state lets the command through to the
        // SdkInterface.
        if (delegate.getState() == SdkState.UNINITIALIZED) {
            LogHelper.LOG.entry(TAG).code(10200).log();
            // The rejection is delivered synchronously on the caller's thread, with -1 and 0 in
            // the keystorage status and retry slots because no keystorage was touched.
            listener.onChangePasswordEnd(AstStatus.INVALID_STATE, -1, 0);
            // The SDK listener is told after the keystorage listener, always with the virtual
            // device type and the same error code for all three commands.
            sdkListener
                    .onReport(AstDeviceType.VIRTUALDEVICE, SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED
                            .getCode());
            LogHelper.LOG.entry(TAG).code(10201).log();
        } else {
            sdk.doChangePassword(oldPin, newPin);
        }
    }

    @Override
    public final void doOpenKeystorage(byte[] pin) {
        if (delegate.getState() == SdkState.UNINITIALIZED) {
            LogHelper.LOG.entry(TAG).code(10196).log();
            listener.onOpenKeystorageEnd(AstStatus.INVALID_STATE, -1, 0);
            sdkListener
                    .onReport(AstDeviceType.VIRTUALDEVICE, SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED
                            .getCode());
            LogHelper.LOG.entry(TAG).code(10197).log();
        } else {
            sdk.doOpenKeystorage(pin);
        }
    }

    @Override
    public final void doSetPassword(byte[] pin) {
        if (delegate.getState() == SdkState.UNINITIALIZED) {
            LogHelper.LOG.entry(TAG).code(10198).log();
            // onSetPasswordEnd takes only a status, so no placeholder values are passed here.
            listener.onSetPasswordEnd(AstStatus.INVALID_STATE);
            sdkListener
                    .onReport(AstDeviceType.VIRTUALDEVICE, SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED
                            .getCode());
            LogHelper.LOG.entry(TAG).code(10199).log();
        } else {
            sdk.doSetPassword(pin);
        }
    }
}
