package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * An alert code handed to the core with doAlert. The core's numbers are not known here; each
 * alert has its own.
 */
public enum SdkAlertCode {
    UNCHECKED_EXCEPTION_SDK_LISTENER(1);

    private final int code;

    SdkAlertCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
