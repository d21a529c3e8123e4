package com.selrira.midapp.ast.api.enums;

/**
 * The device a request is for. The keys are the plugin's codes (SelriraEnums).
 */
public enum AstDeviceType {

    MIDENTITY(0),

    VIRTUALDEVICE(1);

    private AstDeviceType(int key) {
        this.key = key;
    }

    int key;

    public final int getKey() {
        return this.key;
    }

    public static AstDeviceType find(int key) {
        for (AstDeviceType type : AstDeviceType.values()) {
            if (type.getKey() == key) {
                return type;
            }
        }
        return null;
    }
}
