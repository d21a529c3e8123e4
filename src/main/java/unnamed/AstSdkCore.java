/*
 * Wraps the listener's app configuration and reports problems back to it through onReport. The
 * constructor reads CONFIG_BUNDLE and points the shared ConfigStorage at it, failing construction
 * if the value is mistyped. checkPermissions and checkHostDevice return an AstStatus and send
 * error codes on a separate ReportThread, so the listener may get the report after the status is
 * returned. getCertificatePolicy decides which permission checks apply.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.ContextInitializer;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

public class AstSdkCore {
    private static final String tag;
    private static final AstDeviceType deviceType;
    private final String configBundle;
    private final AppConfigReader paramReader;
    private AstSdkListener listener;

    static {
        tag = LogHelper.tagFor(AstSdkCore.class);
        deviceType = AstDeviceType.VIRTUALDEVICE;
    }

    /**
     * A null bundle is accepted because CONFIG_BUNDLE is optional, and ConfigStorage then reads
     * from the asset root. Here the error is reported synchronously, before the
     * InvalidParameterException leaves the constructor.
     */
    public AstSdkCore(AstSdkListener listener) {
        this.paramReader = new AppConfigReader(listener);
        this.listener = listener;
        try {
            this.configBundle = this.paramReader.getParameter(String.class,
                    AstConfigParameter.CONFIG_BUNDLE);
            ConfigStorage configStorage = ConfigStorage.INSTANCE;
            ConfigStorage.getInstance().setBasePath(this.configBundle);
        } catch (SdkException e) {
            this.listener.onReport(deviceType, e.errorCode);
            throw new InvalidParameterException("Invalid AstConfigParameter.CONFIG_BUNDLE: "
                    + e.errorCode);
        }
    }

    /**
     * Checks permissions in a fixed order and stops at the first missing one, reporting its code
     * and returning INTERNAL_ERROR. The two Bluetooth permissions are checked only for the BOTH or
     * HARDWARE policy. A policy that cannot be read gives INVALID_PARAMETER before the storage
     * permission is checked.
     */
    public final AstStatus checkPermissions() {
        AstStatus result = AstStatus.OK;
        PackageManager pm = ContextInitializer.INSTANCE.getContext().getPackageManager();
        String packageName = ContextInitializer.INSTANCE.getContext().getPackageName();
        try {
            // Each call reads the policy again from the listener; -1 below is
            // PackageManager.PERMISSION_DENIED.
            if (this.getCertificatePolicy() == CertificatePolicy.BOTH
                    || this.getCertificatePolicy() == CertificatePolicy.HARDWARE) {
                if (pm.checkPermission("android.permission.BLUETOOTH", packageName) == -1) {
                    startReportThread(SdkError.ERROR_MISSING_BLUETOOTH_PERMISSION.getCode());
                    result = AstStatus.INTERNAL_ERROR;
                    return result;
                }
                if (pm.checkPermission("android.permission.BLUETOOTH_ADMIN", packageName) == -1) {
                    startReportThread(SdkError.ERROR_MISSING_BLUETOOTH_ADMIN_PERMISSION.getCode());
                    result = AstStatus.INTERNAL_ERROR;
                    return result;
                }
            }
        } catch (SdkException e) {
            startReportThread(e.errorCode);
            result = AstStatus.INVALID_PARAMETER;
            return result;
        }

        if (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName) == -1) {
            startReportThread(SdkError.ERROR_MISSING_WRITE_EXTERNAL_STORAGE_PERMISSION.getCode());
            result = AstStatus.INTERNAL_ERROR;
            return result;
        }

        return result;
    }

    /**
     * CERTIFICATE_POLICY is required, so a missing value throws before reaching equals. Only the
     * exact strings "software" and "hardware" select a single policy; any other string, including
     * other letter case, falls back to BOTH.
     */
    public final CertificatePolicy getCertificatePolicy() throws SdkException {
        CertificatePolicy certificatePolicy = CertificatePolicy.BOTH;
        String policyString = this.paramReader.getParameter(String.class, AstConfigParameter.CERTIFICATE_POLICY);
        if (policyString.equals("software")) {
            certificatePolicy = CertificatePolicy.SOFTWARE;
        } else if (policyString.equals("hardware")) {
            certificatePolicy = CertificatePolicy.HARDWARE;
        }

        return certificatePolicy;
    }

    public final String getConfigBundle() {
        return this.configBundle;
    }

    /**
     * Decides whether this device's screen is allowed by ALLOWED_HOST_DEVICES. The value is either
     * ".*" for any device, or a size class and a smallest-width bound separated by ';', such as
     * ">=normal;>=600". Platforms at or above HONEYCOMB_MR2 compare the width part with
     * smallestScreenWidthDp, older ones compare the size class with the screenLayout size bits. A
     * malformed value, a failed bound or an unreadable configuration gives INVALID_STATE; an
     * unreadable parameter gives INVALID_PARAMETER.
     */
    public final AstStatus checkHostDevice() {
        AstStatus status = AstStatus.OK;
        Configuration config = ContextInitializer.INSTANCE.getContext().getResources().getConfiguration();
        String allowedDevices;
        try {
            allowedDevices = this.paramReader.getParameter(String.class, AstConfigParameter.ALLOWED_HOST_DEVICES);
        } catch (SdkException e) {
            this.startReportThread(e.errorCode);
            status = AstStatus.INVALID_PARAMETER;
            return status;
        }

        int semicolonPos = allowedDevices.indexOf(';');
        Boolean greaterThan = false;


        LogHelper.LOG.tag(tag).message(10156).log();
        // matches needs the whole string to fit, so the width must be exactly three digits and no
        // spaces are allowed.
        if (!allowedDevices.matches("^(\\.\\*|[<>][=](small|normal|large|xlarge)[;][<>][=][0-9]{3})"))
        {
            LogHelper.LOG.tag(tag).message(10157).value(allowedDevices).log();
            this.listener.onInformationAvailable(AstContextType.SYSTEM, AstInformationKey.UNSUPPORTED_HOST_DEVICE, null);
            status = AstStatus.INVALID_STATE;
        } else if (allowedDevices.equals(".*")) {
            LogHelper.LOG.tag(tag).message(10158).log();
            status = AstStatus.OK;
        } else {
            // newer platforms compare the smallest width (after ';'), older ones the screen size class
            String deviceTypeSubstring;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // The substring keeps the ';', e.g. ";>=600"; the replaceAll below strips it along
                // with the operators.
                deviceTypeSubstring = allowedDevices.substring(semicolonPos);
                deviceTypeSubstring = deviceTypeSubstring.trim();
            } else {
                deviceTypeSubstring = allowedDevices.substring(0, semicolonPos);
                deviceTypeSubstring = deviceTypeSubstring.trim();
            }

            // Only ">=" and "<=" pass the regex, so a false greaterThan means "<=".
            greaterThan = deviceTypeSubstring.contains(">=");
            deviceTypeSubstring = deviceTypeSubstring.replaceAll("[><=;]", "");
            LogHelper.LOG.tag(tag).message(10159).value(deviceTypeSubstring).message(10160).value(Build.VERSION.SDK_INT).log();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int comparisonValue = Integer.valueOf(deviceTypeSubstring).intValue();

                try {
                    // Read through reflection; any failure, including a missing field, is reported
                    // and ends the check with INVALID_STATE.
                    Field field = config.getClass().getDeclaredField("smallestScreenWidthDp");
                    int smallestWidth = field.getInt(config);
                    LogHelper.LOG.tag(tag).message(10161).value(smallestWidth).log();
                    // Fails with ">=" only when smallestWidth < comparisonValue and with "<=" only
                    // when smallestWidth > comparisonValue, so equality always passes. Example:
                    // ">=600" on a width of 480 gives 480 < 600, so INVALID_STATE.
                    if ((smallestWidth > comparisonValue || greaterThan) && (smallestWidth < comparisonValue || !greaterThan)) {
                        status = AstStatus.INVALID_STATE;
                    } else {
                        LogHelper.LOG.tag(tag).message(10162).log();
                        status = AstStatus.OK;
                    }
                } catch (Exception e) {
                    this.startReportThread(SdkError.ERROR_ALLOWED_HOST_DEVICES_ACCESSING_DEVICE_CONFIG.getCode());
                    LogHelper.LOG.tag(tag).message(10163).log();
                    status = AstStatus.INVALID_STATE;
                    return status;
                }
            } else {
                // Ranks follow Configuration's SCREENLAYOUT_SIZE values, small 1 up to xlarge 4;
                // the regex ensures one of these names is present.
                int comparisonValue = 0;
                if (deviceTypeSubstring.equals("small")) {
                    comparisonValue = 1;
                } else if (deviceTypeSubstring.equals("normal")) {
                    comparisonValue = 2;
                } else if (deviceTypeSubstring.equals("large")) {
                    comparisonValue = 3;
                } else if (deviceTypeSubstring.equals("xlarge")) {
                    comparisonValue = 4;
                }

                // screenLayout & 0xf is the size class; an undefined size (0) fails any ">="
                // bound.
                LogHelper.LOG.tag(tag).message(10164).value(config.screenLayout & 0xf).log();
                // Same rule as the width check, e.g. "<=normal" on a large screen: 3 > 2 gives
                // INVALID_STATE.
                if (((config.screenLayout & 0xf) > comparisonValue || greaterThan) && ((config.screenLayout & 0xf) < comparisonValue || !greaterThan)) {
                    status = AstStatus.INVALID_STATE;
                } else {
                    LogHelper.LOG.tag(tag).message(10165).log();
                    status = AstStatus.OK;
                }
            }

            // Only a failed bound reaches this; the malformed-value branch tells the listener
            // itself.
            if (status == AstStatus.INVALID_STATE) {
                LogHelper.LOG.tag(tag).message(10166).log();
                this.listener.onInformationAvailable(AstContextType.SYSTEM, AstInformationKey.UNSUPPORTED_HOST_DEVICE, null);
            }
        }

        return status;
    }

    /**
     * Each call starts a new thread, so the caller does not wait for onReport and several reports
     * may arrive in any order.
     */
    private void startReportThread(int s) {
        AstSdkCore.ReportThread reportThread = new AstSdkCore.ReportThread(s, this.listener);
        reportThread.start();
    }

    /**
     * BLUETOOTH_DISABLE_TIMEOUT is required, so a missing value throws SdkException before
     * intValue is reached.
     */
    public final int getBluetoothDisableTimeout() throws SdkException {
        return this.paramReader.getParameter(Integer.class, AstConfigParameter.BLUETOOTH_DISABLE_TIMEOUT).intValue();
    }

    public enum CertificatePolicy {
        SOFTWARE,
        HARDWARE,
        BOTH;
    }

    final class ReportThread extends Thread {
        private int code;
        private AstSdkListener listener;

        public ReportThread(int code, AstSdkListener listener) {
            this.code = code;
            this.listener = listener;
        }

        @Override
        public final void run() {
            this.listener.onReport(AstSdkCore.deviceType, this.code);
        }
    }
}
