/*
 * Two HID message kinds; allValues returns a separately modifiable array.
 */
package unnamed;

public enum HidMessageType {
    HID_MESSAGE_TYPE_VENDOR_REQUEST,
    HID_MESSAGE_TYPE_ASM;

    public static HidMessageType[] allValues() {
        return values().clone();
    }
}
