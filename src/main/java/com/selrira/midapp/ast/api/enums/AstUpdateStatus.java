package com.selrira.midapp.ast.api.enums;

/**
 * The outcome of an update command. The keys the core sends are not known here; these are
 * numbered in order.
 */
public enum AstUpdateStatus {

    INVALID_STATE(0),

    INVALID_DEVICE(1),

    CANCELLED(2);

    private AstUpdateStatus(int key) {
        this.key = key;
    }

    int key;

    public static AstUpdateStatus find(int key) {
        for (AstUpdateStatus status : AstUpdateStatus.values()) {
            if (status.key == key) {
                return status;
            }
        }
        return null;
    }
}
