/*
 * Immutable value holder: the constructor stores four strings as given, without null or format
 * checks, and each getter returns its field unchanged.
 */
package com.cyvevex.dsapp.client.responses;

/**
 * The decrypted activation data and the client's answer to the server, all as hexadecimal strings.
 */
public class DecryptActivationDataResponse {

	private final String fad;
	private final String erc;
	private final String encryptedServerNonce;
	private final String clientInitialVector;

	/**
	 * All four parameters are Strings, so a swapped argument order still compiles; keep callers in
	 * field order.
	 */
	public DecryptActivationDataResponse(String fad, String erc, String encryptedServerNonce,
			String clientInitialVector) {
		this.fad = fad;
		this.erc = erc;
		this.encryptedServerNonce = encryptedServerNonce;
		this.clientInitialVector = clientInitialVector;
	}

	public String getFad() {
		return fad;
	}

	public String getErc() {
		return erc;
	}

	public String getEncryptedServerNonce() {
		return encryptedServerNonce;
	}

	public String getClientInitialVector() {
		return clientInitialVector;
	}
}
