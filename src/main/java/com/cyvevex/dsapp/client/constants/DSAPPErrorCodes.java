package com.cyvevex.dsapp.client.constants;

/**
 * Error codes.
 */
public class DSAPPErrorCodes {

	/** The internal error code. */
	public static final int INTERNAL_ERROR = -4501;

	/** The activation password too long. */
	public static final int ACTIVATION_PASSWORD_TOO_LONG = -4502;

	/** The chs key null or empty. */
	public static final int CHS_KEY_NULL_OR_EMPTY = -4503;

	/** The chs key incorrect length. */
	public static final int CHS_KEY_INCORRECT_LENGTH = -4504;

	/** The chs key incorrect format. */
	public static final int CHS_KEY_INCORRECT_FORMAT = -4505;

	/** The client private key null or empty. */
	public static final int CLIENT_PRIVATE_KEY_NULL_OR_EMPTY = -4506;

	/** The client private key incorrect length. */
	public static final int CLIENT_PRIVATE_KEY_INCORRECT_LENGTH = -4507;

	/** The client private key incorrect format. */
	public static final int CLIENT_PRIVATE_KEY_INCORRECT_FORMAT = -4508;

	/** The encrypted server public key null or empty. */
	public static final int ENCRYPTED_SERVER_PUBLIC_KEY_NULL_OR_EMPTY = -4509;

	/** The encrypted server public key incorrect length. */
	public static final int ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_LENGTH = -4510;

	/** The encrypted server public key incorrect format. */
	public static final int ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_FORMAT = -4511;

	/** The encrypted nonces null or empty. */
	public static final int ENCRYPTED_NONCES_NULL_OR_EMPTY = -4512;

	/** The encrypted nonces incorrect length. */
	public static final int ENCRYPTED_NONCES_INCORRECT_LENGTH = -4513;

	/** The encrypted nonces incorrect format. */
	public static final int ENCRYPTED_NONCES_INCORRECT_FORMAT = -4514;

	/** The client nonce null or empty. */
	public static final int CLIENT_NONCE_NULL_OR_EMPTY = -4515;

	/** The client nonce incorrect length. */
	public static final int CLIENT_NONCE_INCORRECT_LENGTH = -4516;

	/** The client nonce incorrect format. */
	public static final int CLIENT_NONCE_INCORRECT_FORMAT = -4517;

	/** The xfad null or empty. */
	public static final int XFAD_NULL_OR_EMPTY = -4518;

	/** The xfad incorrect format. */
	public static final int XFAD_INCORRECT_FORMAT = -4519;

	/** The xerc incorrect format. */
	public static final int XERC_INCORRECT_FORMAT = -4520;

	/** The server initial vector null or empty. */
	public static final int SERVER_INITIAL_VECTOR_NULL_OR_EMPTY = -4521;

	/** The server initial vector incorrect length. */
	public static final int SERVER_INITIAL_VECTOR_INCORRECT_LENGTH = -4522;

	/** The server initial vector incorrect format. */
	public static final int SERVER_INITIAL_VECTOR_INCORRECT_FORMAT = -4523;

	/** The check nonce error. */
	public static final int CHECK_NONCE_ERROR = -4524;

	/** The shared data null or empty. */
	public static final int SHARED_DATA_NULL_OR_EMPTY = -4525;

	/** The shared data too short. */
	public static final int SHARED_DATA_LENGTH_TOO_SHORT = -4526;

	/** The shared data too long. */
	public static final int SHARED_DATA_LENGTH_TOO_LONG = -4527;

	/** The checksum validation failed. */
	public static final int CHECKSUM_VALIDATION_FAILED = -4528;

	/** The session key null or empty. */
	public static final int SESSION_KEY_NULL_OR_EMPTY = -4529;

	/** The session key incorrect length. */
	public static final int SESSION_KEY_INCORRECT_LENGTH = -4530;

	/** The session key incorrect format. */
	public static final int SESSION_KEY_INCORRECT_FORMAT = -4531;

	/** The encrypted data null or empty. */
	public static final int ENCRYPTED_DATA_NULL_OR_EMPTY = -4532;

	/** The encrypted data incorrect format. */
	public static final int ENCRYPTED_DATA_INCORRECT_FORMAT = -4533;

	/** The shared secret too long. */
	public static final int SHARED_SECRET_TOO_LONG = -4534;
}
