/*
 * Reads app configuration values from the listener and checks them against a per-parameter spec
 * before handing them out. getParameter and getParameterList fetch the raw value and consult
 * getParameterSpec only when it is null or of the wrong type. They then turn the spec's SdkError
 * into an SdkException carrying that error's code. Nothing is cached: each call asks the listener
 * again and builds a fresh spec.
 */
package unnamed;

import com.selrira.midapp.ast.api.AstSdkListener;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.List;

public final class AppConfigReader {
    private final AstSdkListener listener;
    /**
     * Every SdkException raised here names this same component.
     */
    private static final SdkComponent defaultTarget;
    static {
        defaultTarget = SdkComponent.ROUTER;
    }

    public AppConfigReader(AstSdkListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a parameter to its null error, its type error and whether a missing value is an error.
     * Keys without a mapping throw an unchecked RuntimeException, not SdkException, so a caller
     * catching only SdkException will not handle it.
     */
    private static ParameterSpec getParameterSpec(AstConfigParameter parameter) {
        switch(parameter) {
            case ALLOWED_HOST_DEVICES:
                return new ParameterSpec(SdkError.PARAM_ALLOWED_HOST_DEVICES_IS_NULL, SdkError.PARAM_ALLOWED_HOST_DEVICES_TYPE, true);
            case BROWSER_ERROR_CODES:
                throw new RuntimeException("ConfigParameter not supported");
            case CERTIFICATE_POLICY:
                return new ParameterSpec(SdkError.PARAM_CERTIFICATE_POLICY_IS_NULL, SdkError.PARAM_CERTIFICATE_POLICY_TYPE, true);
            case CONFIG_BUNDLE:
                // Optional: a missing bundle is allowed, so no null error is needed.
                return new ParameterSpec(null, SdkError.PARAM_CONFIG_BUNDLE_TYPE, false);
            case CONNECTION_RETRY_COUNTER:
                return new ParameterSpec(SdkError.PARAM_CONNECTION_RETRY_COUNTER_IS_NULL, SdkError.PARAM_CONNECTION_RETRY_COUNTER_TYPE, true);
            case CONNECTION_RETRY_INTERVAL:
                return new ParameterSpec(SdkError.PARAM_CONNECTION_RETRY_INTERVAL_IS_NULL, SdkError.PARAM_CONNECTION_RETRY_INTERVAL_TYPE, true);
            case LANGUAGE:
                throw new RuntimeException("ConfigParameter not supported");
            case SERVER_BUSY_TIMEOUT:
                return new ParameterSpec(SdkError.PARAM_SERVER_BUSY_TIMEOUT_IS_NULL, SdkError.PARAM_SERVER_BUSY_TIMEOUT_TYPE, true);
            case USE_DEVICE_NAME_HARDWARE:
                return new ParameterSpec(SdkError.PARAM_USE_DEVICE_NAME_HARDWARE_IS_NULL, SdkError.PARAM_USE_DEVICE_NAME_HARDWARE_TYPE, true);
            case USE_DEVICE_NAME_SOFTWARE:
                return new ParameterSpec(SdkError.PARAM_USE_DEVICE_NAME_SOFTWARE_IS_NULL, SdkError.PARAM_USE_DEVICE_NAME_SOFTWARE_TYPE, true);
            case WEB_VIEW_BASIC_AUTH:
                throw new RuntimeException("ConfigParameter not supported");
            case WEB_VIEW_ERROR_PAGE:
                return new ParameterSpec(null, SdkError.PARAM_WEBVIEW_ERROR_PAGE_TYPE, false);
            case WHITELIST:
                return new ParameterSpec(SdkError.PARAM_WHITELIST_IS_NULL, SdkError.PARAM_INVALID_WHITELIST_TYPE, true);
            case USER_CREDENTIALS_PATH:
                throw new RuntimeException("ConfigParameter not supported");
            case ALLOW_OFFLINE_PIN_VERIFICATION:
                return new ParameterSpec(SdkError.PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_NULL, SdkError.PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_TYPE, true);
            case BLUETOOTH_DISABLE_TIMEOUT:
                return new ParameterSpec(SdkError.PARAM_BLUETOOTH_DISABLE_TIMEOUT_NULL, SdkError.PARAM_BLUETOOTH_DISABLE_TIMEOUT_TYPE, true);
            default:
                throw new RuntimeException("ConfigParameter not supported");
        }
    }

    /**
     * Returns the value cast to type, or null when it is absent and the spec marks it optional.
     * The spec is looked up only when the value is null or mistyped. So a correctly typed value of
     * an unsupported key such as LANGUAGE comes back without error, while a null or mistyped one
     * throws RuntimeException. Example: CONNECTION_RETRY_COUNTER held as a String when Integer is
     * asked gives an SdkException with the code of PARAM_CONNECTION_RETRY_COUNTER_TYPE.
     */
    public final <T> T getParameter(Class<T> type, AstConfigParameter key) throws SdkException {
        Object parameter = this.listener.getAppConfigParameter(key);
        if (parameter == null && getParameterSpec(key).required) {
            throw new SdkException(defaultTarget, getParameterSpec(key).nullError.getCode());
        } else if (parameter != null && !type.isInstance(parameter)) {
            throw new SdkException(defaultTarget, getParameterSpec(key).typeError.getCode());
        } else {
            return type.cast(parameter);
        }
    }

    /**
     * Like getParameter but for list values; only the List type itself is checked, not its
     * elements, so a non-String element shows up only where it is later read. An optional null
     * value comes back as null.
     */
    public final List<String> getParameterList(AstConfigParameter key) throws SdkException {
        Object parameter = this.listener.getAppConfigParameter(key);
        if (parameter == null && getParameterSpec(key).required) {
            throw new SdkException(defaultTarget, getParameterSpec(key).nullError.getCode());
        } else {
            try {
                // A value that is not a List throws ClassCastException here, which is turned into
                // the spec's type error.
                return (List)parameter;
            } catch (ClassCastException e) {
                throw new SdkException(defaultTarget, getParameterSpec(key).typeError.getCode());
            }
        }
    }

    /**
     * nullError is read only when required is true, so optional specs may leave it null.
     */
    static final class ParameterSpec {
        SdkError nullError;
        SdkError typeError;
        boolean required;

        public ParameterSpec(SdkError nullError, SdkError typeError, boolean required) {
            this.nullError = nullError;
            this.typeError = typeError;
            this.required = required;
        }
    }
}
