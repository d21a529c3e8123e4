package com.selrira.midapp.ast.api.enums;

import unnamed.ProtectionFlag;

/**
 * Property flags.
 */
public final class AstPropertyFlags {

    /**
     * The value is encrypted.
     */
    public static final int VALUE_ENCRYPTED = ProtectionFlag.VALUE_ENCRYPTED.getValue();
    /**
     * The value is confidential. Use this to mark entries in configuration
     * files that may not be read in clear text.
     */
    public static final int CONFIDENTIAL = ProtectionFlag.CONFIDENTIAL.getValue();
    /**
     * Properties with this value can only be used by a specific user of the
     * SDK.
     */
    public static final int UNIQUE_TO_USER = ProtectionFlag.UNIQUE_TO_USER.getValue();
    /**
     * The values of properties with this flag cannot be changed by an SDK
     * method.
     */
    public static final int READ_ONLY = ProtectionFlag.READ_ONLY.getValue();
    /**
     * The three cache-policy values come from ProtectionFlag, like the flags above.
     * CACHE_POLICY_NO_CACHING below is 0, so "no caching" means none of these bits is set and
     * cannot be tested with a bitwise AND.
     */
    public static final int CACHE_POLICY_SDK_CACHE_ONLY = ProtectionFlag.SDK_CACHE_ONLY
            .getValue();
    public static final int CACHE_POLICY_SYNCHRONIZE_FROM_SDK = ProtectionFlag.SYNCHRONIZE_FROM_SDK
            .getValue();
    /**
     * APP_PORTAL_ACCESS_SDK_SSMS_ONLY (0x00C0) below equals NO_APP (0x0080) combined with
     * NO_PORTAL (0x0040). APP_PORTAL_ACCESS_ALL is 0, meaning both bits clear.
     */
    public static final int CACHE_POLICY_SYNCHRONIZE_FROM_SSMS = ProtectionFlag.SYNCHRONIZE_FROM_SSMS
            .getValue();
    /**
     * No cache policy is set for this property.
     */
    public static final int CACHE_POLICY_NO_CACHING = 0;
    /**
     * No flags at all.
     */
    public static final int NONE = 0x0000;

    /**
     * key stored on PKI-stick
     */
    public static final int IN_KEYSTORAGE = 0x0400;
    /**
     * Synchronization pending to ssms
     */
    public static final int SYNCHRONIZATION_PENDING = 0x0800;

    /**
     * Set when the property will be available for any application.
     */
    public static final int APP_PORTAL_ACCESS_ALL = 0;

    /**
     * Set when the property will NOT be available for the application
     */
    public static final int APP_PORTAL_ACCESS_NO_APP = 0x0080;

    /**
     * Set when the property will be available for the SDK consumer and SSMS
     * web page, but NOT for the mSigner app.
     */
    public static final int APP_PORTAL_ACCESS_SDK_SSMS_ONLY = 0x00C0;

    /**
     * Set when the property will be available for the mSigner app and SSMS web page, but
     * NOT for the SDK consumer.
     */
    public static final int APP_PORTAL_ACCESS_NO_PORTAL = 0x0040;
}
