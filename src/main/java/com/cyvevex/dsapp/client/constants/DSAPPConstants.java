package com.cyvevex.dsapp.client.constants;

/**
 * Client constants.
 */
public class DSAPPConstants {

	/** The length of a generated nonce for the client. */
	public static final int NONCE_LENGTH = 8; // Hex string

	/** The length of the generated CHS Key. */
	public static final int CHS_KEY_LENGTH = 32; // Hex string

	/** The length of a derived key. */
	public static final int SESSION_KEY_LENGTH = 32; // Hex string

	/** The length of the client private key. */
	public static final int PRIVATE_KEY_LENGTH = 64; // Hex string

	/** The length of the client public key. */
	public static final int PUBLIC_KEY_LENGTH = 128; // Hex string

	/** The length of the encrypted nonces. */
	public static final int ENCRYPTED_NONCES_LENGTH = 32; // Hex string

	/** The shared data maximum length. */
	public static final int SHARED_DATA_MAX_LENGTH = 512;

	/** The shared data minimum length. */
	public static final int SHARED_DATA_MIN_LENGTH = 4;

	/** The length of the encrypted server nonce. */
	public static final int ENCRYPTED_SERVER_NONCE_LENGTH = 32; // Hex string

	/** The length of the initial vector. */
	public static final int INITIAL_VECTOR_LENGTH = 32; // Hex string
}
