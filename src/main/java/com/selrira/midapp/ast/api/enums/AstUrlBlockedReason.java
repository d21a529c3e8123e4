/*
 * Maps integer codes to reasons a URL was blocked. find returns the matching constant, or null for
 * codes that no constant uses, such as 0.
 */
package com.selrira.midapp.ast.api.enums;

public enum AstUrlBlockedReason {

	UNKNOWN_ERROR(-1),
	WHITE_LIST_ERROR(1),
	CERTIFICATE_ERROR(2),
	CERTS_FROM_SERVER_EMPTY(3),
	TRUSTED_CERTS_EMPTY(4),
	SCREEN_OVERLAY_ERROR(5),
	HTTP_ERROR(6),
	SECURITY_MONITOR_ERROR(7);

	private AstUrlBlockedReason(int key) {
		this.key = key;
	}

	int key;

	public final int getKey() {
		return this.key;
	}

	public static AstUrlBlockedReason find(int key) {
		for (AstUrlBlockedReason scd : AstUrlBlockedReason.values()) {
			if (scd.getKey() == key) {
				return scd;
			}
		}
		return null;
	}
}
