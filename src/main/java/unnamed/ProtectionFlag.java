/*
 * Gives each protection flag a fixed int returned by getValue; SYNCHRONIZE_FROM_SSMS and
 * CACHE_POLICY_CACHE both hold 0x0300, the OR of 0x0100 and 0x0200.
 */
package unnamed;

public enum ProtectionFlag {
	
	NONE(0x0000),
	VALUE_ENCRYPTED(0x0002),
	CONFIDENTIAL(0x0004),
	UNIQUE_TO_USER(0x0008),
	READ_ONLY(0x0020),
	SDK_CACHE_ONLY(0x0100),
	SYNCHRONIZE_FROM_SDK(0x0200),
	SYNCHRONIZE_FROM_SSMS(0x0300),
	CACHE_POLICY_CACHE(0x0300);
	
	private int value;

	private ProtectionFlag(int val) {
		value = val;
	}
	
	public final int getValue() {
		return value;
	}

}
