/*
 * Drives one Bluetooth device over a Channel: it enables the adapter, picks a bonded device by
 * name, opens the channel, builds a session key from the device's reply, and then exchanges
 * encoded command frames. connect, transceive, discover and close take the fair commandLock, so
 * they run one at a time against the channel. Two broadcast receivers, registered by initialize on
 * the first connect or discover, feed adapter and device events back through the package-private
 * locks, conditions, foundNames and setState. The ConnectionState field gates calls: UNINITIALIZED
 * triggers initialize, UNCONNECTED and FINAL_STATE make transceive refuse work, and close returns
 * the object to UNINITIALIZED.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BtDevice {
    /**
     * Case-sensitive prefix match; a device whose name comes back null never matches.
     */
    public static boolean isMidentityDevice(BluetoothDevice device) {
        String name = device.getName();
        return name == null ? false : name.startsWith("mIDentity");
    }
    /**
     * Names of bonded mIDentity devices seen during discovery: DeviceReceiver adds,
     * AdapterStateReceiver clears when a run starts, discover returns them. Being a set, a name
     * reported twice counts once.
     */
    Set<String> foundNames;
    static final String TAG = LogHelper.forClass(BtDevice.class);
    private Channel channel;
    private AstSdkCore context;
    private SessionKey sessionKey;
    private ConnectionState state;
    BluetoothController session;
    private SdkInterface sdkInterface = new SdkInterface();

    /**
     * Moves to FINAL_STATE before alerting, so transceive rejects further commands until a later
     * connect sets CONNECTED.
     */
    void reportError(int code) {
        setState(ConnectionState.FINAL_STATE);
        sdkInterface.doAlert(AstDeviceType.MIDENTITY.getKey(),
                SdkComponent.HARDWARE_DEVICE.getCode(),
                code);
    }

    /**
     * Synchronized so the logged old state and the assignment describe the same transition when
     * receivers and callers change state on different threads.
     */
    synchronized void setState(ConnectionState in) {
        LogHelper.LOG.tag(TAG).add(10095).add(state).add(10096).add(in).send();
        state = in;
    }

    /**
     * Each chunk returned by nextBytes is written and flushed before the next one is fetched; a
     * null chunk ends the loop, and any write or flush failure propagates as SdkException to the
     * caller's handler.
     */
    private void sendFrames(Frame frame) throws SdkException {
        byte[] data;
        while((data = frame.nextBytes()) != null) {
            channel.write(data);
            channel.flush(10000);
        }
    }

    /**
     * Set by initialize and shared by all instances; DeviceReceiver also reads the bonded devices
     * through it.
     */
    static BluetoothAdapter bluetoothAdapter;

    /**
     * Connects to the bonded device with the given name.
     * <p><strong>Thread safety warning:</strong> This call blocks until connected or an error has occurred.</p>
     *
     * @param adapterName - device name (NOT MAC address!)
     * @return 0 on success, -1 on failure
     */
    public final int connect(String adapterName) {
        LogHelper.LOG.tag(TAG).add(10081).put(adapterName).send();

        int ret = -1;

        // Only an UNINITIALIZED object is initialized; after a failed handshake the state is
        // FINAL_STATE, so a retry skips initialize and reuses the existing channel and receivers.
        if (state == ConnectionState.UNINITIALIZED) {
            try {
                initialize();
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(10082).put(error.component).add(10083).put(error.code).send();
                sdkInterface.setBtDeviceAlert(error.code);
                return ret;
            }
        }

        BluetoothDevice device;

        try {
            session.enableAdapter();
        } catch (SdkException error) {
            LogHelper.LOG.tag(TAG).add(10084).put(error.component).add(10085).put(error.code).send();
            sdkInterface.setBtDeviceAlert(error.code);
            return ret;
        }

        session.cancelTimeout();

        device = null;
        // Only bonded devices are searched, comparing the whole name exactly, so a device in range
        // but not bonded counts as not found; if two bonded devices share the name, the first one
        // iterated wins.
        for (Iterator<BluetoothDevice> iterator = bluetoothAdapter.getBondedDevices().iterator(); iterator.hasNext(); ) {
            BluetoothDevice candidate = iterator.next();
            if (adapterName.equals(candidate.getName())) {
                device = candidate;
                break;
            }
        }

        if (device == null) {
            LogHelper.LOG.tag(TAG).add(10086).add(SdkComponent.HARDWARE_DEVICE).add(10087).add(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED).send();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
            return ret;
        }

        try {
            // Held until the finally below, so each early return inside this block still releases
            // it.
            commandLock.lock();
            // another caller is already waiting for the device
            if (commandLock.hasQueuedThreads()) {
                LogHelper.LOG.tag(TAG).add(10088).add(SdkComponent.HARDWARE_DEVICE).add(10089).add(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED).send();
                sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
                return ret;
            }

            setState(ConnectionState.CONNECTING);
            LogHelper.LOG.tag(TAG).add(10090).put(device.getName()).send();

            // Cancels a running discovery and waits up to 5 seconds for it to end before the
            // channel is opened.
            insureDiscoveringStopped();

            // This path alerts directly instead of through reportError, so the state stays
            // UNCONNECTED rather than FINAL_STATE.
            if (!channel.connect(device)) {
                setState(ConnectionState.UNCONNECTED);
                LogHelper.LOG.tag(TAG).add(10091).add(SdkComponent.HARDWARE_DEVICE).add(10092).add(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED).send();
                sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode());
                return ret;
            }

            // Handshake: a vendor-request frame carrying the generated key material is sent, then
            // two replies are read; the first supplies key bytes, the second must pass Frame.isOk
            // or BT_GETCHALLENGE_COMMAND_FAILED is thrown.
            Frame frame = new Frame(SdkComponent.HARDWARE_DEVICE);
            frame.add(HidMessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, SessionKey.generate());
            sendFrames(frame);

            byte[] data = channel.read(Timeout10Sec);
            LogHelper.LOG.tag(TAG).add(10064).send();
            if (!Frame.isOk(channel.read(Timeout10Sec))) {
                throw new SdkException(SdkComponent.HARDWARE_DEVICE, DeviceErrorCode.BT_GETCHALLENGE_COMMAND_FAILED.code);
            }
            LogHelper.LOG.tag(TAG).add(10065).send();

            // Keeps the first 16 bytes of the first reply; Arrays.copyOf pads a shorter reply with
            // zero bytes.
            sessionKey = new SessionKey(SdkComponent.HARDWARE_DEVICE, Arrays.copyOf(data, 16));

            setState(ConnectionState.CONNECTED);
        } catch (SdkException error) {
            setState(ConnectionState.UNCONNECTED);
            LogHelper.LOG.tag(TAG).add(10093).put(error.component).add(10094).put(error.code).send();
            reportError(error.code);
            return ret;
        } finally {
            commandLock.unlock();
        }

        ret = 0;
        return ret;
    }

    /**
     * Sends a command to the connected device and returns its decoded response.
     * <p>Calls are serialized by the command lock, so a call from another thread waits until the
     * running command has finished.</p>
     *
     * @param bytes command to send to the device
     * @return the response, or null on error
     */
    public final byte[] transceive(byte[] bytes) {
        byte[] ret = null;
        Frame frame;

        // These checks run before commandLock is taken; each rejected case alerts and returns
        // null.
        if (state == ConnectionState.UNINITIALIZED) {
            LogHelper.LOG.tag(TAG).add(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED).send();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
        } else if (state == ConnectionState.UNCONNECTED || state == ConnectionState.FINAL_STATE) {
            LogHelper.LOG.tag(TAG).add(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED).send();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED.getCode());
        } else if (bytes == null) {
            LogHelper.LOG.tag(TAG).add(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).send();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_TRANSFER_DATA.getCode());
        } else {
            frame = new Frame(SdkComponent.HARDWARE_DEVICE);
            try {
                // Encoding with the key from the last successful connect happens before locking,
                // so an encoding failure never holds up other callers.
                frame.add(HidMessageType.HID_MESSAGE_TYPE_ASM, sessionKey.encode(bytes));
            } catch (SdkException e) {
                LogHelper.LOG.tag(TAG).add(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).send();
                sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_TRANSFER_DATA.getCode());
                return ret;
            }

            try {
                // Waits behind a running connect, discover or other transceive; the fair lock
                // serves waiting threads in arrival order.
                commandLock.lock();

                sendFrames(frame);

                int timeout = Timeout10Sec;
                // Reads whole frames until one is not marked continued; each round starts a fresh
                // Frame, so only the last frame's payload is decoded. A continued frame sets the
                // next round's timeout to its count times Timeout10Sec, for example count 3 gives
                // 30000.
                do {
                    frame = new Frame(SdkComponent.HARDWARE_DEVICE);

                    int total = 0;
                    // hasMore decides how many reads make up one frame; each read uses the current
                    // round's timeout.
                    while (frame.hasMore()) {
                        byte[] data = channel.read(timeout);
                        frame.append(data);

                        total += data.length;
                        LogHelper.LOG.tag(TAG).add(10066).put(data.length).add(10067).put(total).send();
                    }
                    LogHelper.LOG.tag(TAG).add(10068).add(frame.isContinued()).send();
                    if (frame.isContinued()) {
                        LogHelper.LOG.tag(TAG).add(10069).put(frame.getCount().intValue()).add(10070).send();
                        timeout = frame.getCount().intValue() * Timeout10Sec;
                    }
                } while (frame.isContinued());

                byte[] data = frame.getPayload();

                // A decode failure is handled below like a read failure: it alerts with the error
                // code and ret stays null.
                ret = sessionKey.decode(data);
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).send();
                sdkInterface.setBtDeviceAlert(error.code);
            } finally {
                commandLock.unlock();
            }
        }
        return ret;
    }

    /**
     * Starts device discovery with {@link android.bluetooth.BluetoothAdapter#startDiscovery()} and waits
     * up to 60 seconds for it to finish.
     *
     * @return names of the found devices that are already bonded, or null on error
     */
    public final Object[] discover() {
        Object[] ret = null;
        LogHelper.LOG.tag(TAG).add(10074).add(state).send();

        if (state == ConnectionState.UNINITIALIZED) {
            try {
                initialize();
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(10075).put(error.component).add(10076).put(error.code).send();
                sdkInterface.setBtDeviceAlert(error.code);
                return ret;
            }
        }

        try {
            session.enableAdapter();
        } catch (SdkException error) {
            LogHelper.LOG.tag(TAG).add(10077).put(error.component).add(10078).put(error.code).send();
            sdkInterface.setBtDeviceAlert(error.code);
            return ret;
        }

        session.scheduleTimeout();

        // Ends any earlier run first, so the new run starts fresh and AdapterStateReceiver clears
        // foundNames as it begins.
        insureDiscoveringStopped();
        try {
            commandLock.lock();
            bluetoothAdapter.startDiscovery();

            try {
                this.readLock.lock();
                // await releases readLock while waiting; it is woken by the discovery-finished
                // broadcast or by close, and DeviceReceiver can cut the run short by cancelling
                // discovery once every bonded mIDentity device is found. Otherwise it gives up
                // after 60 seconds.
                this.readCondition.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the method still returns the names gathered so far.
                LogHelper.LOG.tag(TAG).add(10079).add(e).send();
            } finally {
                this.readLock.unlock();
            }
        } finally {
            commandLock.unlock();
        }
        LogHelper.LOG.tag(TAG).add(10080).put(foundNames.size()).send();

        // Yields an empty array, not null, when nothing was found; null comes only from a failed
        // initialize or enableAdapter.
        ret = foundNames.toArray();
        return ret;
    }

    public final int setDeviceName(String in) {
        int ret = 0;

        LogHelper.LOG.tag(TAG).add(10100).put(in).send();
        // Proceeds only when session.isBusy() returns true; otherwise -1 is returned and nothing
        // is sent.
        if (!session.isBusy()) {
            ret = -1;
        } else {
            byte[] in_ = new byte[0];
            byte len = 0;
            // A null name sends an empty name with length 0, giving a 3-byte command.
            if (in != null) {
                try {
                    in_ = in.getBytes("UTF-8");
                    len = (byte) in_.length;
                } catch (UnsupportedEncodingException e) {
                    LogHelper.LOG.tag(TAG).add(10101).add(e).send();
                    sdkInterface.setBtDeviceAlert(DeviceErrorCode.DEVICE_ERROR_SET_DEVICE_ENCODING.getCode());
                    return -1;
                }
            }
            // Layout is two fixed header bytes, one length byte, then the UTF-8 name; for example
            // "ab" gives 2 bytes and the 5-byte command 0xdf 0x31 0x02 'a' 'b'.
            byte[] command = new byte[len + 3];
            command[0] = (byte) 0xdf;
            command[1] = 0x31;
            command[2] = len;             // name length
            System.arraycopy(in_, 0, command, 3, len);
            LogHelper.LOG.tag(TAG).add(10102).put(new String(in_)).add(10103).put(new String(command)).send();

            // Sent through DeviceCommand straight on the channel, without commandLock or the
            // session key, unlike transceive.
            DeviceCommand dc = new DeviceCommand(SdkComponent.HARDWARE_DEVICE, channel, Timeout10Sec);
            try {
                dc.send(command);
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(10104).put(error.component).add(10105).put(error.code).send();
                sdkInterface.setBtDeviceAlert(error.code);
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * No session.isBusy() check here, and a failure goes through reportError, so the state becomes
     * FINAL_STATE, unlike the getters which only alert.
     */
    public final void checkBattery() {
        try {
            DeviceCommand dc = new DeviceCommand(SdkComponent.HARDWARE_DEVICE, channel, Timeout3Sec);
            dc.send(DeviceCommand.Command.CheckBattery);
        } catch (SdkException error) {
            LogHelper.LOG.tag(TAG).add(10097).put(error.component).add(10098).put(error.code).send();
            reportError(error.code);
        }
    }

    public final void close() {
        // Nothing to release before initialize has run.
        if (state == ConnectionState.UNINITIALIZED) {
            LogHelper.LOG.tag(TAG).add(10099).send();
            return;
        }

        // The three conditions are signalled before commandLock is taken: discover holds
        // commandLock while awaiting readCondition, so waking it first lets it release the lock
        // instead of close blocking for up to 60 seconds.
        try {
            this.stateLock.lock();
            this.stateCondition.signal();
        } finally {
            this.stateLock.unlock();
        }

        try {
            this.readLock.lock();
            this.readCondition.signal();
        } finally {
            this.readLock.unlock();
        }

        try {
            discoveryLock.lock();
            discoveryCondition.signal();
        } finally {
            discoveryLock.unlock();
        }

        // Waits for any running connect, transceive or discover to finish before the channel is
        // closed.
        try {
            commandLock.lock();

            channel.close();
            session.onTimeout();
        } finally {
            commandLock.unlock();
        }

        // Back to UNINITIALIZED, so the next connect or discover runs initialize again, building a
        // new Channel and registering both receivers again.
        setState(ConnectionState.UNINITIALIZED);

        LogHelper.LOG.tag(TAG).add(10117).send();
        ReceiverRegistry.INSTANCE.unregister(connectReceiver);

        LogHelper.LOG.tag(TAG).add(10119).send();
        ReceiverRegistry.INSTANCE.unregister(deviceReceiver);
    }

    public final boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Returns null when session.isBusy() is false or the command fails, otherwise the raw
     * response, which is logged as hex.
     */
    public final byte[] getDeviceName() {
        byte[] ret = null;
        if (session.isBusy()) {
            DeviceCommand dc = new DeviceCommand(SdkComponent.HARDWARE_DEVICE, channel, Timeout10Sec);
            try {
                ret = dc.send(DeviceCommand.Command.DeviceName);
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(10106).put(error.component).add(10107).put(error.code).send();
                sdkInterface.setBtDeviceAlert(error.code);
                return ret;
            }
            LogHelper.LOG.tag(TAG).add(10108).put(ByteFormatter.toHex(ret)).send();
        }
        return ret;
    }

    /**
     * Same gating as getDeviceName, but the response passes through ByteFormatter.unwrap before it
     * is returned.
     */
    public final byte[] getSerialNumber() {
        byte[] ret = null;

        if (session.isBusy()) {
            DeviceCommand dc = new DeviceCommand(SdkComponent.HARDWARE_DEVICE, channel, Timeout10Sec);
            byte[] data;
            try {
                data = dc.send(DeviceCommand.Command.SerialNumber);
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(10109).put(error.component).add(10110).put(error.code).send();
                sdkInterface.setBtDeviceAlert(error.code);
                return ret;
            }
            LogHelper.LOG.tag(TAG).add(10111).put(ByteFormatter.toHex(data)).send();

            ret = ByteFormatter.unwrap(data);
        }
        return ret;
    }

    /**
     * Same as getSerialNumber for the firmware version command, without logging the response.
     */
    public final byte[] getFirmwareVersion() {
        byte[] ret = null;
        if (session.isBusy()) {
            DeviceCommand dc = new DeviceCommand(SdkComponent.HARDWARE_DEVICE, channel, Timeout10Sec);
            byte[] data;
            try {
                data = dc.send(DeviceCommand.Command.FirmwareVersion);
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(10112).put(error.component).add(10113).put(error.code).send();
                sdkInterface.setBtDeviceAlert(error.code);
                return ret;
            }
            ret = ByteFormatter.unwrap(data);
        }
        return ret;
    }

    /**
     * Same pattern for the Bluetooth version command.
     */
    public final byte[] getBluetoothVersion() {
        byte[] ret = null;

        if (session.isBusy()) {
            DeviceCommand dc = new DeviceCommand(SdkComponent.HARDWARE_DEVICE, channel, Timeout10Sec);
            byte[] data;
            try {
                data = dc.send(DeviceCommand.Command.BluetoothVersion);
            } catch (SdkException error) {
                LogHelper.LOG.tag(TAG).add(10114).put(error.component).add(10115).put(error.code).send();
                sdkInterface.setBtDeviceAlert(error.code);
                return ret;
            }
            ret = ByteFormatter.unwrap(data);
        }
        return ret;
    }

    /**
     * The receivers are created here but registered only by initialize; commandLock is built fair.
     */
    public BtDevice(AstSdkCore context) {
        new LinkedBlockingQueue<>();
        this.foundNames = new HashSet();

        this.stateLock = new ReentrantLock();
        this.stateCondition = stateLock.newCondition();
        this.readLock = new ReentrantLock();
        this.readCondition = readLock.newCondition();
        this.commandLock = new ReentrantLock(true);

        this.connectReceiver = new AdapterStateReceiver(this);
        this.deviceReceiver = new DeviceReceiver(this);

        this.context = context;
        this.setState(ConnectionState.UNINITIALIZED);
    }

    /**
     * Static pair shared by all instances, signalled by AdapterStateReceiver when the adapter
     * reaches on or off and by close.
     */
    static ReentrantLock discoveryLock = new ReentrantLock();
    static Condition discoveryCondition = discoveryLock.newCondition();
    /**
     * readCondition is awaited by discover and insureDiscoveringStopped and signalled on discovery
     * finished and by close; stateCondition is signalled on discovery started and by close, and
     * stateLock guards clearing foundNames.
     */
    final ReentrantLock readLock;
    final Condition readCondition;
    final ReentrantLock stateLock;
    final Condition stateCondition;
    final ReentrantLock commandLock;

    private final BroadcastReceiver connectReceiver;
    private final BroadcastReceiver deviceReceiver;

    /**
     * Must run before channel, session or bluetoothAdapter are used; connect and discover call it
     * while UNINITIALIZED. If getting the controller or adapter throws, the ready flag unregisters
     * both receivers and the state stays UNINITIALIZED, so a later call retries.
     */
    private void initialize() throws SdkException {
        channel = new Channel(SdkComponent.HARDWARE_DEVICE, this);
        LogHelper.LOG.tag(TAG).add(10116).send();
        IntentFilter filter = new IntentFilter();
        for (String spec : getDiscoveryActions()) {
            filter.addAction(spec);
        }
        ReceiverRegistry.INSTANCE.register(connectReceiver, filter);
        registerConnectReceiver();

        boolean ready = false;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Looper.myLooper() == null) {
                // prepare a Looper for this thread on API level 15 and below
                Looper.prepare();
            }

            session = BluetoothController.getInstance(context, SdkComponent.HARDWARE_DEVICE);
            bluetoothAdapter = session.getAdapter();
            ready = true;
        } finally {
            if (!ready) {
                ReceiverRegistry.INSTANCE.unregister(connectReceiver);
                ReceiverRegistry.INSTANCE.unregister(deviceReceiver);
            }
        }

        setState(ConnectionState.UNCONNECTED);
    }

    /**
     * Runs before connect and before a new discovery; after cancelDiscovery it waits up to 5
     * seconds for the finished broadcast to signal readCondition, and proceeds anyway on timeout
     * or interrupt.
     */
    private void insureDiscoveringStopped() {
        if (bluetoothAdapter.isDiscovering()) {
            LogHelper.LOG.tag(TAG).add(10071).send();
            bluetoothAdapter.cancelDiscovery();
            try {
                this.readLock.lock();
                this.readCondition.await(5, TimeUnit.SECONDS);
                LogHelper.LOG.tag(TAG).add(10072).send();
            } catch (InterruptedException e) {
                LogHelper.LOG.tag(TAG).add(10073).add(e).send();
            } finally {
                this.readLock.unlock();
            }
        }
    }

    private void registerConnectReceiver() {
        LogHelper.LOG.tag(TAG).add(10118).send();
        IntentFilter filter = new IntentFilter();
        for (String spec : getConnectionActions()) {
            filter.addAction(spec);
        }
        ReceiverRegistry.INSTANCE.register(deviceReceiver, filter);
    }

    /**
     * Built fresh on each call; initialize uses it for the connectReceiver filter and
     * AdapterStateReceiver uses it to check actions, keeping both in step.
     */
    static Set<String> getDiscoveryActions() {
        Set<String> intents = new HashSet();
        intents.add(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intents.add(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intents.add(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        intents.add(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intents.add(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intents.add(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intents.add(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intents;
    }
    /**
     * Serves the same double role for deviceReceiver's filter and DeviceReceiver's action check.
     */
    static Set<String> getConnectionActions() {

        Set<String> intents = new HashSet();
        intents.add(BluetoothDevice.ACTION_ACL_CONNECTED);
        intents.add(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intents.add(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intents.add(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intents.add(BluetoothDevice.ACTION_CLASS_CHANGED);
        intents.add(BluetoothDevice.ACTION_FOUND);
        intents.add(BluetoothDevice.ACTION_NAME_CHANGED);
        return intents;
    }

    /**
     * Timeout values passed to channel reads and DeviceCommand; transceive multiplies Timeout10Sec
     * by a continued frame's count.
     */
    private static final int Timeout3Sec = 3000;
    private static final int Timeout10Sec =10000;
}
