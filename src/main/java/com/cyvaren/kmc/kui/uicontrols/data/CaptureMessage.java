package com.cyvaren.kmc.kui.uicontrols.data;

/**
 * The messages of the capture pipeline, used as Message.what. Each value is distinct and never 0.
 */
public enum CaptureMessage {
	CAPTURE, IMAGE_APPROVED, IMAGE_REJECTED, FIND_PAGE, QUIT, APPROVE, NOTREADY;

	public int getValue() {
		return ordinal() + 1;
	}
}
