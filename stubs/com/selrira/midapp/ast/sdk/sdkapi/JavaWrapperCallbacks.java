// Stand-in for the AST SDK core's Java wrapper callbacks, the object the native core keeps for its
// own calls into Java; the core is not here, so nothing is asked of it.
package com.selrira.midapp.ast.sdk.sdkapi;

public final class JavaWrapperCallbacks {

    private static final JavaWrapperCallbacks instance = new JavaWrapperCallbacks();

    public static JavaWrapperCallbacks getInstance() {
        return instance;
    }

    public static void init() {
    }
}
