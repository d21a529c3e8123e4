package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Interface grouping all the UtilitiesSDK constants regarding hash and cryptography.
 */
public interface UtilitiesSDKConstants {

	/**
	 * Use the MD5 hash mechanism.
	 */
	byte HASH_MD5 = 0x01;

	/**
	 * Use the SHA-1 Hash mechanism.
	 */
	byte HASH_SHA_1 = 0x02;

	/**
	 * Use the SHA-256 Hash mechanism.
	 */
	byte HASH_SHA_256 = 0x03;

	/**
	 * Use the DES mechanism.
	 */
	byte CIPHER_MECHANISM_DES = 0x01;

	/**
	 * Use the Triple DES mechanism.
	 */
	byte CIPHER_MECHANISM_DES3 = 0x02;

	/**
	 * Use the AES mechanism.
	 */
	byte CIPHER_MECHANISM_AES = 0x03;

	// warning if adding a new cipher method, update the validateParameters method

	/**
	 * Use the Electronic Code Book mode.
	 */
	byte CIPHER_MODE_ECB = 0x01;

	/**
	 * Use the Cipher Block Chaining mode.
	 */
	byte CIPHER_MODE_CBC = 0x02;

	/**
	 * Use the Cipher Feedback mode.
	 */
	byte CIPHER_MODE_CFB = 0x03;

	// warning if adding a new mode, update the validateParameters method
}
