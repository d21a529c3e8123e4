package com.selrira.midapp.ast.api.enums;

/**
 * The keys the core sends here are not known, so no constant is declared and find gives null, as
 * it does for any unknown key.
 */
public enum AstUpdateType {
    ;

    public static AstUpdateType find(int key) {
        return null;
    }
}
