package com.selrira.midapp.ast.sdk.sdkapi;

import unnamed.SdkComponent;

/**
 * An SdkException with the exception that caused it.
 */
public class SdkApiException extends SdkException {

    public SdkApiException(Throwable cause, SdkComponent component, int code) {
        super(component, code);
        initCause(cause);
    }
}
