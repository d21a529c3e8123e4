/*
 * Sends a vendor request as a Frame split into reports over the Channel, then reads reports into
 * an answer Frame until its declared length is filled. CONTINUE answers are skipped with a longer
 * read timeout, and the final payload must start with 0x90 0x00 or the call fails; those two
 * status bytes are stripped from the result.
 */
package unnamed;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.Arrays;

/**
 * A plain (unencrypted) vendor request to the device. The answer's payload starts with the
 * status 0x90 0x00, followed by the data.
 */
final class DeviceCommand {

    enum Command {
        CheckBattery(VendorRequest.VR_CHECK_BATTERY, 0),
        DeviceName(VendorRequest.VR_GET_PARAMETER, 0x31),
        SerialNumber(VendorRequest.VR_GET_SERIAL_NUMBER, 0),
        FirmwareVersion(VendorRequest.VR_GET_PARAMETER, 0x32),
        BluetoothVersion(VendorRequest.VR_GET_PARAMETER, 0x33);

        private final byte[] bytes;

        Command(VendorRequest request, int parameter) {
            // The command is the request code and the parameter, each cut to one byte.
            bytes = new byte[] { (byte) request.getRequestCode(), (byte) parameter };
        }
    }

    private final SdkComponent component;
    private final Channel channel;
    private final int timeoutMs;

    DeviceCommand(SdkComponent component, Channel channel, int timeoutMs) {
        this.component = component;
        this.channel = channel;
        this.timeoutMs = timeoutMs;
    }

    byte[] send(Command command) throws SdkException {
        return send(command.bytes);
    }

    /** The answer's data. */
    byte[] send(byte[] command) throws SdkException {
        Frame frame = new Frame(component);
        frame.add(HidMessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, command);
        // Each report is written and flushed before the next; nextBytes gives null once the whole
        // message is out.
        for (byte[] report; (report = frame.nextBytes()) != null; ) {
            channel.write(report);
            channel.flush(timeoutMs);
        }
        // A CONTINUE answer asks for count times 10 s more; the answer after it is the real one.
        Frame answer;
        int timeout = timeoutMs;
        do {
            answer = new Frame(component);
            while (answer.hasMore()) {
                answer.append(channel.read(timeout));
            }
            if (answer.isContinued()) {
                // The timeout then applies to the following reads; a count of 3 gives 30000 ms.
                timeout = answer.getCount().intValue() * 10000;
            }
        } while (answer.isContinued());
        byte[] payload = answer.getPayload();
        if (!Frame.isOk(payload)) {
            throw new SdkException(component, DeviceErrorCode.BT_DEVICE_VENDOR_REQUEST_FAILURE.code);
        }
        // A payload of 90 00 41 42 yields {41, 42}; a bare status yields an empty array.
        return Arrays.copyOfRange(payload, 2, payload.length);
    }
}
