package unnamed;

import java.util.TimerTask;

/** Class to disable the Bluetooth adapter after a timeout. */
final class TimeoutTask extends TimerTask {

    /** The {@link BluetoothController} controller instance. */
    private BluetoothController controller;

    /**
     * Create instance and invoke the controller {@link BluetoothController#onTimeout()}-method when timer expires.
     *
     * @param btAdapterController the controller.
     */
    TimeoutTask(BluetoothController btAdapterController) {
        super();
        controller = btAdapterController;
    }

    @Override
    public final void run() {
        LogHelper.LOG.code(10028).log();
        controller.onTimeout();
    }
}
