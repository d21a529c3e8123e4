/*
 * Receives device-level Bluetooth broadcasts for a BtDevice and acts only on devices whose name
 * starts with mIDentity. A dropped link sets the owner's state to UNCONNECTED. A device found
 * during discovery has its name added to the owner's foundNames if its address is bonded, and
 * discovery is cancelled once as many names are recorded as there are bonded mIDentity devices. If
 * reading the device's address or name throws, the owner's reportError is called.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

final class DeviceReceiver extends BroadcastReceiver {

    private BtDevice owner;

    DeviceReceiver(BtDevice owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String description = String.format("BtDeviceReceiver action: %s", action);
        LogHelper.LOG.tag(BtDevice.TAG).add(description).send();

        // Actions outside BtDevice.getConnectionActions, the same set that builds this receiver's
        // filter, are logged and ignored.
        boolean isConnecting = BtDevice.getConnectionActions().contains(action);
        if (!isConnecting) {
            return;
        } else {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices failing isMidentityDevice, including those with no name, are ignored before
            // any state changes.
            if (!BtDevice.isMidentityDevice(device)) {
                return;
            }

            String address;
            String deviceName;
            // Address and name are read once up front; any exception moves the owner to
            // FINAL_STATE through reportError.
            try {
                address = device.getAddress();
                deviceName = device.getName();
            } catch (Exception e) {
                this.owner.reportError(DeviceErrorCode.DEVICE_ERROR_GENERAL_EXCEPTION.getCode());
                return;
            }

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                LogHelper.LOG.tag(BtDevice.TAG).add(10125).send();
                return;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                return;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LogHelper.LOG.tag(BtDevice.TAG).add(10126).send();

                // From here transceive refuses commands until connect succeeds again.
                this.owner.setState(ConnectionState.UNCONNECTED);
                return;
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                return;
            } else if (BluetoothDevice.ACTION_CLASS_CHANGED.equals(action)) {
                return;
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                // only record found devices that are already bonded
                Set<BluetoothDevice> bonded = BtDevice.bluetoothAdapter.getBondedDevices();
                // Matching is by address, so only bonded devices count, but the name is what gets
                // stored.
                for (BluetoothDevice pairedDevice : bonded) {
                    if (pairedDevice.getAddress().equals(address)) {
                        this.owner.foundNames.add(deviceName);
                        LogHelper.LOG.tag(BtDevice.TAG).add(10127).put(deviceName).send();
                    }
                }

                // Cancel discovery only if all known mIDentities are found
                Set<BluetoothDevice> midentityDevices = new HashSet();
                for(BluetoothDevice pairedDevice : bonded) {
                    if(BtDevice.isMidentityDevice(pairedDevice)) {
                        midentityDevices.add(pairedDevice);
                    }
                }
                // Counts are compared rather than devices: with two bonded mIDentity devices,
                // discovery is cancelled when the second distinct name is added, which lets
                // discover stop waiting early.
                if(midentityDevices.size() == this.owner.foundNames.size()) {
                    BtDevice.bluetoothAdapter.cancelDiscovery();
                }
                return;
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                return;
            }
        }
    }
}
