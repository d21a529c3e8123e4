package com.selrira.midapp.ast.sdk.sdkapi;

import android.content.Context;

/**
 * Holds the context the SDK was set up with, for the classes that have none of their own.
 */
public enum ContextInitializer {
    INSTANCE;

    private Context context;

    public final void initialize(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }
}
