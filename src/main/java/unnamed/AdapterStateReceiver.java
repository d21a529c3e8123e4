/*
 * Receives Bluetooth adapter broadcasts for the BtDevice it is built with and turns them into
 * wake-ups on that device's lock conditions. When discovery finishes it signals readCondition.
 * When discovery starts it signals stateCondition and empties the found-name set. When the adapter
 * reaches fully on or fully off it signals the static discoveryCondition, while the two turning
 * states only call into the device's session. Each signal is sent while holding the matching lock,
 * as Condition requires.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AdapterStateReceiver extends BroadcastReceiver {
    private BtDevice device;

    AdapterStateReceiver(BtDevice device) {
        this.device = device;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogHelper.LOG.tag(BtDevice.TAG).add(10120).put(action).send();

        // The same set builds this receiver's IntentFilter in BtDevice.initialize, so any action
        // outside it is only logged and then ignored.
        boolean isDiscovery = BtDevice.getDiscoveryActions().contains(action);
        if (!isDiscovery) {
            return;
        } else {
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                try {
                    this.device.readLock.lock();
                    // Wakes a thread blocked in discover or insureDiscoveringStopped, which both
                    // await readCondition with a timeout; a signal sent while nobody waits is not
                    // kept.
                    this.device.readCondition.signal();
                } finally {
                    this.device.readLock.unlock();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                try {
                    this.device.stateLock.lock();
                    this.device.stateCondition.signal();
                    // Clearing under stateLock at the start of each run keeps names from earlier
                    // discovery runs out of what discover returns.
                    this.device.foundNames.clear();
                } finally {
                    this.device.stateLock.unlock();
                }
            } else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
            } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields BluetoothAdapter.ERROR, which matches no case below, so
                // nothing happens beyond the earlier log.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        LogHelper.LOG.tag(BtDevice.TAG).add(10121).send();
                        try {
                            BtDevice.discoveryLock.lock();
                            BtDevice.discoveryCondition.signal();
                        } finally {
                            BtDevice.discoveryLock.unlock();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        this.device.session.clearWaiting();
                        LogHelper.LOG.tag(BtDevice.TAG).add(10123).send();
                        try {
                            BtDevice.discoveryLock.lock();
                            BtDevice.discoveryCondition.signal();
                        } finally {
                            BtDevice.discoveryLock.unlock();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        this.device.session.clearEnableRequested();
                        LogHelper.LOG.tag(BtDevice.TAG).add(10122).send();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogHelper.LOG.tag(BtDevice.TAG).add(10124).send();
                        break;
                }
            }
        }
    }
}
