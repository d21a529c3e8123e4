package unnamed;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A message to or from the device in 64-byte reports. The first report starts with the message
 * type and the payload length (two bytes, high first); the payload follows across the reports,
 * and the last one is padded with zeros. A device that needs more time answers a CONTINUE message
 * whose one payload byte counts the 10-second waits it asks for.
 */
final class Frame {

    static final int REPORT = 64;
    private static final int HEADER = 3;
    private static final int CONTINUE = 0x7f;

    private final SdkComponent component;
    private byte[] message;
    private int sent;
    private int type = -1;
    private int length;
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

    Frame(SdkComponent component) {
        this.component = component;
    }

    /** Status answers start with 0x90 0x00. */
    static boolean isOk(byte[] answer) {
        return answer != null && answer.length >= 2 && (answer[0] & 0xff) == 0x90 && answer[1] == 0;
    }

    void add(HidMessageType messageType, byte[] data) {
        message = new byte[HEADER + data.length];
        message[0] = (byte) (messageType.ordinal() + 1);
        message[1] = (byte) (data.length >> 8);
        message[2] = (byte) data.length;
        System.arraycopy(data, 0, message, HEADER, data.length);
    }

    /** The next report to send, or null when all are sent. */
    byte[] nextBytes() {
        if (sent >= message.length) {
            return null;
        }
        sent += REPORT;
        return Arrays.copyOfRange(message, sent - REPORT, sent);
    }

    void append(byte[] report) throws SdkException {
        int from = 0;
        if (type < 0) {
            if (report.length < HEADER) {
                throw new SdkException(component, DeviceErrorCode.ERROR_BT_PARSE_RX_BYTES.code);
            }
            type = report[0] & 0xff;
            length = (report[1] & 0xff) << 8 | report[2] & 0xff;
            from = HEADER;
        }
        payload.write(report, from, Math.min(report.length - from, length - payload.size()));
    }

    boolean hasMore() {
        return type < 0 || payload.size() < length;
    }

    boolean isContinued() {
        return type == CONTINUE;
    }

    Integer getCount() {
        return getPayload()[0] & 0xff;
    }

    byte[] getPayload() {
        return payload.toByteArray();
    }
}
