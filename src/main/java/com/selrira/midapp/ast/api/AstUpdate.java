package com.selrira.midapp.ast.api;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

/**
 * The update commands; each outcome arrives at the AstUpdateListener.
 */
public interface AstUpdate {

	void doOpenInfoUrl(AstDeviceType deviceType);

	void doStartUpdate(AstDeviceType deviceType);
}
