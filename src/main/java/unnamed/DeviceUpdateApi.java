/*
 * Accepts update commands for a device type and passes each accepted one to its own SdkInterface,
 * using the device type's key. Both commands check in the same order: first an uninitialized SDK
 * state, then a null device type. A rejected command is answered at once through the update
 * listener with INVALID_STATE or INVALID_DEVICE, and it is reported to the SDK listener as an
 * SdkError code. When a command is accepted, no listener is called here.
 */
package unnamed;

import android.content.Intent;

import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.AstUpdate;
import com.selrira.midapp.ast.api.AstUpdateListener;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdkImpl;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.sdkapi.SdkState;

public final class DeviceUpdateApi implements AstUpdate {
    
    /**
     * Each instance creates its own SdkInterface in the constructor; the other three fields are
     * only stored.
     */
    private final SdkInterface sdk;
    private final AstUpdateListener updateListener;
    private final AstSdkListener sdkListener;
    private final AstSdkImpl stateSource;
    
    public DeviceUpdateApi(final AstSdkImpl stateSource, final AstUpdateListener updateListener, final AstSdkListener sdkListener) {
        this.sdk = new SdkInterface();
        this.stateSource = stateSource;
        this.updateListener = updateListener;
        this.sdkListener = sdkListener;
    }
    
    /**
     * Returns a view intent with no data set, so the caller must add the URI before starting it.
     * FLAG_ACTIVITY_NEW_TASK is what Android requires to start an activity from a context that is
     * not an activity.
     */
    public static Intent createViewIntent() {
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return browserIntent;
    }

    @Override
    public final void doOpenInfoUrl(final AstDeviceType deviceType) {
        LogHelper.LOG.tag("API").message(10508).log();
        // The state check runs before the null check, so a null device type on an uninitialized
        // SDK is reported as INVALID_STATE, not INVALID_DEVICE.
        if (stateSource.getState() == SdkState.UNINITIALIZED) {
            updateListener.onOpenInfoUrlEnd(deviceType, AstUpdateStatus.INVALID_STATE);
            sdkListener.onReport(deviceType,SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            LogHelper.LOG.tag("API").message(10509).value(AstUpdateStatus.INVALID_STATE).message(10510).log();
            return;
        } else if (deviceType == null) {
        	// The null device type is passed on to both listeners, so they must accept null.
        	updateListener.onOpenInfoUrlEnd(deviceType, AstUpdateStatus.INVALID_DEVICE);
        	sdkListener.onReport(deviceType,SdkError.INVALID_DEVICE_TYPE.getCode());
            LogHelper.LOG.tag("API").message(10511).value(AstUpdateStatus.INVALID_DEVICE).message(10512).log();
        } else {
            this.sdk.doOpenInfoUrl(deviceType.getKey());
            LogHelper.LOG.tag("API").message(10513).log();
        }
    }

    @Override
    public final void doStartUpdate(final AstDeviceType deviceType) {
        LogHelper.LOG.tag("API").message(10501).value(deviceType).message(10502).log();
        if (stateSource.getState() == SdkState.UNINITIALIZED) {
            updateListener.onUpdateBegin(deviceType, AstUpdateStatus.INVALID_STATE);
            sdkListener.onReport(deviceType,SdkError.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            LogHelper.LOG.tag("API").message(10503).value(AstUpdateStatus.INVALID_STATE).message(10504).log();
            return;
        } else if (deviceType == null) {
        	updateListener.onUpdateBegin(deviceType, AstUpdateStatus.INVALID_DEVICE);
        	sdkListener.onReport(deviceType,SdkError.INVALID_DEVICE_TYPE.getCode());
        	LogHelper.LOG.tag("API").message(10505).value(AstUpdateStatus.INVALID_DEVICE).message(10506).log();
        } else {
            this.sdk.doStartUpdate(deviceType.getKey());
            LogHelper.LOG.tag("API").message(10507).log();
        }
    }

}
