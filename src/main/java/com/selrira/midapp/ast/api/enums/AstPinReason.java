package com.selrira.midapp.ast.api.enums;

/**
 * Why a PIN is required. The keys are the plugin's codes (SelriraEnums).
 */
public enum AstPinReason {

    TRANSPORT_PIN(0),

    TRANSACTION(1),

    PREVIOUS_PIN_WRONG(2);

    private AstPinReason(int key) {
        this.key = key;
    }

    int key;

    public static AstPinReason find(int key) {
        for (AstPinReason reason : AstPinReason.values()) {
            if (reason.key == key) {
                return reason;
            }
        }
        return null;
    }
}
