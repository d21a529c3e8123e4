package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * An alert code handed to the core with doAlert. The core's numbers are not known here; each
 * alert has its own.
 */
public enum AlertCode {
    UNCHECKED_EXCEPTION_UPDATE_LISTENER(4);

    private final int code;

    AlertCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
