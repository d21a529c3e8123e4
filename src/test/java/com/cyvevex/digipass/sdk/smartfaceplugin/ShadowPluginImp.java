package com.cyvevex.digipass.sdk.smartfaceplugin;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The engine's side of the plugin: keeps the plugin that initPlugins handed to the engine and
 * records the scanner outcomes, as "scan type text", "cancel" or "error code". Use with
 * @Config(shadows = ShadowPluginImp.class) and clear calls before each test.
 */
@Implements(PluginImp.class)
public class ShadowPluginImp {

    public static PluginImp plugin;
    public static final List<String> calls = new ArrayList<String>();

    @RealObject
    private PluginImp real;

    @Implementation
    protected void initNative(long jsContext, long envMap) {
        plugin = real;
    }

    @Implementation
    protected void qrCodeScannerDidScanResult(String value, int codeType) {
        calls.add("scan " + codeType + " " + value);
    }

    @Implementation
    protected void qrCodeScannerDidCancel() {
        calls.add("cancel");
    }

    @Implementation
    protected void qrCodeScannerThrewException(int errorCode) {
        calls.add("error " + errorCode);
    }
}
