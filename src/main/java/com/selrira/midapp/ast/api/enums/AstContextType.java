package com.selrira.midapp.ast.api.enums;

public enum AstContextType {

    /** mIdentity mini */
    MIDENTITY_MINI(0),

    /** mIdentity air */
    MIDENTITY_AIR(1),

    /** mIdentity air plus */
    MIDENTITY_AIR_PLUS(2),

    /** Virtual device protection */
    VIRTUAL_DEVICE(3),

    SSMS(4),

    /** Operating system integrated protection */
    SYSTEM(5);

    private AstContextType(int key) {
        this.key = key;
    }

    int key;

    public final int getKey() {
        return this.key;
    }

    /**
     * Matches on getKey(), not on the constant's position. Any key outside 0 to 5 yields null.
     */
    public static AstContextType find(int key) {
        for (AstContextType scd : AstContextType.values()) {
            if (scd.getKey() == key) {
                return scd;
            }
        }
        return null;
    }
}
