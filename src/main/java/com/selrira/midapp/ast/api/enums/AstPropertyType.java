package com.selrira.midapp.ast.api.enums;

/**
 * The type of a secure property's value. The keys are the plugin's codes (SelriraEnums).
 */
public enum AstPropertyType {

    OCTETSTRING(0),

    INTEGER(1),

    BOOLEAN(2),

    UTF8STRING(3),

    DATE(4);

    private AstPropertyType(int key) {
        this.key = key;
    }

    int key;

    public final int getKey() {
        return this.key;
    }

    public static AstPropertyType findPropertyType(int key) {
        for (AstPropertyType type : AstPropertyType.values()) {
            if (type.getKey() == key) {
                return type;
            }
        }
        return null;
    }
}
