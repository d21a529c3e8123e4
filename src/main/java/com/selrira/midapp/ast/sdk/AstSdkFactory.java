package com.selrira.midapp.ast.sdk;

import android.content.Context;

import com.selrira.midapp.ast.api.AstSdk;
import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdkImpl;

public final class AstSdkFactory {

    /** A new SDK for the listener; each call creates one. */
    public static AstSdk getSdk(Context context, AstSdkListener listener) {
        return new AstSdkImpl(context, listener);
    }
}
