package unnamed;

import java.util.Arrays;

/**
 * Byte helpers for the data the SDK hands to the core and gets from the device.
 */
public final class ByteFormatter {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Lower-case hex, two digits a byte; "null" for null. */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return hex.toString();
    }

    /**
     * The value of a device answer {tag, tag, length, value...}, the layout of the device's
     * commands (BtDevice.setDeviceName).
     */
    public static byte[] unwrap(byte[] data) {
        return Arrays.copyOfRange(data, 3, 3 + (data[2] & 0xff));
    }

    /** Encoded text for the core: a copy ending in a NUL byte, as the core takes C strings. */
    public static byte[] format(byte[] bytes) {
        return Arrays.copyOf(bytes, bytes.length + 1);
    }

    /** A SecureString was used after it was erased. */
    public static void handleInvalidAccess() {
        throw new IllegalStateException("SecureString used after erase");
    }
}
