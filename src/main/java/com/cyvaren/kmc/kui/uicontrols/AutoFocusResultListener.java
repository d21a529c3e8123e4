/*
 * Callback for the end of each camera auto focus cycle.
 */
package com.cyvaren.kmc.kui.uicontrols;

public interface AutoFocusResultListener {
	void onAutoFocus(AutoFocusResultEvent event);
}
