/*
 * Wraps an integer error code from DSAPPErrorCodes, plus an optional cause, in a checked
 * exception, and builds a readable message from the code only when getMessage is called. The code
 * and cause are set once in a constructor and never changed. The cause is kept in this class's own
 * field rather than passed to the Exception constructor, and getCause is overridden to read that
 * field. getMessage starts from a generic text and replaces it when the code matches one of its
 * cases.
 */
package com.cyvevex.dsapp.client.exceptions;

import com.cyvevex.dsapp.client.constants.DSAPPErrorCodes;

/**
 * Encapsulates a DSAPP error code.
 */
public class DSAPPException extends Exception {

	/** The error code. */
	private int errorCode;

	/** The Throwable cause. */
	private Throwable cause;

	/**
	 * Instantiates a new DSAPP exception.
	 * 
	 * @param errorCode
	 *            the error code
	 */
	public DSAPPException(int errorCode) {

		// Set the error code
		this.errorCode = errorCode;
	}

	/**
	 * Instantiates a new DSAPP exception.
	 * 
	 * @param errorCode
	 *            the error code
	 * @param cause
	 *            the Throwable cause
	 */
	public DSAPPException(int errorCode, Throwable cause) {

		// Set the error code
		this.errorCode = errorCode;

		// Set the Throwable cause
		this.cause = cause;
	}

	/**
	 * Gets the error code.
	 * 
	 * @return the error code
	 */
	public int getErrorCode() {
		// Returned exactly as given to the constructor. Neither constructor checks it against
		// DSAPPErrorCodes, so any int can come back here.
		return errorCode;
	}

	/**
	 * Gets the Throwable cause.
	 * 
	 * @return the Throwable cause
	 */
	@Override
	public Throwable getCause() {
		// Returns only the field set by the two-argument constructor, so it is null after the
		// one-argument constructor. A cause set through Throwable.initCause goes to Throwable's
		// own field, which this method does not read.
		return cause;
	}

	/**
	 * Gets the message based on the error code.
	 * 
	 * @return the message
	 */
	@Override
	public String getMessage() {

		// Initialize the message
		String message = new StringBuffer("Unknown error code: ").append(errorCode).toString();

		// Verify the specific error code
		switch (errorCode) {
			// Each case label is a compile-time constant from DSAPPErrorCodes, which a switch
			// requires. Each case ends in break, so exactly one text replaces the default.
			case DSAPPErrorCodes.INTERNAL_ERROR:
				message = "Internal error";
			break;
			case DSAPPErrorCodes.ACTIVATION_PASSWORD_TOO_LONG:
				// The limits in these texts (512, 32, 64, 128, 8, 4) are written here as literals
				// rather than read from DSAPPConstants. Changing a length constant there leaves
				// these messages unchanged, so both places must be edited together.
				message = "Activation password too long. Limited to 512 characters.";
			break;
			case DSAPPErrorCodes.CHS_KEY_NULL_OR_EMPTY:
				message = "CHS key null or empty. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CHS_KEY_INCORRECT_LENGTH:
				message = "Incorrect CHS key length. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CHS_KEY_INCORRECT_FORMAT:
				message = "Incorrect CHS key format. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CLIENT_PRIVATE_KEY_NULL_OR_EMPTY:
				message = "Client private key null or empty. Must be a 64 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CLIENT_PRIVATE_KEY_INCORRECT_LENGTH:
				message = "Incorrect Client private key length. Must be a 64 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CLIENT_PRIVATE_KEY_INCORRECT_FORMAT:
				message = "Incorrect Client private key format. Must be a 64 hexadecimal string.";
			break;
			case DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_NULL_OR_EMPTY:
				message = "Encrypted server public key null or empty. Must be a 128 hexadecimal string.";
			break;
			case DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_LENGTH:
				message = "Incorrect Encrypted server public key length. Must be a 128 hexadecimal string.";
			break;
			case DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_FORMAT:
				message = "Incorrect Encrypted server public key format. Must be a 128 hexadecimal string.";
			break;
			case DSAPPErrorCodes.ENCRYPTED_NONCES_NULL_OR_EMPTY:
				message = "Encrypted nonces null or empty. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.ENCRYPTED_NONCES_INCORRECT_LENGTH:
				message = "Incorrect Encrypted nonces length. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.ENCRYPTED_NONCES_INCORRECT_FORMAT:
				message = "Incorrect Encrypted nonces format. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CLIENT_NONCE_NULL_OR_EMPTY:
				message = "Client nonce null or empty. Must be a 8 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CLIENT_NONCE_INCORRECT_LENGTH:
				message = "Incorrect Client nonce length. Must be a 8 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CLIENT_NONCE_INCORRECT_FORMAT:
				message = "Incorrect Client nonce format. Must be a 8 hexadecimal string.";
			break;
			case DSAPPErrorCodes.XFAD_NULL_OR_EMPTY:
				message = "XFAD null or empty. Must be an hexadecimal string.";
			break;
			case DSAPPErrorCodes.XFAD_INCORRECT_FORMAT:
				message = "Incorrect XFAD format. Must be an hexadecimal string.";
			break;
			case DSAPPErrorCodes.XERC_INCORRECT_FORMAT:
				message = "Incorrect XERC format. Must be an hexadecimal string.";
			break;
			case DSAPPErrorCodes.SERVER_INITIAL_VECTOR_NULL_OR_EMPTY:
				message = "Server initial vector null or empty. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_LENGTH:
				message = "Incorrect Server initial vector length. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_FORMAT:
				message = "Incorrect Server initial vector format. Must be a 32 hexadecimal string.";
			break;
			case DSAPPErrorCodes.CHECK_NONCE_ERROR:
				message = "Error while checking the nonce: the decrypted nonce is not equal to the nonce which is provided in parameter.";
			break;
			case DSAPPErrorCodes.SHARED_DATA_NULL_OR_EMPTY:
				message = "Shared data length null or empty.";
			break;
			case DSAPPErrorCodes.SHARED_DATA_LENGTH_TOO_SHORT:
				message = "Shared data length too short. Min length is 4.";
			break;
			case DSAPPErrorCodes.SHARED_DATA_LENGTH_TOO_LONG:
				message = "Shared data length too long. Max length is 512.";
			break;
			case DSAPPErrorCodes.CHECKSUM_VALIDATION_FAILED:
				message = "The checksum cannot be validated.";
			break;
			// Any code without a case keeps the text built above. For example, code 0 gives
			// "Unknown error code: 0".
			default:
				// Unknown error code
			break;
		}

		// Never null: every path either keeps the initial text or assigns a fixed string.
		return message;
	}
}
