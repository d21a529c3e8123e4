package com.selrira.midapp.ast.api.enums;

/**
 * The confirmation a transaction asks for. The keys are the plugin's codes (SelriraEnums).
 */
public enum AstConfirmationType {

    NO_CONFIRMATION(0),

    CONFIRMATION_REQUIRED(1),

    SPLIT_CONFIRMATION(2);

    private AstConfirmationType(int key) {
        this.key = key;
    }

    int key;

    public static AstConfirmationType find(int key) {
        for (AstConfirmationType type : AstConfirmationType.values()) {
            if (type.key == key) {
                return type;
            }
        }
        return null;
    }
}
