/*
 * Callbacks answering the AstOfflineFunctions requests: PIN entry reports both its begin and its
 * end, while OTP, secure sequence and resynchronization each report one end with a status and
 * their result.
 */
package com.selrira.midapp.ast.api;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Receives the outcomes of the AstOfflineFunctions calls.
 */
public interface AstOfflineFunctionsListener {

	void onProvidePinBegin();

	void onProvidePinEnd(AstStatus status, int passwordErrorCount, int passwordServerError);

	void onGenerateOtpEnd(AstStatus status, String otpValue);

	void onGenerateSecureSequenceEnd(AstStatus status, byte[] resultData);

	void onGetReSynchronizationDataEnd(AstStatus status, String userId, int serialNumber);
}
