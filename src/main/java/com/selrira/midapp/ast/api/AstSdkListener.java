package com.selrira.midapp.ast.api;

import com.selrira.midapp.ast.api.enums.AstCheckPinReason;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmationType;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstMessageType;
import com.selrira.midapp.ast.api.enums.AstPinReason;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertySynchronizationDirection;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.util.List;

/*
 * AstListener. This interface must be implemented by the application itself. It enables AST SDK to close to pass information
 * like success or failure of an operation to the application. 
 * The methods implemented by AstSdkListener must be thread safe, otherwise no GUI operation is allowed!
 * They run from the same thread as AstProcessor, therefore may block GUI operations (like ask user for input) without any risk.
 */

public interface AstSdkListener { 
	
	/**
	 * AST SDK calls this method if exit is requested by some of lower layers or methods.
	 * 
	 * @param retureValue - exit value
	 */
	void appExit(int retureValue);
	
	/*****************************************************
	 * Following functions are used for information purpose only
	 * *******************************************************/

	/**
	 * Resolves the <code>AstConfigParameter</code> from AST SDK to get the
	 * value at the App configuration in Sprat Hub.
	 * 
	 * @param configParameter (@see AstConfigParameter)
	 * @return null or parameter value that was set on AppConfig object
	 */
	Object getAppConfigParameter(AstConfigParameter configParameter);

	/**
	 * AST SDK calls this method if a message for user was obtained from AST AS.
	 *
	 * @param deviceType - hardware mobile identity or virtual device
	 */
	void onActivationBegin(AstDeviceType deviceType);
	/**
	 * AST SDK calls this method after activation process has ended.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param result - the result of activation process
	 */
	void onActivationEnd(AstDeviceType requestDevice, AstStatus result);

	/**
	 * AST SDK calls this method to display a message to a user.
	 *
	 * @param deviceType - hardware mobile identity or virtual device
	 * @param msg - message to display
	 * @param msgType specify type of displayed message
	 */
	void onDisplayMessage(AstDeviceType deviceType, String msg, AstMessageType msgType);

	/**
	 * AST SDK calls this method after login process has ended.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param result - the result of login process
	 * @param info - various information as subject DN, failed login counter, etc.
	 * @param counter - failed login / PIN attempts counter
     * @param flags - authentication flags
	 */
	void onLoginEnd(AstDeviceType requestDevice, AstStatus result, String info, String name, int counter, int flags);
	
	/**
	 * AST SDK calls this method after transaction process has ended.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param result - the result of transaction process
	 */
	void onTransactionEnd(AstDeviceType requestDevice, AstStatus result);
	
	/*****************************************************
	 * Following functions are used for getting information purpose or user interaction purpose
	 * *******************************************************/
	/**
	 * AST SDK calls this method if PIN of transport PIN change is required by user.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 */
	void onPinChangeBegin(AstDeviceType requestDevice, AstStatus result);
	
	/**
	 * AST SDK calls this method if PIN change process is finished.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param pinLocked if true pin is not changed
	 */
	void onPinChangeEnd(AstDeviceType requestDevice, AstStatus result, int pinLocked);
	
	/**
	 * AST SDK calls this method if text is to be signed by user.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param text - the text to be signed by user
	 * @param confirmationType property to indicate whether user has to confirm the text transaction
	 */

	void onTransactionBegin(AstDeviceType requestDevice, String text, AstConfirmationType confirmationType);

	/**
	 * AST SDK calls this method if a new block of transaction text is to process.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param blockSize - length (in bytes) of the text block
	 */
	void onTransactionBlockBegin(AstDeviceType requestDevice, int blockSize);
	
	/**
	 * AST SDK calls this method if processing of the text block  has ended.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 */
	void onTransactionBlockEnd(AstDeviceType requestDevice);
	
	/**
	 * AST SDK calls this method if reporting (online or offline) is needed.
	 *
	 * @param deviceType - hardware mobile identity or virtual device
	 * @param msgNumber - report message NUMBER
	 */
	void onReport(AstDeviceType deviceType, int msgNumber);

	/**
	 * AST SDK calls this method if alerting is needed.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param alertIntervall - duration of alert
	 * @param alertRepetitions - number of repetitions of alerting
	 */
	void onAlert(AstDeviceType requestDevice, int alertIntervall, int alertRepetitions);

	/**
	 * This method is called when a URL is blocked by AST SDK.
	 * Called as reaction to a call of check server reachable
	 * 
	 * @param blockedUrl
	 * @param reason
	 */
	void onUrlBlocked(String blockedUrl, AstUrlBlockedReason reason);

	/*****************************************************
	 * Following functions are used to give feedback of the device currently used by AST
	 * *******************************************************/
	/**
	 * AST SDK calls this method to notify app that device connectivity to backend has changed.
	 *
	 * @param requestDevice - hardware mobile identity or virtual device
	 * @param connectivityStatus one of <code>AstConnectionState</code> enum values
	 */
	void onServerConnection(AstDeviceType requestDevice, AstConnectionState connectivityStatus);

	/**
	 * AST SDK calls this method to notify app if connection to the device has changed.
	 * 
	 * @param connectivityStatus one of <code>AstConnectionState</code> enum values
	 */
	void onDeviceConnection(AstDeviceType requestDevice, AstConnectionState connectivityStatus);

	/**
	 * AST SDK calls this method to notify app that it must stay in foreground
	 */
	void onInfoHardwareTransactionBegin();

	/**
	 * AST SDK calls this method to notify app that it can leave its foreground
	 * state
	 */
	void onInfoHardwareTransactionEnd();

	/**
	 * AST SDK calls this method to notify app that it must stay in foreground
	 */
	void onInfoHardwareDisplayMessageBegin();

	/**
	 * AST SDK calls this method to notify app that it can leave its foreground
	 * state
	 */
	void onInfoHardwareDisplayMessageEnd();

	/**
	 * This method is called by AST SDK to ask for the used data provider. This
	 * event response will decide which data provider will be provided (ei. FIDO2 Virtual Hardware)
	 *
	 * @param contextType's like FIDO2 related context's
	 * @param infoKey used identify data source
	 * @param infoValue if needed
	 */
	void onInformationAvailable(AstContextType contextType, AstInformationKey infoKey, Object infoValue);

	/**
	 * This method provides state of an action requested by setProperty
	 *
	 * @param deviceType - hardware mobile identity or virtual device
	 */
	void onSetPropertyBegin(AstDeviceType deviceType, AstStatus status);
	
	/**
	 * This method is invoked by AstProtocolHandler_Java to return data of a
	 * stored property. This method will be called by AstProtocolHandler_Java
	 * if in doSetProperty a requestId was used that has a value greater
	 * than 0.
	 *
	 * @param deviceType - hardware mobile identity or virtual device
	 * @param result - result of finishing setProperty
	 * @param valueLength - length of data buffer
	 * @param flags - flags that make any sense
	 */
	void onSetPropertyEnd(AstDeviceType deviceType, AstStatus result, int valueLength, int flags);

	/**
	 * This method queries AST SDK for a namespace
	 * @param deviceType - hardware mobile identity or virtual device
	 * @param status - status of the operation
	 */
	void onGetPropertyBegin(AstDeviceType deviceType, AstStatus status);

	/**
	 * This method provides a key and a buffer. After user interaction the buffer will containing the value
	 * which was stored under that key. The flags are just given as metadata if somebody needs to persist in.
 	 * @param deviceType - hardware mobile identity or virtual device
	 * @param valueLength - length of data buffer
	 * @param flags - flags that make any sense
	 */
	void onGetPropertyEnd(AstDeviceType deviceType, AstStatus result, byte [] value, AstPropertyType typ, int valueLength, int flags);

	/**
     * AST SDK calls this method if an async operation has started.
     * After this method has been called the onBusyEnd will be called 
     * when the operation has finished
     */
    void onBusyBegin();

    /**
     * AST SDK calls this method if an async operation has finished.
     * before this method has been called the onBusyBegin will be called
     */
    void onBusyEnd();

    /**
     * AST SDK calls this method after setting the user id has ended.
     * @param result
     */
	void onSetUserIdEnd(AstStatus result);

    /**
     * This method is internally called by AST SDK to ask update available in background
     * ** use this method only internally in AST **
     * This method is for forwarding the deviceType and the certificate to the sdk which will decide the actions.
     * Call this method for check if an update is available from the backend and start synchronization with mobile identity.
     * deviceType defines the source of action from hardware device or the virtual device.
     * @param deviceType
     * @param certificate
     */
    void onCertificateDataAvailable(AstDeviceType deviceType, byte[] certificate);
	
	/**
	 * Detected devices arrive as strings, the same type doConnectHwDevice takes as deviceId.
	 */
	void onDetectHwDevicesEnd(AstStatus status, List<String> devices);

	/**
	 * Only a status is passed; no device identifier comes back with it.
	 */
	void onConnectHwDeviceEnd(AstStatus status);

	void onDisconnectHwDeviceEnd(AstStatus status);

	/**
	 * The user ids arrive as a list, even though doDeactivate takes a single userId.
	 */
	void onDeactivateEnd(AstStatus status, List<String> userIds);
	
	void onReActivationEnd(AstStatus status);

	/**
	 * SelriraEnums.getAstPinReasonInt turns reason into 0, 1 or 2, or into -1 for null.
	 */
	void onPinRequiredBegin(AstDeviceType deviceType, AstPinReason reason);

	/**
	 * The second argument is an AstStatus that is named reason here. remainingTries comes with it.
	 */
	void onPinRequiredEnd(AstDeviceType deviceType, AstStatus reason, int remainingTries);
	
	void onPinUnblockBegin();

	/**
	 * remainingTries is reported together with the status.
	 */
	void onPinUnblockEnd(AstStatus status, int remainingTries);

	/**
	 * Each call carries one property name with its owner, direction and status.
	 */
	void onPropertySynchronization(String propertyName, AstPropertyOwner owner, AstPropertySynchronizationDirection direction, AstStatus status);

	/**
	 * Receives an AstCheckPinReason, which is named propertyName here.
	 */
	void onTransportPinBegin(AstCheckPinReason propertyName);

	void onTransportPinEnd(AstStatus status);

	/**
	 * deviceList is a list of strings passed along with the device type.
	 */
	void onLoginBegin(AstDeviceType deviceType, List<String> deviceList);

	void onRegisterOfflineFunctionsEnd(AstStatus status);
}
