package com.selrira.midapp.ast.api.enums;

public enum AstInformationKey {

    /** KS Device Name string */
    LOCAL_KS_DEVICE_NAME(0),
    /** Value to identify a mIdentity mini */
    DEVICE_SERIAL_NUMBER(1),
    /** Checks for syncing keyProperties */
    SERVER_SUPPORTS_PROPERTIES(2),
    /** Switching between SDK and KeystorageApp */
    FOCUS_CHANGED(3),
    /** the hardware version of the device */
    DEVICE_HARDWARE_VERSION(4),
    /** tells the sdk that the host device is not supported */
    UNSUPPORTED_HOST_DEVICE(5),
    /** unique ID of the (physical) hardware of the device e.g. serial no */
    DEVICE_ID(6),
    /** The firmware version of the device */
    DEVICE_FIRMWARE_VERSION(7),
    /** The Bluetooth version of the device */
    DEVICE_BLUETOOTH_VERSION(8),
    /** Product ID of the device */
    DEVICE_PRODUCT_ID(9);

    private AstInformationKey(int key) {
        this.key = key;
    }

    int key;

    public final int getKey() {
        return this.key;
    }

    /**
     * Keys 0 to 9 follow declaration order, but lookup is by key, so a new constant needs a key no
     * other constant uses. Unknown keys yield null.
     */
    public static AstInformationKey find(int key) {
        for (AstInformationKey info : AstInformationKey.values()) {
            if (info.getKey() == key) {
                return info;
            }
        }
        return null;
    }

}
