/*
 * Declares three keystore operations on byte-array passwords: set, open and change.
 */
package com.selrira.midapp.ast.api;

public interface AstKeystorage {

	void doSetPassword(byte[] password);

	void doOpenKeystorage(byte[] password);

	void doChangePassword(byte[] oldPassword, byte[] newPassword);
}
