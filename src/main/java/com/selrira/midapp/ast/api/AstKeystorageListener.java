/*
 * Callbacks whose names pair with the AstKeystorage operations: an end callback with an AstStatus
 * for setting, opening and changing the password, plus one for a password not yet set.
 */
package com.selrira.midapp.ast.api;

import com.selrira.midapp.ast.api.enums.AstStatus;

public interface AstKeystorageListener {

	void onPasswordIsNotSet();

	void onSetPasswordEnd(AstStatus status);

	void onOpenKeystorageEnd(AstStatus status, int value, int changed);

	void onChangePasswordEnd(AstStatus status, int value, int changed);
}
