/*
 * Wraps a native SDK object behind the AstSdk API. The constructor creates the native SDK, hands
 * it callback tables, drains any pending callback events, stores the listener and starts startup
 * checks: a debugger check, a build-fingerprint check and a library signature check on a
 * background thread. Most public methods take the shared lock, validate their arguments through
 * SecureDownloader and pass device keys and encoded secrets to nativeSdk. A StatusException from
 * validation becomes the matching listener Begin/End callback plus onReport; an SdkException is
 * sent to the native alert path. init must succeed before getAstChannel returns channels and
 * before registerUpdate reaches native code; exit resets the state, releases the per-thread
 * channels and closes the web views.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.webkit.WebView;
import android.widget.Toast;

import com.selrira.midapp.ast.api.AstKeystorage;
import com.selrira.midapp.ast.api.AstKeystorageListener;
import com.selrira.midapp.ast.api.AstOfflineFunctions;
import com.selrira.midapp.ast.api.AstOfflineFunctionsListener;
import com.selrira.midapp.ast.api.AstSdk;
import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.AstUpdate;
import com.selrira.midapp.ast.api.AstUpdateListener;
import com.selrira.midapp.ast.api.AstWebViewListener;
import com.selrira.midapp.ast.api.astchannel.AstChannel;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import unnamed.BtDevice;
import unnamed.ClassEntryFactory;
import unnamed.ConfigStorage;
import unnamed.CryptoUtils;
import unnamed.AstSdkCore;
import unnamed.ByteFormatter;
import unnamed.DeviceUpdateApi;
import unnamed.ErrorCode;
import unnamed.GuardedKeystorage;
import unnamed.GuardedOfflineFunctions;
import unnamed.KeystorageCallbacks;
import unnamed.LogHelper;
import unnamed.OfflineCallbacks;
import unnamed.ReceiverRegistry;
import unnamed.SdkBridge;
import unnamed.SdkComponent;
import unnamed.SecureDownloader;
import unnamed.SecureString;
import unnamed.SecureWebViewController;
import unnamed.StatusException;
import unnamed.TransferChannel;
import unnamed.UpdateCallbacks;

//-------------------------------------------------------------------------------------------
//! @brief An instance of an AstSdk
//-------------------------------------------------------------------------------------------
public class AstSdkImpl implements AstSdk {


    //-------------------------------------------------------------------------------------------
    //!  @brief Component reported with errors raised in this class.
    //-------------------------------------------------------------------------------------------
    private static final SdkComponent errorModule = SdkComponent.ROUTER;
    
    //-------------------------------------------------------------------------------------------
    /** Log tag for this class. */
    //-------------------------------------------------------------------------------------------
    private static final String logTag = LogHelper.tagFor( AstSdkImpl.class );

    //-------------------------------------------------------------------------------------------
    /** Log tag for API call traces. */
    //-------------------------------------------------------------------------------------------
    private static final String callbackLogTag = LogHelper.tagFor( AstSdkImpl.class );
    
    //-------------------------------------------------------------------------------------------
    /** the device associated with this class. */
    //-------------------------------------------------------------------------------------------
    private static final AstDeviceType deviceType = AstDeviceType.VIRTUALDEVICE;
    
    //-------------------------------------------------------------------------------------------
    //!  @brief since we actually create a native SDK, we require this native object
    //-------------------------------------------------------------------------------------------
    private final SdkInterface nativeSdk;

    //-------------------------------------------------------------------------------------------
    //!  @brief A kind of lock that makes ensures, that only one native code
    //!  call is running at a time.
    //-------------------------------------------------------------------------------------------
    private final Object lock = new Object();

    //-------------------------------------------------------------------------------------------
    //!  @brief An instance of an AstSdkListener
    //-------------------------------------------------------------------------------------------
    private AstSdkListener sdkListener;

    //-------------------------------------------------------------------------------------------
    //!  @brief store current state of the class
    //-------------------------------------------------------------------------------------------
    private SdkState state;

    /**
     * One channel per calling thread, keyed by thread id. It is guarded by its own monitor, always
     * entered while lock is already held. Each TransferChannel receives this map when it is built,
     * and exit releases every entry before clearing it.
     */
    private HashMap<Long, AstChannel> channelsByThread;

    /**
     * One controller per Activity, read and changed only under this object's monitor. A second
     * openWebView for the same Activity reuses its controller and only loads the new URL.
     */
    HashMap<Activity, SecureWebViewController> webViews;

    /**
     * Built from the listener in setListener and replaced on each call to it. init takes the
     * permission check, the host-device check and the certificate policy from it, and
     * getAppConfigParameterData takes the config bundle from it.
     */
    private AstSdkCore connection;

    /**
     * Created in the constructor only when the native library is loaded; setListener passes each
     * new listener on to it.
     */
    private SdkCallbackDispatcher nativeBootstrap;

    /**
     * Kept so that a successful init can register the update callbacks with native code when
     * registerUpdate was called before init.
     */
    private UpdateCallbacks updateHandler;

    /**
     * Built in init only when the certificate policy is not SOFTWARE. It is the object behind the
     * SdkBridge class table handed to native code.
     */
    private BtDevice hwLink;


    //-------------------------------------------------------------------------------------------
    //!  @brief Constructor
    //-------------------------------------------------------------------------------------------
    public AstSdkImpl( Context context, AstSdkListener sdkListener ) {

        // The native wrapper is created even when the library is missing, so the field is never
        // null; in that case no native call is made here.
        this.nativeSdk = new SdkInterface();
        // Only a fully successful init sets INITIALZED; exit and a failed hardware setup in init
        // set it back.
        this.state = SdkState.UNINITIALIZED;
        this.channelsByThread = new HashMap<Long, AstChannel>();
        this.webViews = new HashMap<Activity, SecureWebViewController>();

        // Without the native library, the constructor only logs and reports through the passed
        // listener. No listener is stored, no connection or dispatcher is built and no checks run.
        if ( !ClassEntryFactory.nativeLibraryLoaded ) {
            
            LogHelper.LOG.tag( logTag ).appendValue( SdkError.ERROR_NATIVE_LIBRARY_NOT_EXIST.toString() );
            sdkListener.onReport( deviceType, SdkError.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode() );
            
        } else {

            this.state = SdkState.UNINITIALIZED;

            // launch intent of the hosting app, handed to the native SDK
            final String packageName = context.getPackageName();
            // The host app's launch intent is given to createSdk. With CLEAR_TOP and NEW_TASK,
            // starting it brings the app's existing task forward and clears any activities above
            // the launch activity.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage( packageName );
            launchIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            launchIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

            // The dispatcher gets the listener before createSdk, so events raised while the native
            // SDK starts up have somewhere to go.
            nativeBootstrap = new SdkCallbackDispatcher( sdkListener );

            // The return code is only logged below. Setup goes on whatever value the native side
            // returns.
            int ret = nativeSdk.createSdk( SdkCallbackDispatcher.getCallbackClasses(),
                    context, context.getAssets(), launchIntent );

            // Wrapper callbacks are registered and initialised right after the native object
            // exists, before the queued events below are delivered.
            nativeSdk.setJavaWrapperCallbacks( JavaWrapperCallbacks.getInstance() );
            JavaWrapperCallbacks.init();

            // Each callback class now drains the events it queued earlier, in a fixed order: SDK
            // events first, then offline, keystorage, update and bridge callbacks.
            SdkCallbackDispatcher.dispatchEvents();

            SdkInterface.prepare();

            OfflineCallbacks.dispatchPendingEvents();

            KeystorageCallbacks.dispatchPendingEvents();

            UpdateCallbacks.drainPending();

            SdkBridge.invokeAllCallbacks();

            LogHelper.LOG.tag( logTag ).appendValue( "<- create native sdk returned " ).appendValue( ret ).log();

            LogHelper.setContext( context );
            // setListener stores the listener, builds connection and runs ContextInitializer; init
            // depends on connection, so this call must come before any init.
            setListener( context, sdkListener );
            // Queries the native library variant, so it must run after createSdk.
            showDevelopmentWarning( context );

            // The signature check runs on its own thread, so construction does not wait for it. A
            // failure is reported later, through the native alert path.
            new NativeLibVerifyThread().start();

            // While the process waits for a debugger, native nb_8 is called with 15 and the
            // listener gets appExit with the same code. The constructor does not return early
            // here.
            if ( Debug.waitingForDebugger() ) {
                LogHelper.LOG.tag( logTag ).append( 10213 ).log();
                nativeSdk.nb_8( 15 );
                sdkListener.appExit( 15 );
            }

            // Builds whose fingerprint begins with "generic", as stock emulator images do, cause
            // nb_8 and appExit to be called with 116.
            if ( Build.FINGERPRINT.startsWith( "generic" ) ) {
                LogHelper.LOG.tag( logTag ).append( 10214 ).log();
                nativeSdk.nb_8( 116 );
                sdkListener.appExit( 116 );
            }
        }
    }

    /**
     * Synchronized on this, the same monitor closeWebView and closeWebViews use. The first call
     * for an activity copies the whitelist into a set, builds the controller, sets the error page
     * and optionally loads the URL. Each checked failure maps to its own SdkException code, so the
     * caller can tell key-store, key-management, algorithm and bad-URL failures apart. Later calls
     * for the same activity skip all of this and only load the new URL.
     */
    private synchronized WebView createWebView( Activity activity, String url, List<String> whiteList, String webViewErrorPage, AstWebViewListener webViewListener ) throws SdkException {
        WebView webView = null;
        if ( webViews.get( activity ) == null ) {
            HashSet<String> whitelistSet = new HashSet<String>( whiteList );
            try {
                SecureWebViewController mid = new SecureWebViewController( activity,
                        whitelistSet, sdkListener,
                        webViewListener );
                mid.setErrorHtml( webViewErrorPage );
                if ( url != null ) {
                    // here the MalformedUrlException will be thrown if we do not have a correct url
                    new URL( url );
                    mid.loadUrl( url );
                }

                // The controller is stored only after setup succeeds, so a failed attempt leaves
                // no entry and the next call for that activity starts again.
                webViews.put( activity, mid );
                webView = mid.getWebView();
            } catch ( UnrecoverableKeyException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_MID_VIEW_UNRECOVERABLE_EXCEPTION.getCode() );
            } catch ( KeyManagementException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_MID_VIEW_KEY_MANAGEMENT_EXCEPTION.getCode() );
            } catch ( KeyStoreException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_MID_VIEW_KEY_STORE_EXCEPTION.getCode() );
            } catch ( NoSuchAlgorithmException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_MID_VIEW_NO_SUCH_ALGORITHM_EXCEPTION.getCode() );
            } catch ( IllegalArgumentException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_MID_VIEW_ILLEGAL_ARGUMENT_EXCEPTION.getCode() );
            } catch ( ClassNotFoundException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_MID_VIEW_CLASS_NOT_FOUND_EXCEPTION.getCode() );
            } catch ( IllegalAccessException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_MID_VIEW_ILLEGAL_ACCESS_EXCEPTION.getCode() );
            } catch ( MalformedURLException e ) {
                throw new SdkException( errorModule, ErrorCode.ERROR_INVALID_URL_FORMAT.getCode() );
            }
        } else {
            // Update only Url
            LogHelper.LOG.tag( logTag ).append( 10259 ).log();
            webViews.get( activity ).loadUrl( url );
            webView = webViews.get( activity ).getWebView();
        }
        return webView;
    }

    /**
     * Goes straight to the listener as VIRTUALDEVICE, while the two-argument overload goes to
     * native code through doAlert.
     */
    private void reportError( int errorCode ) {

        sdkListener.onReport( deviceType, errorCode );
    }

    /**
     * Tags the error with the ROUTER component, whatever module raised it.
     */
    private void reportError( AstDeviceType deviceType, int errorCode ) {

        reportErrorForModule( deviceType, errorModule, errorCode );
    }

    private void alertDevice( AstDeviceType device, int componentId, int errorCode ) {

        // The native side gets the device key, the component code and the error code as plain
        // integers.
        nativeSdk.doAlert( device.getKey(), componentId, errorCode );
    }

    private void reportErrorForModule( AstDeviceType deviceType, SdkComponent module,
            int errorCode ) {

        alertDevice( deviceType, module.getCode(), errorCode );
    }


    public final SdkState getState() {
        return state;
    }

    //-------------------------------------------------------------------------------------------
    // show the development warning if necessary
    //-------------------------------------------------------------------------------------------
    public final void showDevelopmentWarning( Context context ) {

        // Only variants 1 and 4 suppress the toast; for example, a returned 2 shows the "Do not
        // release!" warning.
        int variant = nativeSdk.nb_15();

        LogHelper.LOG.tag( logTag ).append( 10216 ).appendValue( variant ).log();

        if ( variant != 1 && variant != 4 ) {

            Toast toast = Toast.makeText( context, "Development native libraries\nDo not release!", Toast.LENGTH_LONG );
            toast.show();
        }
    }

    //-------------------------------------------------------------------------------------------
    //!  @brief Sets the SDK listener.
    //-------------------------------------------------------------------------------------------
    public final void setListener( Context context, AstSdkListener sdkListener ) {

        // Runs under lock, so a listener swap cannot interleave with a native call.
        // ContextInitializer runs before the null check, so a null listener still initialises the
        // context before the NullPointerException.
        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10217 ).log();
    
            ContextInitializer.INSTANCE.initialize( context );
    
            if ( sdkListener != null ) {
    
                this.sdkListener = sdkListener;
                nativeBootstrap.setListener( this.sdkListener );
    
                // A new AstSdkCore is built for every listener, so later permission, host-device
                // and policy checks use the latest one.
                connection = new AstSdkCore( this.sdkListener );
    
            } else {
    
                throw new NullPointerException( "AstSdkListener is null" );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10218 ).log();
        }
    }

    @Override
    public void closeWebView( Activity activity ) {

        LogHelper.LOG.tag( callbackLogTag ).append( 10260 ).log();
        // With no controller stored, the remove only drops a key mapped to null. With one stored,
        // CloseWebViewTask runs later on that activity's UI thread, after this method returns.
        synchronized ( this ) {
            if ( webViews.get( activity ) == null ) {
                webViews.remove( activity );
            } else {
                activity.runOnUiThread( new CloseWebViewTask( this, activity ) );
            }
        }
    }

    @Override
    public void closeWebViews() {

        LogHelper.LOG.tag( callbackLogTag ).append( 10261 ).log();
        synchronized ( this ) {
            // Entries with a null key or value are skipped. The map is cleared right after
            // posting, before the posted tasks run on the UI threads.
            for ( Map.Entry<Activity, SecureWebViewController> currWebView : webViews.entrySet() ) {
                if ( currWebView.getValue() != null && currWebView.getKey() != null ) {
                    currWebView.getKey().runOnUiThread( new CloseWebViewEntryTask( currWebView ) );
                }
            }
            webViews.clear();
        }
    }

    @Override
    @Deprecated
    public void deactivate() {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10267 ).log();
            // The PIN-less form of doDeactivate: it passes null as the PIN.
            nativeSdk.doDeactivate( null );
            LogHelper.LOG.tag( callbackLogTag ).append( 10268 ).log();
        }
    }

    @Override
    public void doActivation( AstDeviceType device, String password, String userName, String pin ) {

        // Turns the String secrets into char arrays and delegates, so the validation, locking and
        // wiping below apply to both overloads.
        doActivation( device, SecureString.toChars( password ), userName, SecureString.toChars( pin ) );
    }

    @Override
    public void doActivation( AstDeviceType device, char[] password, String userName, char[] pin ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10234 ).appendValue( userName ).append( 10235 ).log();
            // The PIN goes to native code as Latin-1 bytes and must first pass checkLatin1. The
            // password goes as UTF-8 and has no character check.
            SecureString iPin = new SecureString( pin );
            SecureString iPassword = new SecureString( password );

            try {
                SecureDownloader.requireDeviceType( device );
                SecureDownloader.checkLatin1( iPin );
                nativeSdk.doActivation( device.getKey(), iPassword.getUtf8Bytes(), userName, iPin.getLatin1Bytes() );

            } catch ( StatusException e ) {

                // Validation failed before native code ran, so the listener still gets an end
                // event for the activation, followed by the error report.
                sdkListener.onActivationEnd( device, e.getStatus() );
                sdkListener.onReport( device, e.getError().code );

            } catch ( SdkException e ) {

                reportError( device, e.code );

            } finally {
                // Runs on every path, including validation failures, so neither secret outlives
                // the call.
                SecureString.destroyQuietly( iPin );
                SecureString.destroyQuietly( iPassword );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10236 ).log();
        }
    }

    @Override
    public void doCheckServerReachable() {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10312 ).log();
            nativeSdk.doCheckServerReachable();
            LogHelper.LOG.tag( callbackLogTag ).append( 10313 ).log();
        }
    }

    @Override
    public void doConnectHwDevice( String deviceId ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10292 ).appendValue( deviceId ).append( 10293 ).log();
            nativeSdk.doConnectHwDevice( deviceId );
            LogHelper.LOG.tag( callbackLogTag ).append( 10294 ).log();
        }
    }

    @Override
    public void doDeactivate( String pin ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10269 ).append( 10270 ).log();
            nativeSdk.doDeactivate( pin );
            LogHelper.LOG.tag( callbackLogTag ).append( 10271 ).log();
        }
    }

    @Override
    public void doDetectHwDevices() {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10290 ).log();
            nativeSdk.doDetectHwDevices();
            LogHelper.LOG.tag( callbackLogTag ).append( 10291 ).log();
        }
    }

    @Override
    public void doDisconnectHwDevice() {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10295 ).log();

            try {
                // With the HARDWARE policy, the cookie setting is reapplied before disconnecting.
                // If reading the policy fails, the error is reported and the cookie setting is
                // reapplied anyway. The native disconnect runs in every case.
                if ( connection.getCertificatePolicy() == AstSdkCore.CertificatePolicy.HARDWARE ) {
                    TransferChannel.reapplyCookieSetting();
                }
            } catch ( SdkException e ) {
                reportError( e.code );
                TransferChannel.reapplyCookieSetting();
            }

            nativeSdk.doDisconnectHwDevice();

            LogHelper.LOG.tag( callbackLogTag ).append( 10296 ).log();
        }
    }

    @Override
    public void doGetProperty( AstDeviceType deviceType, String key, AstPropertyOwner owner ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10280 ).log();
            try {

                // Checks run in order: device type, then owner, then that the key is Latin-1. The
                // first failure stops the call before native code and is reported through
                // onGetPropertyEnd.
                SecureDownloader.requireDeviceType( deviceType );
                SecureDownloader.requireOwner( owner );
                SecureDownloader.checkLatin1String( key );

                nativeSdk.doGetProperty( deviceType.getKey(), SecureDownloader.toLatin1Bytes( key ),
                        owner.getKey() );

            } catch ( StatusException e ) {

                // Stands in for the native end event, with null data and zero sizes, since no
                // property was read.
                sdkListener.onGetPropertyEnd( deviceType, e.getStatus(), null, null, 0, 0 );
                sdkListener.onReport( deviceType, e.getError().code );

            } catch ( SdkException e ) {

                // Unlike the activation and login paths, this keeps the module the exception named
                // rather than ROUTER.
                reportErrorForModule( deviceType, e.module, e.code );

            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10281 ).log();
        }
    }

    @Override
    public void doGetPropertyRequest( AstDeviceType deviceType ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10282 ).log();
            try {

                // Only a StatusException can leave this block; the listener sees it as a failed
                // onGetPropertyBegin.
                SecureDownloader.requireDeviceType( deviceType );
                nativeSdk.doGetPropertyRequest( deviceType.getKey() );

            } catch ( StatusException e ) {

                sdkListener.onGetPropertyBegin( deviceType, e.getStatus() );
                sdkListener.onReport( deviceType, e.getError().code );

            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10283 ).log();
        }
    }

    @Override
    public void doLogin( AstDeviceType device, String password, String userName ) {

        // Converts the String password and delegates to the char[] overload.
        doLogin( device, SecureString.toChars( password ), userName );
    }

    @Override
    public void doLogin( AstDeviceType device, char[] password, String userName ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10237 ).append( device ).append( 10238 ).log();

            SecureString iPassword = new SecureString( password );
            try {

                SecureDownloader.requireDeviceType( device );
                // The password goes as UTF-8 bytes with no character check; only the device type
                // is validated.
                nativeSdk.doLogin( device.getKey(), iPassword.getUtf8Bytes(), userName );

            } catch ( StatusException e ) {

                // A failed validation still ends the login for the listener, with null data and
                // zero sizes.
                sdkListener.onLoginEnd( device, e.getStatus(), null, null, 0, 0 );
                sdkListener.onReport( device, e.getError().code );

            } catch ( SdkException e ) {

                reportError( device, e.code );

            } finally {
                SecureString.destroyQuietly( iPassword );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10239 ).log();
        }
    }

    @Override
    public void doPinChange( AstDeviceType deviceType,
            AstConfirmation confirmation,
            String oldPin, String newPin ) {

        // Converts both PINs to char arrays and delegates.
        doPinChange( deviceType, confirmation,
                SecureString.toChars( oldPin ), SecureString.toChars( newPin ) );
    }


    @Override
    public void doPinChange( AstDeviceType deviceType,
            AstConfirmation confirmation,
            char[] oldPin, char[] newPin ) {

        synchronized ( lock ) {

            LogHelper.LOG.tag( callbackLogTag ).append( 10248 ).append( confirmation )
                    .append( 10249 ).log();

            SecureString oldPassword = new SecureString( oldPin );
            SecureString newPassword = new SecureString( newPin );


            // Both PINs go as UTF-8 with no Latin-1 check, unlike the PINs sent in activation,
            // reactivation, unblock and transport-PIN calls.
            try {
                SecureDownloader.requireDeviceType( deviceType );
                SecureDownloader.requireConfirmation( confirmation );

                nativeSdk.doPinChange(
                        deviceType.getKey(), confirmation.getKey(),
                        oldPassword.getUtf8Bytes(),
                        newPassword.getUtf8Bytes() );

            } catch ( StatusException e ) {

                // Zero is passed as the last argument when validation stops the change before
                // native code.
                sdkListener.onPinChangeEnd( deviceType, e.getStatus(), 0 );
                sdkListener.onReport( deviceType, e.getError().code );

            } catch ( SdkException e ) {

                reportError( deviceType, e.code );

            } finally {
                SecureString.destroyQuietly( oldPassword );
                SecureString.destroyQuietly( newPassword );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10250 ).log();
        }
    }

    @Override
    public void doPinChangeRequest( AstDeviceType deviceType ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10245 ).append( deviceType ).append( 10246 ).log();
            try {

                SecureDownloader.requireDeviceType( deviceType );
                nativeSdk.doPinChangeRequest( deviceType.getKey() );

            } catch ( StatusException e ) {

                sdkListener.onPinChangeBegin( deviceType, e.getStatus() );
                sdkListener.onReport( deviceType, e.getError().code );

            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10247 ).log();
        }
    }

    @Override
    public void doPinRequired( AstDeviceType deviceType, AstConfirmation confirmation, String pin ) {

        // Converts the PIN and delegates to the char[] overload.
        doPinRequired( deviceType, confirmation, SecureString.toChars( pin ) );
    }

    @Override
    public void doPinRequired( AstDeviceType deviceType, AstConfirmation confirmation, char[] pin ) {

        synchronized ( lock ) {

            LogHelper.LOG.tag( callbackLogTag ).append( 10242 ).append( confirmation ).append( 10243 ).log();

            SecureString iPin = new SecureString( pin );
            try {
                SecureDownloader.requireDeviceType( deviceType );
                SecureDownloader.requireConfirmation( confirmation );

                // The PIN goes as UTF-8 bytes; only the device type and confirmation are checked.
                nativeSdk.doPinRequired( deviceType.getKey(), confirmation.getKey(), iPin.getUtf8Bytes() );

            } catch ( StatusException e ) {

                sdkListener.onPinRequiredEnd( deviceType, e.getStatus(), 0 );
                sdkListener.onReport( deviceType, e.getError().code );

            } catch ( SdkException e ) {

                reportError( deviceType, e.code );

            } finally {
                SecureString.destroyQuietly( iPin );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10244 ).log();
        }
    }

    @Override
    public void doPinUnblock( String puk, String pin ) {

        // Converts PUK and PIN and delegates.
        doPinUnblock( SecureString.toChars( puk ), SecureString.toChars( pin ) );
    }

    @Override
    public void doPinUnblock( char[] puk, char[] pin ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10272 ).log();

            SecureString iPuk = new SecureString( puk );
            SecureString iPin = new SecureString( pin );
            try {

                // Both values must be Latin-1, since native code gets them as Latin-1 bytes. With
                // no device argument, failures are reported for MIDENTITY.
                SecureDownloader.checkLatin1( iPuk );
                SecureDownloader.checkLatin1( iPin );

                nativeSdk.doPinUnblock( iPuk.getLatin1Bytes(), iPin.getLatin1Bytes() );

            } catch ( SdkException e ) {

                reportError( AstDeviceType.MIDENTITY, e.code );

            } catch ( StatusException e ) {

                // Passes -1 as the second argument when the unblock never reached native code.
                sdkListener.onPinUnblockEnd( e.getStatus(), -1 );
                sdkListener.onReport( AstDeviceType.MIDENTITY, e.getError().code );

            } finally {
                SecureString.destroyQuietly( iPuk );
                SecureString.destroyQuietly( iPin );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10273 ).log();
        }
    }

    @Override
    public void doReactivation( String iActCod, String userName, String pin ) {

        // Converts the activation code and PIN and delegates.
        doReactivation( SecureString.toChars( iActCod ), userName, SecureString.toChars( pin ) );
    }

    @Override
    public void doReactivation( char[] iActCod, String userName, char[] pin ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10240 ).log();
            SecureString iPassword = new SecureString( iActCod );
            SecureString iPin = new SecureString( pin );
            try {
                // Only the PIN is checked for Latin-1; the activation code goes as UTF-8. Errors
                // are reported for VIRTUALDEVICE.
                SecureDownloader.checkLatin1( iPin );

                nativeSdk.doReactivation( iPassword.getUtf8Bytes(), userName, iPin.getLatin1Bytes() );

            } catch ( SdkException e ) {

                reportError( AstDeviceType.VIRTUALDEVICE, e.code );

            } catch ( StatusException e ) {

                sdkListener.onReActivationEnd( e.getStatus() );
                sdkListener.onReport( AstDeviceType.VIRTUALDEVICE, e.getError().code );

            } finally {
                SecureString.destroyQuietly( iPassword );
                SecureString.destroyQuietly( iPin );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10241 ).log();
        }
    }

    @Override
    public AstOfflineFunctions doRegisterOfflineFunctions( AstOfflineFunctionsListener listener ) {

        synchronized ( lock ) {
            // Building OfflineCallbacks sets up the listener for the callbacks; the object itself
            // is discarded, and the static class table is what native code receives. The returned
            // GuardedOfflineFunctions holds this SDK and both listeners.
            LogHelper.LOG.tag( callbackLogTag ).append( 10308 ).log();
            // initialise callbacks
            new OfflineCallbacks( listener );

            // register
            nativeSdk.doRegisterOfflineFunctions( OfflineCallbacks.getCallbackClasses() );
            LogHelper.LOG.tag( callbackLogTag ).append( 10309 ).log();
            return new GuardedOfflineFunctions( this,
                                                    listener, sdkListener );
        }
    }

    @Override
    public void doSetProperty( AstDeviceType deviceType, String key, byte[] data,
            AstPropertyType propertyType, AstPropertyOwner owner, int confirmation, int duration ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10278 ).log();

            try {

                SecureDownloader.requireDeviceType( deviceType );
                // A null property type is raised inline, after the device-type check and before
                // the owner and key checks, so the listener gets PARAM_PROPERTY_TYPE_IS_NULL
                // through onSetPropertyEnd.
                if ( propertyType == null ) {
                    throw new StatusException( AstStatus.INVALID_PARAMETER, SdkError.PARAM_PROPERTY_TYPE_IS_NULL );
                }
                SecureDownloader.requireOwner( owner );
                SecureDownloader.checkLatin1String( key );

                nativeSdk.doSetProperty( deviceType.getKey(), SecureDownloader.toLatin1Bytes( key ), data,
                        propertyType.getKey(), owner.getKey(), confirmation, duration );

            } catch ( StatusException e ) {

                // Passes -1 for both trailing values when the property was never sent.
                sdkListener.onSetPropertyEnd( deviceType, e.getStatus(), -1, -1 );
                sdkListener.onReport( deviceType, e.getError().code );

            } catch ( SdkException e ) {

                reportErrorForModule( deviceType, e.module, e.code );

            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10279 ).log();
        }
    }

    @Override
    public void doSetPropertyRequest( AstDeviceType deviceType ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10276 ).log();
            try {

                // Only the device type is validated, and only a StatusException is caught.
                SecureDownloader.requireDeviceType( deviceType );
                nativeSdk.doSetPropertyRequest( deviceType.getKey() );

            } catch ( StatusException e ) {

                sdkListener.onSetPropertyBegin( deviceType, e.getStatus() );
                sdkListener.onReport( deviceType, e.getError().code );

            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10277 ).log();
        }
    }

    @Override
    public void doSetUserId( String userId ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10314 ).log();

            // The user id is passed on as given, with no validation.
            nativeSdk.doSetUserId( userId );

            LogHelper.LOG.tag( callbackLogTag ).append( 10315 ).log();
        }
    }

    @Override
    public void doTransaction( AstDeviceType deviceType, AstConfirmation confirmation,
            String iTransactionData ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10251 ).append( confirmation ).append( 10252 ).log();

            try {
                // Device type and confirmation are checked; the transaction data string goes to
                // native code unchecked.
                SecureDownloader.requireDeviceType( deviceType );
                SecureDownloader.requireConfirmation( confirmation );

                nativeSdk.doTransaction( deviceType.getKey(),
                        confirmation.getKey(),
                        iTransactionData );

            } catch ( StatusException e ) {

                sdkListener.onTransactionEnd( deviceType, e.getStatus() );
                sdkListener.onReport( deviceType, e.getError().code );

            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10253 ).log();
        }
    }

    @Override
    public void doTransportPin( String transportPin, String userPin ) {

        doTransportPin( SecureString.toChars( transportPin ),
                SecureString.toChars( userPin ) );
    }

    @Override
    public void doTransportPin( char[] transportPin, char[] userPin ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10274 ).log();

            SecureString iTransportPin = new SecureString( transportPin );
            SecureString iUserPin = new SecureString( userPin );
            try {

                // Both PINs must be Latin-1 and are sent as Latin-1 bytes. Failures are reported
                // for MIDENTITY, as in doPinUnblock.
                SecureDownloader.checkLatin1( iTransportPin );
                SecureDownloader.checkLatin1( iUserPin );

                nativeSdk.doTransportPin( iTransportPin.getLatin1Bytes(), iUserPin.getLatin1Bytes() );

            } catch ( SdkException e ) {

                reportError( AstDeviceType.MIDENTITY, e.code );

            } catch ( StatusException e ) {

                sdkListener.onTransportPinEnd( e.getStatus() );
                sdkListener.onReport( AstDeviceType.MIDENTITY, e.getError().code );

            } finally {
                SecureString.destroyQuietly( iTransportPin );
                SecureString.destroyQuietly( iUserPin );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10275 ).log();
        }
    }

    @Override
    public void enableCookieSharing( boolean enable ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10264 ).append( enable ).append( 10265 ).log();
            // The switch lives in TransferChannel, so it covers every channel, not just this
            // instance.
            TransferChannel.setCookieSupport( enable );
            LogHelper.LOG.tag( callbackLogTag ).append( 10266 ).log();
        }
    }

    @Override
    public void exit( int exitCode ) {

        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10262 ).log();

            // Teardown order: receivers are unregistered, the native SDK exits, the state goes
            // back to UNINITIALIZED, channels are released, web views close and the cookie setting
            // is reapplied. Lock order is lock, then the channel map, then this, the same nesting
            // getAstChannel uses.
            ReceiverRegistry.INSTANCE.unregisterAll();

            nativeSdk.exit( exitCode );

            state = SdkState.UNINITIALIZED;

            synchronized ( channelsByThread ) {
                final Collection<AstChannel> channels = channelsByThread.values();


                for ( final AstChannel channel : channels ) {
                    ((TransferChannel) channel).release();
                }
                channelsByThread.clear();
            }

            closeWebViews();
            TransferChannel.reapplyCookieSetting();
            LogHelper.LOG.tag( callbackLogTag ).append( 10263 ).log();
        }
    }

    @Override
    public byte[] getAppConfigParameterData() {
        // Runs without lock. Each call points ConfigStorage at the current connection's config
        // bundle before reading, so a later setListener changes where the data comes from. Returns
        // null after reporting any failure.
        byte[] result = null;
        try {
            if ( false ) {
                throw (SdkException) null;
            }

            ConfigStorage.INSTANCE.setBasePath( connection.getConfigBundle() );
            result = ConfigStorage.INSTANCE.readAppConfig();

        } catch ( final IOException e ) {
            // A read failure is reported through the listener as READ_APP_CONFIG_FAILED for
            // VIRTUALDEVICE.
            reportError( SdkError.READ_APP_CONFIG_FAILED.code );

        } catch ( SdkException e ) {
            reportError( e.code );
        }

        return result;
    }

    @Override
    public AstChannel getAstChannel() {
        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10287 ).log();
            // Returns null before a successful init or after exit.
            if ( state.is( SdkState.UNINITIALIZED ) ) {
                LogHelper.LOG.tag( callbackLogTag ).append( 10288 ).log();
                return null;
            }
            // Channels are per thread. Thread 7's first call creates one; later calls get the same
            // channel while it stays connected; once it disconnects, it is removed, closed and
            // replaced.
            final Long threadId = Thread.currentThread().getId();
            synchronized ( channelsByThread ) {
                if ( channelsByThread.get( threadId ) == null ) {
                    channelsByThread.put( threadId, new TransferChannel( channelsByThread ) );

                } else if ( !((TransferChannel) channelsByThread.get( threadId )).isConnected() ) {
                    channelsByThread.remove( threadId ).closeConnection();
                    channelsByThread.put( threadId, new TransferChannel( channelsByThread ) );
                }
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10289 ).log();
            // Read under lock after leaving the map block; only this path adds or replaces
            // entries, so the entry just checked is still there.
            return channelsByThread.get( threadId );
        }
    }

    @Override
    public InputStream getHardenedDownload( URL url ) {

        // A null URL is reported as PARAM_URL_IS_NULL and null is returned without a download.
        if ( url == null || url.toExternalForm() == null ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10297 ).log();
            sdkListener.onReport( deviceType, SdkError.PARAM_URL_IS_NULL.code );
            return null;
        }
        LogHelper.LOG.tag( callbackLogTag ).append( 10298 ).appendValue( url.toExternalForm() ).append(
                10299 ).log();
        InputStream result = null;

        try {
            // The whitelist from app config is cast to a list with no element check. If the value
            // is not a List, the ClassCastException is caught below and reported as
            // PARAM_INVALID_WHITELIST_TYPE.
            @SuppressWarnings("unchecked")
            final List<String> white = (List<String>) sdkListener
                    .getAppConfigParameter( AstConfigParameter.WHITELIST );

            result = new SecureDownloader( white ).openStream( url );

        } catch ( SdkException e ) {

            // Whitelist and certificate rejections go to onUrlBlocked with a reason instead of
            // onReport; any other SdkException goes to the native alert path with its own module.
            if ( e.code == ErrorCode.DOWNLOADER_URL_BLOCKED.getCode() ) {

                sdkListener.onUrlBlocked( url.toExternalForm(),
                        AstUrlBlockedReason.WHITE_LIST_ERROR );

            } else if ( e.code == ErrorCode.DOWNLOADER_SSL_UNTRUSTED.getCode() ) {

                sdkListener.onUrlBlocked( url.toExternalForm(),
                        AstUrlBlockedReason.CERTIFICATE_ERROR );

            } else {

                LogHelper.LOG.tag( logTag ).append( 10300 ).append( e ).log();
                reportErrorForModule( deviceType, e.module, e.code );
            }

        } catch ( ClassCastException e ) {

            LogHelper.LOG.tag( logTag ).append( 10301 ).append( e ).log();
            sdkListener.onReport( deviceType, SdkError.PARAM_INVALID_WHITELIST_TYPE.code );

        } catch ( Throwable e ) {

            LogHelper.LOG.tag( logTag ).append( 10302 ).append( e ).log();
            reportErrorForModule( deviceType, SdkComponent.WEBVIEW_MODEL,
                    ErrorCode.DOWNLOADER_UNHANDLED_EXCEPTION.getCode() );
        }
        return result;
    }


    @Override
    public AstStatus init( final String tag, final byte[] data, final String name ) {
        synchronized ( lock ) {

            // The data argument is logged as hex along with the tag and name.
            LogHelper.LOG.tag( callbackLogTag ).append( 10219 ).appendValue( tag ).append( 10220 )
                    .appendValue( ByteFormatter.toHex( data ) ).append( 10221 )
                    .appendValue( name ).append( 10222 ).log();


            // The constructor stores no listener when the library is missing, so the report is
            // skipped when none has been set.
            if ( !ClassEntryFactory.nativeLibraryLoaded ) {
                LogHelper.LOG.tag( logTag ).appendValue( SdkError.ERROR_NATIVE_LIBRARY_NOT_EXIST.toString() );
                if ( sdkListener != null ) {
                    reportError( SdkError.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode() );
                }
                LogHelper.LOG.tag( callbackLogTag ).append( 10223 ).log();
                return AstStatus.INTERNAL_ERROR;
            }

            // Checks run in order: permissions, host device, native init. The first non-OK status
            // is returned with the state left as it was.
            TransferChannel.reapplyCookieSetting();

            AstStatus status = connection.checkPermissions();

            if ( status != AstStatus.OK ) {
                LogHelper.LOG.tag( callbackLogTag ).append( 10224 ).append( status ).append( 10225 )
                        .log();
                return status;
            }


            status = connection.checkHostDevice();

            if ( status != AstStatus.OK ) {
                LogHelper.LOG.tag( callbackLogTag ).append( 10226 ).append( status ).append( 10227 )
                        .log();
                return status;
            }


            // The native int result is mapped to an AstStatus; only OK goes on to the hardware
            // setup.
            status = AstStatus.find( nativeSdk.init( tag, data, name ) );

            if ( status != AstStatus.OK ) {
                LogHelper.LOG.tag( callbackLogTag ).append( 10228 ).append( status ).append( 10229 )
                        .log();
                return status;
            }

            state = SdkState.INITIALZED;

            try {

                // The state is set to INITIALZED before the hardware link is built. When
                // BtDevice setup fails below, init returns INVALID_PARAMETER and resets the state
                // to UNINITIALIZED so getAstChannel and registerUpdate do not treat the SDK as ready.
                if ( connection.getCertificatePolicy() != AstSdkCore.CertificatePolicy.SOFTWARE ) {
                    // Prepare connection with the native SDK.
                    hwLink = new BtDevice( connection );
                    // The SdkBridge object is discarded; the static class table it fills is what
                    // setBtDevice receives.
                    new SdkBridge( hwLink );
                    nativeSdk.setBtDevice( SdkBridge.getClassTable() );
                }

            } catch ( SdkException e ) {

                sdkListener.onReport( deviceType, e.code );

                LogHelper.LOG.tag( callbackLogTag ).append( 10230 ).log();

                state = SdkState.UNINITIALIZED;

                return AstStatus.INVALID_PARAMETER;
            }

            // Completes a registerUpdate that ran before init, when the native side was not ready.
            if ( updateHandler != null ) {
                LogHelper.LOG.tag( callbackLogTag ).append( 10231 ).log();
                nativeSdk.registerUpdate( UpdateCallbacks.getHandlerClasses(),
                                          DeviceUpdateApi.createViewIntent() );
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10232 ).append( status ).append( 10233 ).log();

            return status;
        }
    }

    @Override
    public WebView openWebView( Activity activity, String url ) {
        LogHelper.LOG.tag( callbackLogTag ).append( 10254 ).appendValue( url ).append( 10255 ).log();
        // Opens the view with no web-view listener.
        return ( openWebView( activity, url, null ) );
    }

    @Override
    public WebView openWebView( Activity activity, String url, AstWebViewListener astWebViewListener ) {
        LogHelper.LOG.tag( callbackLogTag ).append( 10256 ).appendValue( url ).append( 10257 ).log();
        // Thrown before any config lookup, so a null activity never reaches createWebView.
        if ( activity == null ) {
            throw new NullPointerException( "Activity parameter must not be null." );
        }

        @SuppressWarnings("unchecked")
        final List<String> whiteList = (List<String>) sdkListener
                .getAppConfigParameter( AstConfigParameter.WHITELIST );


        // Used when the app config gives no error page.
        final String defaultErrorPage = "Error - The requested page could not be opened";

        final String webViewErrorPage = (String) sdkListener
                .getAppConfigParameter( AstConfigParameter.WEB_VIEW_ERROR_PAGE );

        final String usedErrorPage = webViewErrorPage == null ? defaultErrorPage : webViewErrorPage;

        WebView webView = null;
        try {
            webView = createWebView( activity, url, whiteList, usedErrorPage, astWebViewListener );
        } catch ( final SdkException sdkException ) {
            LogHelper.LOG.tag( logTag ).append( SdkError.WEBVIEW_INITIALIZE_FAILED )
                    .append( 10258 ).append( sdkException ).log();
            // The specific cause is only logged. The listener sees WEBVIEW_INITIALIZE_FAILED, and
            // the caller gets null.
            reportError( SdkError.WEBVIEW_INITIALIZE_FAILED.code );

        }
        return webView;
    }

    @Override
    public AstKeystorage registerKeystorage( AstKeystorageListener astKeystorageListener ) {
        synchronized ( lock ) {
            // Same pattern as doRegisterOfflineFunctions: the callback object is built for its
            // side effect and discarded, and the static class table is registered with native
            // code.
            LogHelper.LOG.tag( callbackLogTag ).append( 10310 ).log();
            // initialise callbacks
            new KeystorageCallbacks( astKeystorageListener );

            // register
            nativeSdk.registerKeystorage( KeystorageCallbacks.getCallbackClasses() );
            LogHelper.LOG.tag( callbackLogTag ).append( 10311 ).log();
            return new GuardedKeystorage( this,
                                              astKeystorageListener, sdkListener );
        }
    }

    @Override
    public AstUpdate registerUpdate( AstUpdateListener listener ) {

        synchronized ( lock ) {
            
            LogHelper.LOG.tag( callbackLogTag ).append( 10284 ).log();
            // The handler is always kept. Native registration happens now only if the SDK is
            // initialized; otherwise init does it after it succeeds. A DeviceUpdateApi is returned
            // in both cases.
            updateHandler = new UpdateCallbacks( listener );
            if ( state.is( SdkState.INITIALZED ) ) {
                nativeSdk.registerUpdate( UpdateCallbacks.getHandlerClasses(),
                                          DeviceUpdateApi.createViewIntent() );
            } else {
                LogHelper.LOG.tag( callbackLogTag ).append( 10285 ).log();
            }
            LogHelper.LOG.tag( callbackLogTag ).append( 10286 ).log();
            return new DeviceUpdateApi( this, listener, sdkListener );
        }
    }

    @Override
    public AstStatus resume() {
        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10305 ).log();
            // The native int result is mapped to an AstStatus and returned.
            final AstStatus status = AstStatus.find( nativeSdk.resume() );
            LogHelper.LOG.tag( callbackLogTag ).append( 10306 ).append( status ).append( 10307 ).log();
            return status;
        }
    }

    @Override
    public void suspend() {
        synchronized ( lock ) {
            LogHelper.LOG.tag( callbackLogTag ).append( 10303 ).log();
            // Runs under lock like the other native calls; nothing changes on the Java side.
            nativeSdk.suspend();
            LogHelper.LOG.tag( callbackLogTag ).append( 10304 ).log();
        }
    }


    // Verifies the signature of the bundled native library in the background.
    public final class NativeLibVerifyThread extends Thread {

        /**
         * The outer instance, used to reach its private reportError from run.
         */
        private AstSdkImpl sdk;


        public NativeLibVerifyThread() {
            this.sdk = AstSdkImpl.this;
        }

        @Override
        public final void run() {
            try {

                // The key factory uses a new BouncyCastleProvider instance, and the RSA public key
                // is decoded from X.509-encoded bytes held in CryptoUtils.
                final KeyFactory keyFactory = KeyFactory.getInstance( "RSA",
                        new BouncyCastleProvider() );

                final X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(
                        CryptoUtils.PUBLIC_KEY );

                final PublicKey pubKey = keyFactory.generatePublic( pubKeySpec );

                // Any ABI string containing "x86", x86_64 included, checks the x86 library; every
                // other ABI, such as "arm64-v8a", checks the armeabi path.
                if ( Build.CPU_ABI.contains( "x86" ) ) {
                    CryptoUtils.verifySignature( "lib/x86/libnb.so", pubKey );
                } else {
                    CryptoUtils.verifySignature( "lib/armeabi/libnb.so", pubKey );
                }

            } catch ( Throwable e ) {

                // Anything thrown by key setup or by verifySignature is logged and sent through
                // the native alert path as a signature-verification error for VIRTUALDEVICE.
                LogHelper.LOG.tag( logTag ).append( 10215 ).append( e ).log();

                sdk.reportError( deviceType, SdkError.ERROR_NATIVE_LIBRARY_SIGNATURE_VERIFICATION.getCode() );
            }
        }
    }

}
