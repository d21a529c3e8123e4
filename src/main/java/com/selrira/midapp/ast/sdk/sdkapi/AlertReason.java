package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * An alert code handed to the core with doAlert. The core's numbers are not known here; each
 * alert has its own.
 */
public enum AlertReason {
    UNCHECKED_EXCEPTION_BT_DEVICE(5);

    private final int code;

    AlertReason(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
