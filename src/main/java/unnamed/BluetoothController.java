package unnamed;

import android.bluetooth.BluetoothAdapter;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

/** The Bluetooth enable/disable controller. */
public final class BluetoothController {

    /** The Bluetooth adapter instance. */
    private BluetoothAdapter adapter;

    /** The timer for switch off of the Bluetooth adapter. */
    Timer timer;
    /** The timeout in seconds. */
    private static int timeoutSeconds = 30;
    /** The enable retry timeout in seconds, when enable fails. */
    private int enableRetrySeconds = 5;

    /** The singleton instance. */
    private static BluetoothController instance = new BluetoothController();
    /** The lock object. */
    private final Object lock = new Object();
    /** The enable requested flag. */
    private boolean enableRequested = false;
    /** The busy flag. */
    private boolean busy = false;
    /** The waiting for enabled flag. */
    private boolean waitingForEnable = false;
    /** The used device type. */
    private static SdkComponent deviceType = SdkComponent.HARDWARE_DEVICE;

    /**
     * Configure the controller with the disable timeout read from core.
     *
     * @return the singleton instance.
     * @param  core the AST SDK core object.
     * @param  type the used device type.
     * @throws SdkException upon error.
    */
    public static BluetoothController getInstance(AstSdkCore core, SdkComponent type)
            throws SdkException {
        // get timeout for disabling Bluetooth
        timeoutSeconds = core.getBluetoothDisableTimeout();
        deviceType = type;
        return instance;
    }

    /** Private constructor. */
    private BluetoothController() {
        // do nothing
    }

    /**
     * disable Bluetooth adapter.
     *
     * @return returns true if Bluetooth is disabled.
     * @throws SecurityException
     */
    private boolean disableAdapter() {
        boolean bReturn = false;
        if (null != adapter) {
            adapter.disable();
            // wait until adapter would be on/off or is timeed out
            for (int nExit = 0; nExit < 10000; nExit += 500) {
                if (!adapter.isEnabled() && !waitingForEnable) {
                    LogHelper.LOG.code(10049).log();
                    break;
                }
                // disable requested, but enabled flag is still set because
                // enableAdapter() is waiting for closing it, because we got
                // enabled now
                if (adapter.isEnabled() && waitingForEnable) {
                    LogHelper.LOG.code(10050).log();
                    waitingForEnable = false;
                    adapter.disable();
                }
                try {
                    LogHelper.LOG.code(10051).log();
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    LogHelper.LOG.message(ie.getMessage()).cause(ie).log();
                }
            }
            if (adapter.isEnabled()) {
                return bReturn;
            }
        } else {
            LogHelper.LOG.code(10052).log();
        }
        // ensure no pending off scheduling or off requests
        cancelTimeout();
        enableRequested = false;
        bReturn = true;
        return bReturn;
    }

    /** Schedule deferred disable of the Bluetooth adapter. */
    protected final void scheduleTimeout() {
        synchronized (this.lock) {
        // cancel timer if currently running
        cancelTimeout();

        // create and start new timer
        timer = new Timer();
        final TimeoutTask timeoutTask = new TimeoutTask(this);
        LogHelper.LOG.code(10029).value(timeoutSeconds).code(10030).log();

        timer.schedule(timeoutTask, timeoutSeconds * 1000);
        }
    }

    /** Cancel the timer. */
    protected final void cancelTimeout() {
        synchronized (this.lock) {
            if (null != timer) {
                LogHelper.LOG.code(10031).log();
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    final BluetoothAdapter getAdapter() throws SdkException {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            LogHelper.LOG.forTag("BtAdapterController").code(10032).log();
            throw new SdkException(deviceType,
                    DeviceErrorCode.ERROR_BT_NO_BLUETOOTH_ADAPTER_DETECTED.code);
        }
        return adapter;
    }

    /**
     * Enable the Bluetooth adapter and wait until it reports being enabled.
     *
     * @throws SdkException if the adapter could not be enabled.
     */
    protected final void enableAdapter() throws SdkException {
        synchronized (lock) {
            busy = true;
            LogHelper.LOG.forTag("BtAdapterController").code(10033).log();
            if (adapter.isEnabled()) {
                LogHelper.LOG.forTag("BtAdapterController").code(10034).log();
            } else {
                try {
                    LogHelper.LOG.forTag("BtAdapterController").code(10035).log();
                    if (!adapter.enable()) {
                        // try once more
                        try {
                            LogHelper.LOG.forTag("BtAdapterController").code(10036)
                                    .log();
                            Thread.sleep(enableRetrySeconds * 1000);
                        } catch (InterruptedException ie) {
                            // ignored, enabling is retried below
                        } finally {
                            if (!adapter.enable()) {
                                LogHelper.LOG.forTag("BtAdapterController").code(10037)
                                        .log();
                                LogHelper.LOG.forTag("BtAdapterController")
                                        .message(DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.toString())
                                        .log();
                                throw new SdkException(deviceType,
                                        DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.code);
                            }
                        }
                    }
                    LogHelper.LOG.forTag("BtAdapterController").code(10038).log();
                    // set that we are waiting for the enable event
                    enableRequested = true;
                    waitingForEnable = true;

                    // wait until adapter is enabled or timed out
                    try {
                        BtDevice.discoveryLock.lock();
                        LogHelper.LOG.forTag("BtAdapterController").code(10039).log();
                        if (!BtDevice.discoveryCondition.await(enableRetrySeconds << 1, TimeUnit.SECONDS)) {
                            LogHelper.LOG.forTag("BtAdapterController").code(10040)
                                    .log();
                            waitingForEnable = false;
                        }
                    } catch (InterruptedException ie) {
                        LogHelper.LOG.forTag("BtAdapterController").code(10041).cause(ie).log();
                    } finally {
                        BtDevice.discoveryLock.unlock();
                    }

                } catch (SecurityException se) {
                    LogHelper.LOG.forTag("BtAdapterController").message(
                            DeviceErrorCode.BT_DEVICE_PERMISSIONS.toString()).cause(se).log();
                    throw new SdkException(deviceType, DeviceErrorCode.BT_DEVICE_PERMISSIONS.code);
                }
                if (!adapter.isEnabled()) {
                    LogHelper.LOG.forTag("BtAdapterController").code(10043).log();
                    LogHelper.LOG.forTag("BtAdapterController")
                            .message(DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.toString()).log();
                    throw new SdkException(deviceType,
                            DeviceErrorCode.BT_ENABLE_ADAPTER_TIMEOUT.code);
                } else {
                    waitingForEnable = false;
                    LogHelper.LOG.forTag("BtAdapterController").code(10042).log();
                }
            }
        }
    }

    /**
     * Method is called by the TimeoutTask if the timer expires.
     * It disables the Bluetooth adapter if it was enabled by this controller.
     */
    protected final void onTimeout() {
        synchronized (this.lock) {
            busy = false;
            LogHelper.LOG.code(10044).log();
            if (enableRequested) {
                LogHelper.LOG.code(10045).log();
                if (disableAdapter()) {
                    LogHelper.LOG.code(10046).log();
                } else {
                    LogHelper.LOG.code(10047).log();
                }
            } else {
                LogHelper.LOG.code(10048).log();
            }
        }
    }

    public final void clearEnableRequested() {
        this.enableRequested = false;
    }

    public final void clearWaiting() {
        this.waitingForEnable = false;
    }

    public final boolean isBusy() {
        return this.busy;
    }
}
