// Stand-in for the secure storage SDK's exception: a failed load, a missing key or a failed save.
package com.cyvevex.digipass.sdk.utils.securestorage;

public class SecureStorageSDKException extends Exception {

	public SecureStorageSDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
