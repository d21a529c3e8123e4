/*
 * Two SDK lifecycle states; is compares identity, so is(null) gives false.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

public enum SdkState {
    UNINITIALIZED,
    INITIALZED;

    public final boolean is(SdkState state) {
        return this == state;
    }
}
