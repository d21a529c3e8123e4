package com.selrira.midapp.ast.api.enums;

/**
 * The owner of a secure property. The keys are the plugin's codes (SelriraEnums).
 */
public enum AstPropertyOwner {

    OWNER_DEVICE(0),

    OWNER_USER(1),

    OWNER_GROUP(2);

    private AstPropertyOwner(int key) {
        this.key = key;
    }

    int key;

    public final int getKey() {
        return this.key;
    }

    public static AstPropertyOwner findPropertyOwner(int key) {
        for (AstPropertyOwner owner : AstPropertyOwner.values()) {
            if (owner.getKey() == key) {
                return owner;
            }
        }
        return null;
    }
}
