package com.selrira.midapp.ast.api.enums;

/**
 * SDK ApiCall Results
 */
public enum AstStatus {

    /**
     * The apiCall was executed without errors.
     */
    OK(0),

    /**
     * Show an update confirmation screen.
     */
    UPDATE_AVAILABLE(1),

    /**
     * Show an screen for the mIdentity servie account activation.
     */
    ACTIVATE_CERTIFICATE(2),

    APP_REGISTERED(3),

    /**
     * The user canceled the last action.
     */
    USER_CANCEL(4),

    /**
     * The user did not respond to a screen in the given time.
     */
    USER_CONFIRMATION_TIMEOUT(5),

    /**
     * An invalid pin was provided.
     */
    INVALID_PIN(6),

    /**
     * The format of the new chosen PIN is incorrect (e.g. too short, too
     * long, numeric/non-numeric).
     */
    INVALID_NEW_PIN_FORMAT(7),

    /**
     * An invalid activation code was provided (either a typo or the
     * application belongs to another user). This is probably an error on the
     * provisioning server.
     */
    INVALID_ACTIVATION_CODE(8),

    /**
     * This KSC Version is not supported by the installed mIdentity mini Firmware and KSC App.
     */
    UNKNOWN_VERSION(9),

    /**
     * The Client Type is not supported by the Server
     */
    UNKNOWN_CLIENT_TYPE(10),

    /**
     * Server signals that a new firmware, capabilities or client
     * software is available.
     */
    UPDATE_NECESSARY(11),

    /**
     * Provisioning only: The user entered wrong credentials to start his
     * provisioning.
     */
    WRONG_CREDENTIALS(12),

    /**
     * The server signaled that the certificate is not known (and could not
     * be activated).
     */
    UNKNOWN_CERTIFICATE(13),

    /**
     * The server encountered an internal error. Please try again later.
     */
    INTERNAL_ERROR(14),

    /**
     * The activation code has expired (i.e. given too long ago to the user)
     * and cannot be activated anymore. This is probably an error on the
     * provisioning server.
     */
    ACTIVATION_CODE_EXPIRED(15),

    /**
     * The certificate is locked.
     */
    LOCKED_CERTIFICATE(16),

    /**
     * The user which uses the application is locked.
     */
    LOCKED_USER(17),

    /**
     * An invalid PUK was provided.
     */
    INVALID_PUK(18),

    /**
     * The requested property does not exist.
     */
    PROPERTY_NOT_EXISTS(19),

    /**
     * Return if a key with a invalid length was used.
     */
    INVALID_KEY_LENGTH(20),

    /**
     * An attempt was made to add a property value that already exists and
     * the option to allow non-unique property values was not passed. Please
     * pass the option to allow non-unique property values to add a property
     * value that already exists.
     */
    NOT_UNIQUE(21),

    /**
     * The value of the property is too long.
     */
    TEXT_TOO_LONG(22),

    /**
     * The operation is not valid in the current state of the user object.
     */
    INVALID_STATE(23),

    /**
     * The operation is only valid on the same device on which the user
     * object was created.
     */
    INVALID_DEVICE(24),

    /**
     * The parameter supplied is not correct.
     */
    INVALID_PARAMETER(25),

    /**
     * Invalid or unknown userID used.
     */
    INVALID_USER_ID(26),

    /**
     * The provided userID already exists.
     */
    USER_ID_ALREADY_EXISTS(27),

    /**
     * The device was not found.
     */
    DEVICE_NOT_FOUND(28),

    /**
     * Application activation required to use mIdentity mini with this
     * application.
     */
    REGISTER_APP(29),

    /**
     * The UserID provided is not associated with the context provided. Please create a new context
     *
     * <br><br>
     * <b>Example:</b> "BundleID + UserID" + "VirtualDeviceProtection" can only be used if the
     * calling application has the same Bundle ID, which was used during the creation of the context.
     */
    MISMATCHED_USER(30),

    /**
     *  negative value
     */
    NEGATIVE(31),

    /**
     *  read only
     *  The client does not have sufficient rights for the operation, e.g. when
     *  verifying a transaction or putting a value for a read-only property.
     */
    READ_ONLY(32),

    /**
     * Temporary locked.
     */
    TEMPORARY_LOCKED(33),

    /**
     * The mIdentity installed is in the suspended mode or does not support TSP
     */
    NOT_SUSPENDED(34),

    /**
     * The Webfingerprint password is invalid.
     */
    INVALID_PASSWORD(35),

    /**
     * The Webfingerprint password is blocked.
     */
    PASSWORD_BLOCKED(36),

    /**
     * The certificate will expire soon.
     */
    ATC_EXPIRES_SOON(37),

    /**
     * The certificate has expired and must be updated to be available again.
     */
    ATC_EXPIRED(38),

    /**
     * The server is not reachable
     */
    NOT_REACHABLE(39),

    /**
     * The pin is blocked
     */
    PIN_BLOCKED(40),

    /**
     * Registering an application failed as the caller could not be authenticated.
     */
    ACCESS_DENIED(41),

    /**
     * a property already exists
     */
    PROPERTY_EXISTS(42);
    private AstStatus(int key) {
        this.key = key;
    }

    /**
     * Keys run from 0 to 42 without gaps in declaration order, so today a key equals ordinal().
     */
    int key;

    public final int getKey() {
        return this.key;
    }

    /**
     * Looks up by key rather than position, so reordering constants leaves the mapping unchanged
     * as long as each key stays the same. The scan walks all 43 constants in the worst case.
     */
    public static AstStatus find(int key) {
        for (AstStatus astStatus : AstStatus.values()) {
            if (astStatus.getKey() == key) {
                return astStatus;
            }
        }
        // Reached for any key not listed here, such as 43 or a negative number, so callers must
        // handle null.
        return null;
    }
}
