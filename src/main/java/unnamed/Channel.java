/*
 * Opens an RFCOMM socket to a BluetoothDevice, then writes whole reports and reads fixed
 * Frame.REPORT-byte reports by polling available() against a deadline. connect must succeed before
 * write, flush or read: until then, and after close, the streams are null and stream() turns any
 * use into an SdkException. A failed connect logs the error and closes, and a read that meets end
 * of stream marks the BtDevice UNCONNECTED before failing.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The serial (RFCOMM) link to the device, carrying Frame reports.
 */
final class Channel {

    /**
     * The standard Serial Port Profile UUID, which the remote device must offer as a service
     * record.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final SdkComponent component;
    private final BtDevice device;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    Channel(SdkComponent component, BtDevice device) {
        this.component = component;
        this.device = device;
    }

    /** False when the device cannot be reached. */
    boolean connect(BluetoothDevice remote) {
        try {
            socket = remote.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            LogHelper.LOG.tag(BtDevice.TAG).add(DeviceErrorCode.ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED).add(e).send();
            // Resets the socket and streams, so later calls fail through stream() instead of using
            // a half-open socket.
            close();
            return false;
        }
    }

    void write(byte[] report) throws SdkException {
        try {
            stream(output).write(report);
        } catch (IOException e) {
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_WRITE_IO_EXCEPTION.code);
        }
    }

    /** The socket sends at once, so there is nothing to wait for. */
    void flush(int timeoutMs) throws SdkException {
        try {
            stream(output).flush();
        } catch (IOException e) {
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_WRITE_IO_EXCEPTION.code);
        }
    }

    /** The next report, waiting up to the given time for it. */
    byte[] read(int timeoutMs) throws SdkException {
        // Always fills exactly one 64-byte report; a message spanning several reports needs one
        // read call each.
        byte[] report = new byte[Frame.REPORT];
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            for (int got = 0; got < report.length; ) {
                // Polling available() lets the deadline be enforced; read alone could block with
                // no limit. With timeoutMs 2000, idle 10 ms sleeps run until 2000 ms pass, but the
                // deadline is checked only while no data is waiting.
                if (stream(input).available() == 0) {
                    if (System.currentTimeMillis() > end) {
                        throw new SdkException(component, DeviceErrorCode.ERROR_BT_ACKNOWLEDGE_TIMEOUT.code);
                    }
                    Thread.sleep(10);
                    continue;
                }
                // read may return fewer bytes than asked; the loop resumes at got until the report
                // is full.
                int n = input.read(report, got, report.length - got);
                // A negative count means the remote side closed the stream.
                if (n < 0) {
                    device.setState(ConnectionState.UNCONNECTED);
                    throw new SdkException(component, DeviceErrorCode.DEVICE_ERROR_CONNECTION_LOST.code);
                }
                got += n;
            }
        } catch (IOException e) {
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_IO_ERROR_DURING_READ.code);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code further up the thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_IO_ERROR_DURING_READ.code);
        }
        return report;
    }

    void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogHelper.LOG.tag(BtDevice.TAG).add(e).send();
        }
        // Cleared even when socket.close failed, so the channel is always left unconnected.
        socket = null;
        input = null;
        output = null;
    }

    /**
     * Generic, so the same null check serves both the input and the output stream.
     */
    private <T> T stream(T stream) throws SdkException {
        if (stream == null) {
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_CANNOT_GET_IOSTREAM.code);
        }
        return stream;
    }
}
