package com.selrira.midapp.ast.api;

import android.app.Activity;
import android.webkit.WebView;

import com.selrira.midapp.ast.api.astchannel.AstChannel;
import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.InputStream;
import java.net.URL;

/**
 * Most do methods return nothing and report their outcome through AstSdkListener callbacks. Only
 * init and resume return an AstStatus directly. resume re-initializes what suspend released. Where
 * a method has both a String and a char[] overload, the String form is deprecated. A caller can
 * overwrite its own char[] after the call, which an immutable String does not allow. doDeactivate,
 * doTransaction and doSetUserId take a String only. As the listener documents, onSetPropertyEnd
 * follows doSetProperty only when requestId is greater than 0. getAppConfigParameterData returns
 * null when the configuration cannot be read, so check for null before parsing. The
 * IllegalArgumentException cases in the method documentation are unchecked, so the compiler does
 * not force callers to handle them.
 */
public interface AstSdk {

	void exit(final int exitCode);
	/**
	 * This method is used to initialize key storage, to initialize
	 * plugin system and to check device features. 
	 * In order to catch results of this operation (which are NOT managed asynchronously)
	 * check the returned return value.
	 *
	 * @param appName - name of current application
	 * @param configData - configuration data as byte-array
	 * @param fbInstanceId token of FCM instance id
	 *
	 * @return the operation result mapped as an instance of AstStatus.
	 */
	AstStatus init(String appName, byte[] configData, String fbInstanceId);

	/**
	 * This method is used for de-initialization of AST SDK.
	 *
	 * This means resources taken by AST SDK during initialization are released.
	 */
	void suspend();


	/**
	 * This method is used for re-initialization of AST SDK, partially
	 * de-initialized by suspend().
	 */

	AstStatus resume();
	
	/**
	 * This method is used to activate mobile identity / user on current device. 
	 * 
	 * After execution of this method 'appVersionUpdateAvailable' or 
	 * 'appCertificateUpdateAvailable' is invoked if one of these updates is available. 
	 * If no update is available then the method returns with the status of 
	 * activation process call (successful or an error) without registering of 
	 * 'appVersionUpdateAvailable' or '' callbacks.
	 *   
	 * @param typeOfRequestDevice 
	 * @param userId - id of user
	 * @param activationCode - one-time activation code
	 *  
	 * @throws IllegalArgumentException in case of wrong params above 
	 */
	@Deprecated()
	void doActivation(AstDeviceType typeOfRequestDevice, String userId, String activationCode,
			String fbInstanceId);
	
	/**
	 * This method is used to activate mobile identity / user on current device. 
	 * 
	 * After execution of this method 'appVersionUpdateAvailable' or 
	 * 'appCertificateUpdateAvailable' is invoked if one of these updates is available. 
	 * If no update is available then the method returns with the status of 
	 * activation process call (successful or an error) without registering of 
	 * 'appVersionUpdateAvailable' or '' callbacks.
	 *   
	 * @param typeOfRequestDevice 
	 * @param userId - id of user
	 * @param activationCode - one-time activation code
	 * @param fbInstanceId token of FCM instance id
	 *
	 * @throws IllegalArgumentException in case of wrong params above 
	 */
	void doActivation(AstDeviceType typeOfRequestDevice, char[] userId, String activationCode,
			char[] fbInstanceId);
	
	/**
	 * This method is used to login user on current device.
	 * 
	 * After execution of this method 'appVersionUpdateAvailable' or 
	 * 'appCertificateUpdateAvailable' is invoked if one of these updates is available. 
	 * If no update is available then the method returns with the status of 
	 * login process call (successful or an error) without registering of 
	 * 'appVersionUpdateAvailable' or '' callbacks.
	 * 
	 * @param typeOfRequestDevice
	 * @param userId - user id
	 * @param pin - pin code 
	 * 
	 * @throws IllegalArgumentException in case of wrong params above
	 */
	@Deprecated()
	void doLogin(final AstDeviceType typeOfRequestDevice, final String userId, final String pin);

	/**
	 * This method is used to login user on current device.
	 * 
	 * After execution of this method 'appVersionUpdateAvailable' or 
	 * 'appCertificateUpdateAvailable' is invoked if one of these updates is available. 
	 * If no update is available then the method returns with the status of 
	 * login process call (successful or an error) without registering of 
	 * 'appVersionUpdateAvailable' or '' callbacks.
	 * 
	 * @param typeOfRequestDevice
	 * @param userId - user id
	 * @param pin - pin code
	 * 
	 * @throws IllegalArgumentException in case of wrong params above
	 */
	void doLogin(final AstDeviceType typeOfRequestDevice, final char[] userId, final String pin);
	
	
	/**
	 * This method is used to de-activate mobile identity / user on current device.
	 * After execution of this method 'activation' or 
	 * 'activationCode' is invoked if one of these updates is available. 
	 * If no update is available then the method returns with the status of 
	 * login process call (successful or an error) without registering of 
	 * 'activation' or '' callbacks.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void deactivate();

	/**
	 * This method is used to de-activate mobile identity / user on current device.
	 * After execution of this method 'activation' or 
	 * 'activationCode' is invoked if one of these updates is available. 
	 * If no update is available then the method returns with the status of 
	 * login process call (successful or an error) without registering of 
	 * 'activation' or '' callbacks.
	 * 
	 * @param userId - id of the user to de-activate
	 * 
	 */
	void doDeactivate(String userId);
	
	
	/**
	 * This method is used to re-activate mobile identity / user on current device.
	 * This method can be called if an activation with the same values (user, password) was made. For example to
	 * renew expiring certificate or recreate previously deleted keybox.
	 * After execution of this method 'activation' or
	 * 'activationCode' is invoked if one of these updates is available.
	 * If no update is available then the method returns with the status of
	 * login process call (successful or an error) without registering of
	 * 'activation' or '' callbacks.
	 *
	 * @param userId - user id
	 * @param depreciatedActivationCode deprecated
	 * @deprecated
	 */
	@Deprecated
	void doReactivation(String userId, String depreciatedActivationCode, String fbInstanceId);

	/**
	 * This method is used to re-activate mobile identity / user on current device.
	 * This method can be called if an activation with the same values (user, password) was made. For example to
	 * renew expiring certificate or recreate previously deleted keybox.
	 * After execution of this method 'activation' or
	 * 'activationCode' is invoked if one of these updates is available.
	 * If no update is available then the method returns with the status of
	 * login process call (successful or an error) without registering of
	 * 'activation' or '' callbacks.
	 *
	 * @param userId - user id
	 * @param depreciatedActivationCode deprecated
	 */
	void doReactivation(char[] userId, String depreciatedActivationCode, char[] fbInstanceId);

	/**
	 * This method is used to enter transport pin on current device.
	 * The transport pin is entered to unblock the pin. After that a new pin can
	 * be entered by the user
	 * 
	 * @param transportPin
	 *            - transport pin to unblock pin
	 * @param newPin
	 *            - this pin is valid after unblocking process has chan been
	 *            done sucessfully
	 *            
	 *  @deprecated
	 */
	@Deprecated()
	void doTransportPin(final String transportPin,
			final String newPin);

	/**
	 * This method is used to enter transport pin on current device.
	 * The transport pin is entered to unblock the pin. After that a new pin can
	 * be entered by the user
	 * 
	 * @param transportPin
	 *            - transport pin to unblock pin
	 * @param newPin
	 *            - this pin is valid after unblocking process has chan been
	 *            done sucessfully
	 */
	void doTransportPin(final char[] transportPin,
			final char[] newPin);
	
	void doPinChangeRequest(AstDeviceType typeOfRequestDevice);

	/**
	 * This method is used to change pin
	 * 
	 * @param typeOfRequestDevice
	 *            - hardware mobile identity or virtual device
	 * @param exceptedConfirmation
	 *            - select if the pin change at mobile identity requires
	 *            confirmation or not
	 * @param currentPin
	 *            - currently valid pin
	 * @param newPin
	 *            - the new pin
	 */
	 @Deprecated
	 void doPinChange(AstDeviceType typeOfRequestDevice,
			 AstConfirmation exceptedConfirmation,
			 String currentPin, String newPin);
	
	/**
	 * This method is used to change pin
	 * 
	 * @param typeOfRequestDevice
	 *            - hardware mobile identity or virtual device
	 * @param exceptedConfirmation
	 *            - select if the pin change at mobile identity requires
	 *            confirmation or not
	 * @param currentPin
	 *            - currently valid pin
	 * @param newPin
	 *            - the new pin
	 */
	
	void doPinChange(AstDeviceType typeOfRequestDevice,
			 AstConfirmation exceptedConfirmation,
			 char[] currentPin, char[] newPin);

	/**
	 * This method is used to send signing request to device having the given
	 * type.
	 * 
	 * @param typeOfRequestDevice
	 *            - hardware mobile identity or virtual device
	 * @param exceptedConfirmation
	 *            - select if signing at mobile identity requires confirmation
	 *            or not
	 *            
	 * @param text
	 *            - text to sign, if the signing is done at mobile identity the
	 *            text will be displayed there for confirmation
	 */
	 void doTransaction(AstDeviceType typeOfRequestDevice, AstConfirmation exceptedConfirmation, String text);

	/**
	 * This method is used to send the user pin to the given device type. 
	 * 
	 * @param typeOfRequestDevice
	 *            - hardware mobile identity or virtual device 
	 * @param confirmation
	 *            - select if handling the credentials data at mobile identity
	 *            requires confirmation or not
	 * @param userPin
	 * 				- text to sign, if the signing is done at mobile identity the
	 *            text will be displayed there for confirmation            
	 */
	 @Deprecated
	 void doPinRequired(AstDeviceType typeOfRequestDevice, AstConfirmation confirmation, String userPin);
	
	/**
	 * This method is used to send the user pin to the given device type. 
	 *
	 * @param typeOfRequestDevice
	 *            - hardware mobile identity or virtual device
	 * @param confirmation
	 *            - select if handling the credentials data at mobile identity
	 *            requires confirmation or not
	 * @param userPin
	 * 				- text to sign, if the signing is done at mobile identity the
	 *            text will be displayed there for confirmation
	 */
	void doPinRequired(AstDeviceType typeOfRequestDevice, AstConfirmation confirmation, char[] userPin);

	/**
	 * This method is used to enter transport pin on current device.
	 * The transport pin is entered to unblock the pin. After that a new pin can
	 * be entered by the user
	 * 
	 * @param transportPin
	 *            - transport pin to unblock pin
	 * @param newPin
	 *            - this pin is valid after unblocking process has chan been done sucessfully
	 * 
	 * @deprecated
	 */
	@Deprecated()
	void doPinUnblock(String transportPin, String newPin);
	
	/**
	 * This method is used to enter transport pin on current device.
	 * The transport pin is entered to unblock the pin. After that a new pin can
	 * be entered by the user
	 * 
	 * @param transportPin
	 *            - transport pin to unblock pin
	 * @param newPin
	 *            - this pin is valid after unblocking process has chan been done sucessfully
	 */
	void doPinUnblock(char[] transportPin, char[] newPin);

	/**
	 * This methods are used to set user ID locally on current device. username is used later on in methods like doActivation
	 * as a userid parameter
	 * 
	 * @param userId
	 */
	void doSetUserId(String userId);

	
	/**
	 * Open a web view to handle the given url, for example before doActivation
	 * 
	 * @param activity
	 * @param url to load into webview
	 * @throws IllegalArgumentException if activity of webview url is empty
	 */
	WebView openWebView(Activity activity, String url);
	
	/**
	 * Open a web view to handle the given url, for example before doActivation
	 * 
	 * @param activity
	 * @param url to load into webview
	 * @param listener
	 * @throws IllegalArgumentException if activity, webview listener, url are empty
	 */
	WebView openWebView(Activity activity, String url, AstWebViewListener listener);
	
	
	/**
	 * This method is used to close a webview which was opened by the SDK
	 * 
	 * @param activity which was used to open the WebView
	 * @throws IllegalArgumentException
	 */
	void closeWebView(Activity activity);
	
	/**
	 * This method is used to close all currently opened webviews at once
	 */
	void closeWebViews();
	
	/**
	 * use this method to register and get access to KeyStorage callback interface.
	 * 
	 * @param listener to use keystorage callbacks
	 * @return keystorage API access 
	 *
	 */
	AstKeystorage registerKeystorage(AstKeystorageListener listener);
	
	/**
	 * use this method to register and get access to update callback interface.
	 * 
	 * @param listener to use update callbacks
	 * @return update API access
	 *
	 */
	AstUpdate registerUpdate(AstUpdateListener listener);
	
	/**
	 * Allows to get a hardened input stream, which also provide the download progress
	 * 
	 * @param url
	 * @return InputStream to read the requested data
	 */
	InputStream getHardenedDownload(URL url);
	
	/**
	 * Allow to permit the user to include CookieJar sharing with hardened web view, otherwise zZapped
	 * hardened web view will be opening without cookie sharing.
	 * @param enable default value is false
	 */
	void enableCookieSharing(boolean enable);
	
	/**
	 * This method is used to register a new android handler for change property, register push noti, and etc.
	 *
	 * @param typeOfRequestDevice - hardware mobile identity or virtual device
	 */
	void doGetPropertyRequest(AstDeviceType typeOfRequestDevice);

	/**
	 * This method is used to create a request (a pending request) for getting a stored property.
	 * After user interaction key and value are returned in form of an byte array.
	 * @param typeOfRequestDevice - hardware mobile identity or virtual device
	 * @param key - key is used to identify a specific property
	 * @param flags - use a specific set of flags to give SDK some user defined flags as metadata. These are not interpreted in SDK.
	 */
	void doGetProperty(AstDeviceType typeOfRequestDevice, String key, AstPropertyOwner flags);

	/**
	 * This method is used to reuqest a new android handler for crud at the secure store
	 *
	 * @param typeOfRequestDevice - hardware mobile identity or virtual device
	 */
	void doSetPropertyRequest(AstDeviceType typeOfRequestDevice);

	/**
	 * This method is used to create a request (a pending request) for storing a property.
	 * @param key 'root key' which is necessary for getting this value from keystorage
	 * @param propertyValue - this value will be stored in keystorage
	 * @param typ - from the enum above
	 * @param owner -- only for grouping
	 * @param requestId - activation, login or transaction
	 * @param flags - exclusive_group, encrypted
	 */
	void doSetProperty(AstDeviceType typeOfRequestDevice, String key, byte[] propertyValue, AstPropertyType typ, AstPropertyOwner owner, int requestId, int flags);
	

	/**
	 * This method is used to get any custom configuration providable from JSON or other means. Its SDK user's responsabilty
	 * to parse the bytes properly.
	 * 
	 * @return configuration data in byte-format when able to read it, otherwise null
	 */
	byte[] getAppConfigParameterData();
	
	
	/**
	 * This method is called to check the given URL against a blacklist.
	 * If the url is on the blacklist, onURLBlocked will be called
	 */
	 void doCheckServerReachable();
	
	/**
	 * This method is used to detect plugged in hardware devices
	 */
	 void doDetectHwDevices();
	
	/**
	 * This method is used to connect a mobile identity or another hardware device
	 * 
	 * @param deviceId
	 */
	void doConnectHwDevice(String deviceId);
	
	/**
	 * Disconnect external hardware device
	 */
	 void doDisconnectHwDevice();
	
	/**
	 * This method is to get an interface for registering offline functions
	 * and offline capabilites checking. Focused on registrating FIDO2 related methods.
	 * 
	 */
	AstOfflineFunctions doRegisterOfflineFunctions(AstOfflineFunctionsListener registeredOfflineFunctions);
	

	AstChannel getAstChannel();
}
