/*
 * Bridges a host script runtime to native code and to device-side helpers. The constructor loads a
 * native library, and initPlugins hands the runtime pointers to initNative. The storage methods
 * share one SecureStorageSDK field, so init__N must succeed before getBytes__N or putBytes__N do
 * anything. The activation and registration methods forward to DSAPPClient, return brace-wrapped
 * text whose values are escaped by json_escape, and report success through status[0].
 * showScanner__N launches the scanner activity, and onActivityResult routes its outcome to one of
 * three native callbacks.
 */
package com.cyvevex.digipass.sdk.smartfaceplugin;

import android.app.Activity;
import android.content.Intent;

import com.garvavex.sprat.SpPluginInterface;
import com.garvavex.sprat.SpratAndroidActivity;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKConstants;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;
import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDK;
import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dsapp.client.DSAPPClient;
import com.cyvevex.dsapp.client.responses.DecryptActivationDataResponse;
import com.cyvevex.dsapp.client.responses.InitializeRegistrationDataResponse;

public class PluginImp implements SpPluginInterface
{
    /**
     * Request code passed to startActivityForResult in showScanner__N; onActivityResult acts only
     * on results carrying this code.
     */
    private static final int REQUESTCODE_FOR_QRCODE = 5793;
    private Activity activity;

    public PluginImp(Activity activity)
    {
        this.activity = activity;
        // The library must be loaded before initNative or any native callback is invoked;
        // System.loadLibrary throws UnsatisfiedLinkError if it cannot be found.
        System.loadLibrary("vasco-plugin");
    }

    @Override
    public void initPlugins(long jsContext, long envMap)
    {
        this.initNative(jsContext, envMap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code fall through with no action.
        switch (requestCode)
        {
            case REQUESTCODE_FOR_QRCODE:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        String result = data
                                .getStringExtra(QRCodeScannerSDKConstants.OUTPUT_RESULT);
                        // The code type defaults to 0 when the extra is missing, so native code
                        // then receives neither QR_CODE nor CRONTO_CODE.
                        int codeType = data.getIntExtra(
                                QRCodeScannerSDKConstants.OUTPUT_CODE_TYPE,
                                0);
                        qrCodeScannerDidScanResult(result, codeType);
                        break;
                    case Activity.RESULT_CANCELED:
                        this.qrCodeScannerDidCancel();
                        break;
                    // The scanner activity reports failures with its own result code RESULT_ERROR
                    // (2), together with a serialized QRCodeScannerSDKException that carries the
                    // error code.
                    case QRCodeScannerSDKConstants.RESULT_ERROR:
                        QRCodeScannerSDKException exception = (QRCodeScannerSDKException) data
                                .getSerializableExtra(QRCodeScannerSDKConstants.OUTPUT_EXCEPTION);
                        qrCodeScannerThrewException(exception.getErrorCode());
                        break;
                    // Any other result code is dropped without notifying native code.
                    default:
                        break;
                }
                break;

        }
    }

    /**
     * Null until init__N succeeds; while it is null, getBytes__N returns null and putBytes__N
     * returns false.
     */
    private SecureStorageSDK  secureStorage;

    public void init__N(String password) {
        // A SecureStorageSDKException is swallowed and leaves secureStorage as it was, so a failed
        // init after a successful one keeps the earlier instance.
        try {
            secureStorage = SecureStorageSDK.init("vascodb", password, 8, activity);
        } catch (SecureStorageSDKException e) {
        }
    }

    public byte[] getBytes__N(String key) {
        if (secureStorage == null) return null;
        byte[] bytes = null;
        try {

            // Dots are removed from the key, so "a.b" and "ab" name the same entry; putBytes__N
            // applies the same rewrite, so reads and writes match.
            key = key.replace(".", "");
            bytes = secureStorage.getBytes(key);

        } catch (SecureStorageSDKException e) {
        }
        return bytes;
    }

    /**
     * Sets status[0] to true and returns a fixed message when DSAPPClient accepts the checksum; if
     * it throws, status[0] is false and the exception message is returned. status needs at least
     * one element.
     */
    public String validateSharedDataChecksum__N(String xccd, boolean[] status) {
        String ret="";
        try {
            DSAPPClient.validateSharedDataChecksum(xccd);
            ret = "{ 'message':'Activation Password validated.' }";
            status[0] = true;
        } catch (Exception e) {
            ret = "{ 'message':'" + json_escape(e.getMessage()) + "' }";
            status[0] = false;
        }
        return ret;
    }

    /**
     * Forwards all eight activation strings to DSAPPClient.decryptActivationData. On success it
     * returns fad, erc, encryptedServerNonce and clientInitialVector as single-quoted values in
     * braces. Any exception yields a message string instead, with status[0] = false.
     */
    public String decryptActivationData__N( String chsKey,
                                            String clientPrivateKey,
                                            String encryptedServerPublicKey,
                                            String encryptedNonces,
                                            String xfad,
                                            String xerc,
                                            String clientNonce,
                                            String serverInitialVector,
                                            boolean[] status)
    {
        String ret="";

        try {
            DecryptActivationDataResponse res = DSAPPClient.decryptActivationData( chsKey,
                    clientPrivateKey,
                    encryptedServerPublicKey,
                    encryptedNonces,
                    xfad,
                    xerc,
                    clientNonce,
                    serverInitialVector );
            ret = "{ ";
            ret += "fad:'" + json_escape(res.getFad()) + "',";
            ret += "erc:'" + json_escape(res.getErc()) + "',";
            ret += "encryptedServerNonce:'" + json_escape(res.getEncryptedServerNonce()) + "',";
            ret += "clientInitialVector:'" + json_escape(res.getClientInitialVector()) + "'";
            ret += "}";
            status[0] = true;

        }  catch (Exception e) {
            ret = "{ 'message':'" + json_escape(e.getMessage()) + "' }";
            status[0] = false;
        }

        return ret;
    }

    public String initializeRegistrationDataV2__N( String xccd, boolean[] status)
    {
        String ret="";
        // status[0] starts false and becomes true only after all five response fields have been
        // appended.
        status[0] = false;

        try {
            InitializeRegistrationDataResponse res = DSAPPClient.initializeRegistrationData(xccd);
            {
                ret = "{ ";
                ret += "chsKey:'" + json_escape(res.getChsKey()) + "',";
                ret += "encryptedClientPublicKeyAndNonce :'" + json_escape(res.getEncryptedClientPublicKeyAndNonce()) + "',";
                ret += "clientPrivateKey :'" + json_escape(res.getClientPrivateKey()) + "',";
                ret += "clientInitialVector:'" + json_escape(res.getClientInitialVector()) + "',";
                ret += "clientNonce:'" + json_escape(res.getClientNonce()) + "'";
                ret += " }";
                status[0] = true;
            }
        } catch (Exception e) {
            ret = "{ 'message':'" + json_escape(e.getMessage()) + "' }";
            status[0] = false;
        }
        return ret;
    }

    /**
     * Stores the bytes under the dot-stripped key, then writes the storage using the given
     * password. Returns true only if both steps finish, and false if init__N never succeeded or
     * either step throws.
     */
    public boolean putBytes__N(String password, String key, byte[] bytes) {
        if (secureStorage == null) return false;
        boolean ret = false;
        try {

            key = key.replace(".", "");
            secureStorage.putBytes(key, bytes);
            secureStorage.write(password, 8, activity);
            ret = true;

        } catch (SecureStorageSDKException e) {
        }
        return ret;
    }

    /**
     * A null input becomes "". Backslashes, single quotes and double quotes are escaped.
     */
    private static String json_escape(String text)
    {
        if (text == null) return "";
        // Backslashes are escaped first so that the backslashes added for quotes are not doubled
        // again; for example it's becomes it\'s and a\b becomes a\\b.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    public void showScanner__N(boolean vibrationEnabled, int type) {
        // The scanner is launched from the SpratAndroidActivity instance, not from the activity
        // field.
        SpratAndroidActivity parent = SpratAndroidActivity.getInstance();
        Intent intent = new Intent(parent, QRCodeScannerSDKActivity.class);

        if (!vibrationEnabled)
            intent.putExtra(QRCodeScannerSDKConstants.EXTRA_VIBRATE, false);
        else
            intent.putExtra(QRCodeScannerSDKConstants.EXTRA_VIBRATE, true);

        // Any type other than 1 or 2 is sent as 3. The activity treats the code type as a bit
        // mask, so 3 enables both CRONTO_CODE (2) and QR_CODE (1) decoding.
        if (type == 1)
            intent.putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE,
                    QRCodeScannerSDKConstants.QR_CODE);
        else if (type == 2)
            intent.putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE,
                    QRCodeScannerSDKConstants.CRONTO_CODE);
        else
            intent.putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE,
                    3);

        parent.startActivityForResult(intent, REQUESTCODE_FOR_QRCODE);
    }

    public native void initNative(long jsContext,
            long envMap);

    /**
     * Called from onActivityResult with the decoded text and its code type.
     */
    public native void qrCodeScannerDidScanResult(String value,
            int codeType);
    public native void qrCodeScannerDidCancel();
    public native void qrCodeScannerThrewException(int errorCode);
}
