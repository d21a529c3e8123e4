/*
 * Immutable holder for five strings: the constructor keeps each argument as passed, checking
 * neither null nor hex format, and the getters hand them back unchanged.
 */
package com.cyvevex.dsapp.client.responses;

/**
 * The client's registration data, all as hexadecimal strings.
 */
public class InitializeRegistrationDataResponse {

	private final String chsKey;
	/**
	 * One string for both parts; this class does not split it.
	 */
	private final String encryptedClientPublicKeyAndNonce;
	private final String clientPrivateKey;
	private final String clientInitialVector;
	private final String clientNonce;

	/**
	 * The five parameters share one type, so arguments passed in the wrong order still compile and
	 * land in the wrong fields.
	 */
	public InitializeRegistrationDataResponse(String chsKey, String encryptedClientPublicKeyAndNonce,
			String clientPrivateKey, String clientInitialVector, String clientNonce) {
		this.chsKey = chsKey;
		this.encryptedClientPublicKeyAndNonce = encryptedClientPublicKeyAndNonce;
		this.clientPrivateKey = clientPrivateKey;
		this.clientInitialVector = clientInitialVector;
		this.clientNonce = clientNonce;
	}

	public String getChsKey() {
		return chsKey;
	}

	public String getEncryptedClientPublicKeyAndNonce() {
		return encryptedClientPublicKeyAndNonce;
	}

	public String getClientPrivateKey() {
		return clientPrivateKey;
	}

	public String getClientInitialVector() {
		return clientInitialVector;
	}

	public String getClientNonce() {
		return clientNonce;
	}
}
