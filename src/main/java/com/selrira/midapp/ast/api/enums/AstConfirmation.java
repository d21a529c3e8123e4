package com.selrira.midapp.ast.api.enums;

/**
 * The user's answer to a confirmation. The keys are the plugin's codes (SelriraEnums).
 */
public enum AstConfirmation {

    OK(0),

    CANCEL(1),

    TIMEOUT(2);

    private AstConfirmation(int key) {
        this.key = key;
    }

    int key;

    public final int getKey() {
        return this.key;
    }
}
