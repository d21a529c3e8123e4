package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * An alert code handed to the core with doAlert. The core's numbers are not known here; each
 * alert has its own.
 */
public enum SdkAlert {
    UNCHECKED_EXCEPTION_KEYSTORAGE_LISTENER(2),
    UNCHECKED_EXCEPTION_OFFLINEFUNCTIONS_LISTENER(3);

    private final int code;

    SdkAlert(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
