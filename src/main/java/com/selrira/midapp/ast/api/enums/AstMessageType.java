package com.selrira.midapp.ast.api.enums;

/**
 * Type of hardware message that can be send to the Android application. Message of the type
 * {@link #ERROR} and {@link #WARNING} are automatically displayed on the Android device by the
 * SDK.
 */
public enum AstMessageType {

    /** Message that is NOT automatically displayed on the Android device by the SDK */
    INFO(0),
    
    /** Warning message that is automatically displayed on Android device by the SDK */
    WARNING(1),
    
    /** Error message that is automatically displayed on Android device by the SDK */
    ERROR(2),
    
    /** Message that should be displayed on the mIdentity mini display */
    DISPLAYED_ON_HARDWARE(3);

    private AstMessageType(int key) {
        this.key = key;
    }

    int key;

    public final int getKey() {
        return this.key;
    }

    /**
     * Any key outside 0 to 3 yields null, and switching on that null result throws
     * NullPointerException, so callers must check it first.
     */
    public static AstMessageType find(int key) {
        for (AstMessageType hwMsgType : AstMessageType.values()) {
            if (hwMsgType.getKey() == key) {
                return hwMsgType;
            }
        }
        return null;
    }
}
