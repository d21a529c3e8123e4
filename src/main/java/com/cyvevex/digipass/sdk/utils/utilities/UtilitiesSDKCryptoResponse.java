package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * The result of a UtilitiesSDK crypto call: a UtilitiesSDKReturnCodes code and, on success, the
 * output bytes.
 */
public class UtilitiesSDKCryptoResponse {

	private final int returnCode;
	private final byte[] outputData;

	public UtilitiesSDKCryptoResponse( int returnCode ) {
		this( returnCode, null );
	}

	public UtilitiesSDKCryptoResponse( int returnCode, byte[] outputData ) {
		this.returnCode = returnCode;
		this.outputData = outputData;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public byte[] getOutputData() {
		return outputData;
	}
}
