/*
 * Bridges a native JavaScript plugin layer and an Android security SDK obtained from
 * AstSdkFactory. Native code calls the methods ending in __N, which turn int codes into SDK enums
 * through SelriraEnums and mostly start the SDK call on a new thread, so the caller returns at
 * once. Results come back later through the listener callbacks below, which turn enums back into
 * ints and call private native methods. Each native call passes nativeObjRef first, so the native
 * side can find its peer object. The SDK handle lives in a static field set by the constructor,
 * and setNativeObjectRef__N must run before callbacks fire for them to carry a nonzero reference.
 */
package com.selrira.ast.smartfaceplugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvavex.sprat.SpratAndroidActivity;
import com.selrira.midapp.ast.api.AstKeystorageListener;
import com.selrira.midapp.ast.api.AstOfflineFunctionsListener;
import com.selrira.midapp.ast.api.AstSdk;
import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.AstWebViewListener;
import com.selrira.midapp.ast.api.enums.AstCheckPinReason;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmation;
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
import com.selrira.midapp.ast.sdk.AstSdkFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Serves as the single listener for four SDK listener interfaces. Every SDK event meant for this
 * plugin lands in this one object, which either forwards it to native code or drops it in an empty
 * body.
 */
public class SelriraAstSdk implements AstSdkListener,
AstKeystorageListener,
AstOfflineFunctionsListener,
AstWebViewListener
{
	/**
	 * The field is static, so all instances share it. Each constructor call replaces it with a new
	 * SDK built for that instance, and every __N method works on whichever SDK was created last.
	 */
	public static AstSdk selriraAstSdk;

	/**
	 * Handle of the native peer. It stays 0 until setNativeObjectRef__N stores the real value.
	 * Each forwarding callback reads it only when its thread or UI task actually runs, not at the
	 * moment the SDK reports the event.
	 */
	private long nativeObjRef = 0L;
	private Context context;


	public SelriraAstSdk( Context context ) {
		this.context = context;
		// The SDK gets a ContextWrapper around the given context and this object as its listener.
		// That is how SDK events reach the callback methods further down in this class.
		selriraAstSdk = AstSdkFactory.getSdk(new ContextWrapper(context), this);
	}

	/*
	 * Stores the reference to the native object in this Java object
	 * and registers the JS context with it.
	 */
	public void setNativeObjectRef__N(long nativeObjRef) {
		// The field is set before the JS context is registered. Every later forwarding callback
		// passes this same value to its native method.
		this.nativeObjRef = nativeObjRef;

		/* Registration of the JS context */
		setJSContextRef(nativeObjRef, PluginImp.jsContextRef);
	}

	/**
	 * The init methode of the SELRIRA SiGN SDK.
	 *
	 * @param locale
	 * @param version
	 * @param appName
	 * @param logLevel
	 * @return
	 */
	public int init__N(final String locale, final String version, final String appName, final int logLevel){

		// SDK init runs on its own thread, so this method returns before init has finished. The 0
		// it returns says nothing about whether init succeeded.
		Thread t = new Thread(){
			public void run() {
				// The version string is converted on the worker thread. A null from
				// getVersionBytes goes on to init unchanged.
				final byte[] appVersion = getVersionBytes(version);
				selriraAstSdk.init(locale, appVersion, appName);
			}
		};

		t.start();

		return 0;
	}

	/**
	 * Turns a dotted version string into six signed bytes, one per component, with missing
	 * components left at 0. For example, "2.10.3" splits into "2", "10" and "3" and yields
	 * {2,10,3,0,0,0}. Null or empty input returns null. So does any component that Byte.parseByte
	 * rejects: non-numeric text, an empty part, or a value outside -128..127 such as "300".
	 */
	private byte[] getVersionBytes(String verString){

		if((verString == null) || ((verString != null) && (verString.length() == 0))){
			return null;
		}

		// String.split drops trailing empty strings, so "1.2." gives two parts and the result
		// {1,2,0,0,0,0}. In "1..2" the empty middle part is kept, it fails to parse, and the
		// method returns null.
		String[] intStrArray = verString.split("\\.");
		// The array always has six slots, zero-filled, so a short version such as "4" still yields
		// six bytes: {4,0,0,0,0,0}.
		byte[] result = new byte[]{0,0,0,0,0,0};

		for(int i = 0; i < intStrArray.length; i++){

			try{
				byte b = Byte.parseByte(intStrArray[i]);

				// A seventh component would index past the six-byte array. The
				// ArrayIndexOutOfBoundsException is caught by the handler below, so more than six
				// components also yields null.
				result[i] = b;

			} catch(Exception exx){
				return null;

			}

		}

		return result;
	}

	/**
	 * The doActivation methode of the SELRIRA SiGN SDK.
	 *
	 * @param device
	 * @param pin
	 * @param userId
	 * @param activationCode
	 */
	void doActivation__N(final int device, final String pin, final String userId, final String activationCode){

		// The device int is mapped through SelriraEnums on the worker thread. The PIN and
		// activation code are copied character by character into char arrays, and the SDK receives
		// those arrays rather than the Strings.
		Thread t = new Thread(){

			public void run(){
				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);

				char[] pinCharArray = new char[pin.length()];
				for(int i = 0; i < pinCharArray.length; i++){
					pinCharArray[i] = pin.charAt(i);
				}

				char[] activationCodeCharArray = new char[activationCode.length()];
				for(int i = 0; i < activationCodeCharArray.length; i++){
					activationCodeCharArray[i] = activationCode.charAt(i);
				}

				selriraAstSdk.doActivation(deviceType, pinCharArray, userId, activationCodeCharArray);
			}

		};

		t.start();
	}

	/**
	 * The doLogin methode of the SELRIRA SiGN SDK.
	 *
	 * @param device
	 * @param pin
	 * @param userId
	 */
	void doLogin__N(final int device, final String pin, final String userId){

		// Same pattern as doActivation__N, without an activation code. The PIN goes to the SDK as
		// a freshly copied char array, and the call runs off the caller's thread.
		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);

				char[] pinCharArray = new char[pin.length()];
				for(int i = 0; i < pinCharArray.length; i++){
					pinCharArray[i] = pin.charAt(i);
				}

				selriraAstSdk.doLogin(deviceType, pinCharArray, userId);

			}

		};

		t.start();
	}

	/**
	 * The doPinChangeRequest methode of the SELRIRA SiGN SDK.
	 *
	 * @param device
	 */
	void doPinChangeRequest__N(final int device){

		// Only the device code is needed. The outcome arrives later through onPinChangeBegin.
		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);

				selriraAstSdk.doPinChangeRequest(deviceType);

			}

		};

		t.start();
	}

	/**
	 * The doPinChange methode of the SELRIRA SiGN SDK.
	 *
	 * @param device
	 * @param confirm
	 * @param currentPin
	 * @param newPin
	 */
	void doPinChange__N(final int device, final int confirm, final String currentPin, final String newPin){

		// Both ints are mapped on the worker thread, the confirmation through
		// SelriraEnums.getConfimation. Unlike doLogin__N, the PINs are passed to the SDK as
		// Strings.
		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);
				AstConfirmation confirmation =  SelriraEnums.getConfimation(confirm);

				selriraAstSdk.doPinChange(deviceType, confirmation, currentPin, newPin);

			}

		};

		t.start();
	}

	/**
	 * The doSetPropertyRequest methode of the SELRIRA SiGN SDK.
	 *
	 * @param device
	 */
	void doSetPropertyRequest__N(final int device){

		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);

				selriraAstSdk.doSetPropertyRequest(deviceType);

			}

		};

		t.start();
	}

	/**
	 * The doSetProperty methode of the SELRIRA SiGN SDK.
	 *
	 * @param device
	 * @param key
	 * @param data
	 * @param type
	 * @param owner
	 * @param ttl
	 * @param flag
	 */
	void doSetProperty__N(final int device, final String key, final String data, final int type, final int owner, final int ttl, final int flag){

		// The device, owner and type ints are all converted inside the worker thread before the
		// SDK call. The ttl and flag ints are handed on unchanged.
		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);
				AstPropertyOwner propertyOwner = SelriraEnums.getPropertyOwner(owner);
				AstPropertyType propertyType = SelriraEnums.getPropertyType(type);

				byte[] propertyData = null;

				// A null data String becomes a null byte array. Otherwise getBytes uses the
				// platform default charset, which matches how onGetPropertyEnd decodes property
				// bytes on the same device.
				if(data != null){

					propertyData = data.getBytes();

				}

				selriraAstSdk.doSetProperty(deviceType, key, propertyData, propertyType, propertyOwner, ttl, flag);

			}

		};

		t.start();
	}

	/**
	 * The doTransaction methode of the SELRIRA SiGN SDK.
	 *
	 * @param device
	 * @param confirm
	 * @param displayData
	 */
	void doTransaction__N(final int device, final int confirm, final String displayData){

		// The display data String is handed to the SDK as is. Progress comes back through the
		// onTransaction... callbacks.
		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);
				AstConfirmation confirmation = SelriraEnums.getConfimation(confirm);

				selriraAstSdk.doTransaction(deviceType, confirmation, displayData);

			}

		};

		t.start();
	}

	/**
	 * The doDeactivate methode of the SELRIRA SiGN SDK.
	 *
	 * @param userId
	 */
	void doDeactivate__N(final String userId) {

		Thread t = new Thread(){

			public void run(){
				selriraAstSdk.doDeactivate(userId);

			}

		};

		t.start();
	}

	/**
	 * The resume methode of the SELRIRA SiGN SDK.
	 * @return 
	 */
	int resume__N(){

		// Runs synchronously on the caller's thread, unlike the do... methods. It returns the SDK
		// status converted to its int code by SelriraEnums.
		AstStatus status = selriraAstSdk.resume();

		return SelriraEnums.getAstStatusValue(status);

	}

	/**
	 * The suspend methode of the SELRIRA SiGN SDK.
	 */
	void suspend__N(){
		// Synchronous as well, with no result passed back to the caller.
		selriraAstSdk.suspend();
	}

	/**
	 * The exit methode of the SELRIRA SiGN SDK.
	 * 
	 * @param errorCode
	 * @return 
	 */
	int exit__N(final int errorCode){

		// exit is called synchronously. The method then returns the same code it was given, not a
		// value from the SDK.
		selriraAstSdk.exit(errorCode);

		return errorCode;
	}

	/**
	 * The getAppConfigParameterData methode of the SELRIRA SiGN SDK.
	 * 
	 * @return 
	 */
	byte[] getAppConfigParameterData__N(){

		// A synchronous passthrough that returns the SDK's byte array directly.
		return selriraAstSdk.getAppConfigParameterData();
	}

	/**
	 * The doSetUserId methode of the SELRIRA SiGN SDK.
	 * 
	 * @param userId
	 */
	void doSetUserId__N(final String userId) {

		// The user id String is passed through unchanged. Completion is reported through
		// onSetUserIdEnd.
		Thread t = new Thread(){

			public void run(){

				selriraAstSdk.doSetUserId(userId);

			}

		};

		t.start();
	}

	/**
	 * The doGetPropertyRequest methode of the SELRIRA SiGN SDK.
	 * 
	 * @param device
	 */
	void doGetPropertyRequest__N(final int device){

		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);

				selriraAstSdk.doGetPropertyRequest(deviceType);

			}

		};

		t.start();
	}

	/**
	 * The doGetProperty methode of the SELRIRA SiGN SDK.
	 * 
	 * @param device
	 * @param key
	 * @param owner
	 */
	void doGetProperty__N(final int device, final String key, final int owner){

		// Both ints are converted on the worker thread. The property value itself arrives later
		// through onGetPropertyEnd.
		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);
				AstPropertyOwner propertyOwner = SelriraEnums.getPropertyOwner(owner);

				selriraAstSdk.doGetProperty(deviceType, key, propertyOwner);

			}

		};

		t.start();
	}

	/**
	 * The doPinRequired methode of the SELRIRA SiGN SDK.
	 * 
	 * @param device
	 * @param confirm
	 * @param pin
	 */
	void doPinRequired__N(final int device, final int confirm, final String pin) {

		// Mirrors doPinChange__N with a single PIN: device and confirmation ints are mapped, and
		// the PIN String goes to the SDK unchanged.
		Thread t = new Thread(){

			public void run(){

				AstDeviceType deviceType = SelriraEnums.getAstDeviceType(device);
				AstConfirmation confirmation = SelriraEnums.getConfimation(confirm);


				selriraAstSdk.doPinRequired(deviceType, confirmation, pin);

			}

		};

		t.start();
	}

	/**
	 * The enableCookieSharing methode of the SELRIRA SiGN SDK.
	 * 
	 * @param setCookiesOnRequest
	 */
	void enableCookieSharing__N(final boolean setCookiesOnRequest) {

		Thread t = new Thread(){

			public void run(){

				selriraAstSdk.enableCookieSharing(setCookiesOnRequest);

			}

		};

		t.start();
	}

	/**
	 * The getAstChannel methode of the SELRIRA SiGN SDK.
	 * 
	 * @return 
	 */
	Object getAstChannel__N(){

		// Returns the SDK's channel object as Object, so native code receives it without any
		// conversion here.
		return selriraAstSdk.getAstChannel();
	}

	/**
	 * The doRegisterOfflineFunctions methode of the SELRIRA SiGN SDK.
	 * 
	 * @param offlineFunctionsListener
	 * @return
	 */
	Object doRegisterOfflineFunctions__N(long offlineFunctionsListener){
		// Registers this object, which implements AstOfflineFunctionsListener, with the SDK. The
		// method always returns null.
		selriraAstSdk.doRegisterOfflineFunctions(this);
		return null;
	}

	/**
	 * The registerKeystorage methode of the SELRIRA SiGN SDK.
	 * 
	 * @param keystorageListener
	 * @return
	 */
	Object registerKeystorage__N(long keystorageListener){
		// Registers this object as the SDK's keystorage listener, so the keystorage callbacks at
		// the end of this class receive its events. Always returns null.
		selriraAstSdk.registerKeystorage(this);
		return null;
	}
	
	/**
	 * The hardenWebView methode of the SELRIRA SiGN SDK.
	 * 
	 * @param webView
	 * @param appName
	 */
	void hardenWebView__N(Object webView, Object appName) {
		// The argument must be a WebView, or the cast throws. The SDK builds a hardened WebView for
		// the page currently loaded in it, which then takes its place in its parent. A view the SDK
		// could not open, or one already replaced, stays as it is.
		WebView wv = (WebView) webView;
		// The hardened view is built with the host activity's single instance and the URL the
		// given view currently shows. This object is passed as the AstWebViewListener, so page
		// events of the new view arrive in the onPage... callbacks below.
		WebView hardened = selriraAstSdk.openWebView(SpratAndroidActivity.getInstance(), wv.getUrl(), this);
		ViewGroup parent = (ViewGroup) wv.getParent();
		if (hardened == null || parent == null)
			return;
		// An Android view can have only one parent, and addView throws if the child already has
		// one. The hardened view is therefore detached first from wherever the SDK placed it.
		if (hardened.getParent() != null)
			((ViewGroup) hardened.getParent()).removeView(hardened);
		// Inserting at the old view's index with its layout params keeps the same position and
		// sizing. The old view moves one slot on and is then removed, so sibling order is
		// unchanged.
		parent.addView(hardened, parent.indexOfChild(wv), wv.getLayoutParams());
		parent.removeView(wv);
	}
	
	/**
	 * The getHardenedDownload methode of the SELRIRA SiGN SDK.
	 * 
	 * @param urlString
	 * @return
	 */
	Object getHardenedDownload__N(String urlString) {
		URL theurl = null;
		try {
			// A malformed string is only logged, leaving theurl null. That null is then passed to
			// the SDK as is.
			theurl = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return selriraAstSdk.getHardenedDownload(theurl);
	}
	

	/* Below this line are the listener callbacks; most of them
	 * forward the event to a native method starting with "on".
	 */
	
    @Override
    public void appExit(int exitCode) {
        
    }

	/** {@inheritDoc} */	
	public void onActivationEnd(final AstDeviceType deviceType, final AstStatus status) {
		// Most forwarding callbacks follow this shape. Enum arguments are turned into ints by
		// SelriraEnums inside a new thread, then the native method is called with nativeObjRef
		// first. The SDK's calling thread therefore never waits for the native handler.
		Thread t = new Thread(){
			public void run() {
				onActivationEnd(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status));
			}

		};
		t.start(); 
	}

	/**
	 * The parameter order of each private native declaration must match the native implementation.
	 * Reordering arguments here changes which values the native side receives.
	 */
	private native void onActivationEnd( long nativeObjRef, int deviceType, int status);

	/** {@inheritDoc} */	
	public void onAlert(final AstDeviceType deviceType, final int alertType, final int alertValue) {
		Thread t = new Thread(){
			public void run() {
				// alertType and alertValue are plain ints and pass through unconverted. Only the
				// device type is mapped.
				onAlert(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), alertType, alertValue);

			}

		};
		t.start(); 
	}

	private native void onAlert(long nativeObjRef, int deviceType, int alertType, int alertValue);

	/** {@inheritDoc} */	
	public void onCertificateDataAvailable(AstDeviceType deviceType, byte[] certificate) {
	}



	/** {@inheritDoc} */	
	public Object getAppConfigParameter(AstConfigParameter param) {
		// Any parameter not matched below gets the empty string. An exception anywhere in the
		// chain also yields "".
		Object value = "";

		try{
			// Result types differ by parameter: Boolean for the flags, Integer for the retry and
			// timeout settings, a one-element List for WHITELIST, and String for the rest. A
			// reader of this value must cast according to the parameter.
			if ( param == AstConfigParameter.USE_DEVICE_NAME_SOFTWARE ) {
				value = Boolean.valueOf(false);

			} else if ( param == AstConfigParameter.USE_DEVICE_NAME_HARDWARE ) {
				value = Boolean.valueOf(false);

			} else if ( param == AstConfigParameter.WHITELIST ) {
				// Collections.singletonList is immutable, so the returned whitelist cannot be
				// extended in place.
				value = java.util.Collections.singletonList("https://.*");

			} else if ( param == AstConfigParameter.CONNECTION_RETRY_COUNTER ) {
				value = Integer.valueOf(5);

			} else if ( param == AstConfigParameter.CONNECTION_RETRY_INTERVAL ) {
				value = Integer.valueOf(5);

			} else if ( param == AstConfigParameter.SERVER_BUSY_TIMEOUT ) {
				value = Integer.valueOf(600);

			} else if ( param == AstConfigParameter.CONFIG_BUNDLE ) {
				value = "";

			} else if ( param == AstConfigParameter.CERTIFICATE_POLICY ) {
				value = "software";

			} else if ( param == AstConfigParameter.WEB_VIEW_ERROR_PAGE ) {
				value = "http://www.google.de";

			} else if ( param == AstConfigParameter.ALLOWED_HOST_DEVICES ) {
				value = ".*";

			} else if ( param == AstConfigParameter.ALLOW_OFFLINE_PIN_VERIFICATION ) {
				value = new Boolean(true);

			}
		}catch(Exception ex){
			value = "";
		}

		return value;
	}

	/** {@inheritDoc} */	
	public void onActivationBegin(final AstDeviceType deviceType) {
		// Unlike most callbacks here, this one is posted to the host activity's UI thread instead
		// of a new thread. The native handler runs on the main thread, after any work already
		// queued there.
		Runnable uiThreadCode = new Runnable() {
		      public void run() {
		    	  onActivationBegin(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType));
		      }
		 };
		SpratAndroidActivity.getInstance().runOnUiThread(uiThreadCode);
	}

	private native void onActivationBegin( long nativeObjRef, int deviceType);

	/** {@inheritDoc} */	
	public void onUrlBlocked(String url, AstUrlBlockedReason reason) {
	}

	/** {@inheritDoc} */	
	public void onConnectHwDeviceEnd(AstStatus status) {
	}

	/** {@inheritDoc} */	
	public void onDetectHwDevicesEnd(AstStatus status, List<String> foundDeviceTypes) {
	}

	/** {@inheritDoc} */	
	public void onDeviceConnection(AstDeviceType deviceType,
			AstConnectionState connection) {
	}

	/** {@inheritDoc} */	
	public void onDisconnectHwDeviceEnd(AstStatus status) {
	}

	/** {@inheritDoc} */	
	public void onDisplayMessage(final AstDeviceType deviceType, final String display, final AstMessageType messageType) {
		Thread t = new Thread(){
			public void run() {
				// Both the device type and the message type are converted to int codes. The
				// display String is passed through.
				onDisplayMessage(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), 
						display, SelriraEnums.getAstMessageTypeInt(messageType));

			}

		};
		t.start(); 
	}

	private native void onDisplayMessage(long nativeObjRef, int deviceType, String display, int messageType);
    
	/** {@inheritDoc} */	
	public void onGetPropertyBegin(final AstDeviceType deviceType, final AstStatus status) {
		Thread t = new Thread(){
			public void run() {
				onGetPropertyBegin(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status));

			}

		};
		t.start(); 
	}

	private native void onGetPropertyBegin( long nativeObjRef, int deviceType, int status);

	/** {@inheritDoc} */	
	public void onGetPropertyEnd(final AstDeviceType deviceType, final AstStatus status, final byte[] property, final AstPropertyType propertyType, final int timeToLive, final int size) {
		// Status and property type are converted on the worker thread. timeToLive and size are
		// passed through exactly as the SDK reported them.
		Thread t = new Thread(){
			public void run() {

				// The bytes are decoded with the platform default charset; a missing property is null.
				String value = property == null ? null : new String(property);

				onGetPropertyEnd(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), 
						SelriraEnums.getAstStatusValue(status), value, SelriraEnums.getPropertyTypeInt(propertyType), timeToLive, size);
			}
		};

		t.start();
	}

	private native void onGetPropertyEnd(long nativeObjRef, int deviceType, int status, String property, int propertyType, int timeToLive, int size );
    
	/** {@inheritDoc} */	
	public void onInfoHardwareDisplayMessageBegin() {
	}

	/** {@inheritDoc} */	
	public void onInfoHardwareDisplayMessageEnd() {
	}

	/** {@inheritDoc} */	
	public void onInfoHardwareTransactionBegin() {
	}

	/** {@inheritDoc} */	
	public void onInfoHardwareTransactionEnd() {
	}

	/** {@inheritDoc} */	
	public void onInformationAvailable(AstContextType contextType,
			AstInformationKey informationKey, Object information) {
	}

	/** {@inheritDoc} */	
	public void onLoginBegin(final AstDeviceType deviceType, final List<String> userIds) {
		// A null or empty list becomes a null array rather than an empty one, so the native side
		// must accept null. For example, ["a","b"] becomes a two-element String array in the same
		// order.
		Thread t = new Thread(){
			public void run() {

				String[] userIdArray = null;

				if(userIds != null && userIds.size() > 0){

					userIdArray = new String[userIds.size()];

					for(int i = 0; i < userIdArray.length; i++){
						userIdArray[i] = userIds.get(i);
					}

				}

				onLoginBegin( nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), userIdArray);
			}
		};
		t.start();
	}

	private native void onLoginBegin( long nativeObjRef, int deviceType, String[] userIds);
    
	/** {@inheritDoc} */	
	public void onLoginEnd(final AstDeviceType deviceType, final AstStatus status,
			final String userId, final String userName, final int servererror,
			final int pwretries) {
		Thread t = new Thread(){
			public void run() {
				// Status is converted to its int code. The user id, user name, server error and
				// retry count pass through unchanged.
				onLoginEnd(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status), 
						userId, userName, servererror, pwretries);

			}

		};
		t.start(); 
	}

	private native void onLoginEnd(long nativeObjRef, int deviceType, int status, String userId, String userName, int servererror, int pwretries);
    
	/** {@inheritDoc} */	
	public void onPinChangeBegin(final AstDeviceType deviceType, final AstStatus status) {
		Thread t = new Thread(){
			public void run() {
				onPinChangeBegin(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status));

			}

		};
		t.start(); 
	}

	private native void onPinChangeBegin( long nativeObjRef, int deviceType, int status);
    
	/** {@inheritDoc} */	
	public void onPinChangeEnd(final AstDeviceType deviceType, final AstStatus status, final int pwRetries) {
		Thread t = new Thread(){
			public void run() {
				// pwRetries is the retry count reported by the SDK, forwarded as is after the
				// status conversion.
				onPinChangeEnd(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status), pwRetries);

			}

		};
		t.start(); 
	}

	private native void onPinChangeEnd( long nativeObjRef, int deviceType, int status, int pwretries);

	/** {@inheritDoc} */	
	public void onPinRequiredBegin(final AstDeviceType deviceType, final AstPinReason reason) {
		Thread t = new Thread(){
			public void run() {
				// The PIN reason enum is converted with getAstPinReasonInt alongside the device
				// type.
				onPinRequiredBegin(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstPinReasonInt(reason));

			}

		};
		t.start(); 
	}

	private native void onPinRequiredBegin( long nativeObjRef, int deviceType, int reason);
    
	/** {@inheritDoc} */	
	public void onPinRequiredEnd(final AstDeviceType deviceType, final AstStatus status, final int pwRetries) {
		Thread t = new Thread(){
			public void run() {
				onPinRequiredEnd(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status), pwRetries);

			}

		};
		t.start(); 
	}

	private native void onPinRequiredEnd( long nativeObjRef, int deviceType, int status, int pwretries);
    
	/** {@inheritDoc} */	
	public void onPinUnblockBegin() {
	}

	/** {@inheritDoc} */	
	public void onPinUnblockEnd(AstStatus status, int remainingTries) {
	}

	/** {@inheritDoc} */	
	public void onReActivationEnd(AstStatus status) {
	}

	/** {@inheritDoc} */	
	public void onReport(AstDeviceType deviceType, int reportCode) {
	}

	/** {@inheritDoc} */	
	public void onServerConnection(AstDeviceType deviceType, AstConnectionState connectionState) {
	}

	/** {@inheritDoc} */	
	public void onSetPropertyBegin(final AstDeviceType deviceType, final AstStatus status) {
		Thread t = new Thread(){
			public void run() {

				onSetPropertyBegin( nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status));
			}
		};
		t.start();
	}

	private native void onSetPropertyBegin( long nativeObjRef, int deviceType, int status);
    
	/** {@inheritDoc} */	
	public void onSetPropertyEnd(final AstDeviceType deviceType,
			final AstStatus status, final int timeToLive,
			final int storedPropertySize) {
		Thread t = new Thread(){
			public void run() {

				// timeToLive and storedPropertySize are forwarded unchanged after the device and
				// status conversions.
				onSetPropertyEnd( nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(status), timeToLive, storedPropertySize );
			}
		};
		t.start();
	}

	private native void onSetPropertyEnd( long nativeObjRef, int deviceType, int status, int timeToLive, int storedPropertySize);
    
	/** {@inheritDoc} */	
	public void onTransactionBegin(final AstDeviceType deviceType,
			final String displayData, final AstConfirmationType confirmType) {
		Thread t = new Thread(){
			public void run() {
				// The confirmation type is converted inside the worker thread with
				// getAstConfirmationTypeValue before the native call.
				int confirmationValue = SelriraEnums.getAstConfirmationTypeValue(confirmType);

				onTransactionBegin( nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), displayData, confirmationValue);
			}

		};
		t.start();         
	}

	private native void onTransactionBegin( long nativeObjRef, int deviceType, String displayData, int confirmType);
    
	/** {@inheritDoc} */	
	public void onTransactionBlockBegin(final AstDeviceType deviceType,
			final int displayDataSize) {
		Thread t = new Thread(){
			public void run() {
				// displayDataSize is a plain int and goes to native code unchanged.
				onTransactionBlockBegin(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), displayDataSize);

			}

		};
		t.start(); 
	}

	private native void onTransactionBlockBegin( long nativeObjRef, int deviceType, int displayDataSize);

	/** {@inheritDoc} */	
	public void onTransactionBlockEnd(final AstDeviceType deviceType) {
		Thread t = new Thread(){
			public void run() {
				onTransactionBlockEnd(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType));
			}

		};
		t.start(); 
	}

	private native void onTransactionBlockEnd( long nativeObjRef, int deviceType);
    
	/** {@inheritDoc} */	
	public void onTransactionEnd(final AstDeviceType deviceType, final AstStatus result) {
		Thread t = new Thread(){
			public void run() {
				onTransactionEnd(nativeObjRef, SelriraEnums.getAstDeviceTypeInt(deviceType), SelriraEnums.getAstStatusValue(result));
			}

		};
		t.start(); 
	}

	private native void onTransactionEnd(long nativeObjRef, int deviceType, int result);
    
	/** {@inheritDoc} */	
	public void onTransportPinBegin(AstCheckPinReason reason) {
	}

	/** {@inheritDoc} */	
	public void onTransportPinEnd(AstStatus status) {
	}

	/** {@inheritDoc} */	
	public void onDeactivateEnd(final AstStatus status,final List<String> userIds) {
		// Like onActivationBegin, this runs on the host activity's UI thread. An empty user id
		// list is passed as a null array, and otherwise the ids keep their list order.
		Runnable uiThreadCode = new Runnable() {
		      public void run() {
		    	  
					String[] userIdArray = null;

					if(userIds.size() > 0){

						userIdArray = new String[userIds.size()];

						for(int i = 0; i < userIdArray.length; i++){
							userIdArray[i] = userIds.get(i);
						}

					}

					onDeactivateEnd(nativeObjRef, SelriraEnums.getAstStatusValue(status), userIdArray);

		      }
		 };
		SpratAndroidActivity.getInstance().runOnUiThread(uiThreadCode);
	}

	private native void onDeactivateEnd(long nativeObjRef, int status, String[] userIds);

	/** {@inheritDoc} */	
	public void onPropertySynchronization(String propertyName, AstPropertyOwner owner, AstPropertySynchronizationDirection direction, AstStatus status) {
	}
    
	/** {@inheritDoc} */	
	public void onSetUserIdEnd(final AstStatus status) {
		Thread t = new Thread(){
			public void run() {
				// Only the status is forwarded. There is no device type for this event.
				onSetUserIdEnd(nativeObjRef, SelriraEnums.getAstStatusValue(status));
			}

		};
		t.start(); 
	}

	private native void onSetUserIdEnd(long nativeObjRef, int status);

	/** {@inheritDoc} */	
	public void onBusyBegin() {
	}

	/** {@inheritDoc} */	
	public void onBusyEnd() {
	}

	/** {@inheritDoc} */	
	public void onRegisterOfflineFunctionsEnd(AstStatus status) {
}

	/** {@inheritDoc} */
	public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
		Thread t = new Thread(){
			public void run() {
				// WebView and Message objects go to native code typed as Object, on a new thread,
				// so the native side gets them off the thread that raised the event.
				onFormResubmission(nativeObjRef, view, dontResend, resend);
			}

		};
		t.start(); 
	}
	
	private native void onFormResubmission(long nativeObjRef, Object webView, Object message1, Object message2);

	/** {@inheritDoc} */
	public void onLoadResource(final WebView view, final String url) {
		Thread t = new Thread(){
			public void run() {
				onLoadResource(nativeObjRef, view, url);
			}

		};
		t.start(); 
	}
	
	private native void onLoadResource(long nativeObjRef, Object webView, String url);

	/** {@inheritDoc} */
	public void onPageFinished(final WebView view, final String url) {
		Thread t = new Thread(){
			public void run() {
				onPageFinished(nativeObjRef, view, url);
			}

		};
		t.start(); 
	}
	
	private native void onPageFinished(long nativeObjRef, Object webView, String url);

	/** {@inheritDoc} */
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		Thread t = new Thread(){
			public void run() {
				// The favicon Bitmap is passed as Object, in the same fire-and-forget thread
				// pattern as the other page events.
				onPageStarted(nativeObjRef, view, url, favicon);
			}

		};
		t.start(); 
	}
	
	private native void onPageStarted(long nativeObjRef, Object webView, String url, Object favicon);

	/** {@inheritDoc} */
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		Thread t = new Thread(){
			public void run() {
				// The error code, description and failing URL are forwarded unchanged with the
				// view.
				onReceivedError(nativeObjRef, view, errorCode, description, failingUrl);
			}

		};
		t.start(); 
	}
	
	private native void onReceivedError(long nativeObjRef, Object webView, int errorCode, String description, String failingUrl);

	/** {@inheritDoc} */
	public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
		Thread t = new Thread(){
			public void run() {
				onScaleChanged(nativeObjRef, view, oldScale, newScale);
			}

		};
		t.start(); 
	}
	
	private native void onScaleChanged(long nativeObjRef, Object webView, float oldScale, float newScale);

	/** {@inheritDoc} */
	public void onUnhandledKeyEvent(final WebView webView, final KeyEvent event) {
		Thread t = new Thread(){
			public void run() {
				// The KeyEvent is passed as primitives in the order down time, event time, action,
				// key code, repeat count, meta state, device id, scan code, flags, source. This
				// order must match downTime..source of the native declaration.
				onUnhandledKeyEvent( nativeObjRef, webView, event.getDownTime(), event.getEventTime(), event.getAction(), event.getKeyCode(), event.getRepeatCount(), 
						event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
			}

		};
		t.start(); 
	}
	
	private native void onUnhandledKeyEvent(  long nativeObjRef, Object webView, long downTime, long eventTime, int action, int keyCode, int repeatCount,
		    int metaState, int deviceId, int scanCode, int flags, int source);

	/** {@inheritDoc} */
	public boolean shouldOverrideUrlLoading(final String url) {
		
		// The native decision runs on a separate thread wrapped in a FutureTask, and f.get()
		// blocks the caller until it finishes. Despite the extra thread, this method is therefore
		// synchronous.
		RunnableFuture<Boolean> f = new FutureTask<Boolean>(new Callable<Boolean>() {
			  public Boolean call() throws Exception {

				    return shouldOverrideUrlLoading(nativeObjRef, url);
			  }});
			new Thread(f).start();

		// This false is what the method returns when the future fails, either through interruption
		// or through an exception thrown by the native call, which is only logged.
		boolean ret = false;
		try {
			ret = f.get().booleanValue();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	
	private native boolean shouldOverrideUrlLoading(long nativeObjRef,String url);

	/**
	 * Called from setNativeObjectRef__N with the native peer and PluginImp.jsContextRef. It links
	 * the two references on the native side.
	 */
	public native void setJSContextRef( long nativeObjRef, long jsContextRef);

	/** {@inheritDoc} */
	public void onProvidePinBegin() {
	}
	
	/** {@inheritDoc} */
	public void onProvidePinEnd(AstStatus status, int passwordErrorCount, int passwordServerError) {
	}

	/** {@inheritDoc} */
	public void onGenerateOtpEnd(AstStatus status, String otpValue) {
	}

	/** {@inheritDoc} */
	public void onGenerateSecureSequenceEnd(AstStatus status, byte[] resultData) {
	}

	/** {@inheritDoc} */
	public void onGetReSynchronizationDataEnd(AstStatus status, String userId, int serialNumber) {
	}

	/** {@inheritDoc} */
	public void onPasswordIsNotSet() {
	}

	/** {@inheritDoc} */
	public void onOpenKeystorageEnd(AstStatus status, int passwordErrorCount, int passwordServerError) {
	}

	/** {@inheritDoc} */
	public void onSetPasswordEnd(AstStatus status) {
	}

	/** {@inheritDoc} */
	public void onChangePasswordEnd(AstStatus status, int passwordErrorCount, int passwordServerError) {
	}
}
