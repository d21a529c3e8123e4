package com.selrira.midapp.ast.api;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;

/**
 * Receives the outcomes of the AstUpdate calls and the update information of a device.
 */
public interface AstUpdateListener {

	void onOpenInfoUrlEnd(AstDeviceType deviceType, AstUpdateStatus status);

	void onUpdateBegin(AstDeviceType deviceType, AstUpdateStatus status);

	void onUpdateInformationAvailable(AstDeviceType deviceType, AstStatus status, String name, String url,
			AstUpdateType updateType, int newVersion);
}
