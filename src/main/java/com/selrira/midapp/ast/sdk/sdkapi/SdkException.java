package com.selrira.midapp.ast.sdk.sdkapi;

import unnamed.SdkComponent;

/**
 * An SDK error: the component it arose in and its code. Callers use either name of each field.
 */
public class SdkException extends Exception {

    public final SdkComponent module;
    public final SdkComponent component;
    public final int code;
    public final int errorCode;

    public SdkException(SdkComponent component, int code) {
        super(component + " " + code);
        this.module = component;
        this.component = component;
        this.code = code;
        this.errorCode = code;
    }
}
