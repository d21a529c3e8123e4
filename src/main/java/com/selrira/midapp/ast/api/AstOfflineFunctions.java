package com.selrira.midapp.ast.api;

import com.selrira.midapp.ast.api.enums.AstConfirmation;

/**
 * The offline functions; each outcome arrives at the AstOfflineFunctionsListener.
 */
public interface AstOfflineFunctions {

	void doGenerateOtp(byte[] pin);

	void doGenerateSecureSequence(byte[] pin);

	void doGetReSynchronizationData();

	void doProvidePin(AstConfirmation confirmation, byte[] pin);
}
