package com.selrira.midapp.ast.api.enums;

/**
 * The app configuration values the SDK asks the listener for. The ids the core sends are not
 * known here; these are numbered in order.
 */
public enum AstConfigParameter {

    USE_DEVICE_NAME_SOFTWARE(0),
    USE_DEVICE_NAME_HARDWARE(1),
    WHITELIST(2),
    CONNECTION_RETRY_COUNTER(3),
    CONNECTION_RETRY_INTERVAL(4),
    SERVER_BUSY_TIMEOUT(5),
    CONFIG_BUNDLE(6),
    CERTIFICATE_POLICY(7),
    WEB_VIEW_ERROR_PAGE(8),
    ALLOWED_HOST_DEVICES(9),
    ALLOW_OFFLINE_PIN_VERIFICATION(10),
    USER_CREDENTIALS_PATH(11),
    LANGUAGE(12),
    BROWSER_ERROR_CODES(13),
    WEB_VIEW_BASIC_AUTH(14),
    BLUETOOTH_DISABLE_TIMEOUT(15);

    private AstConfigParameter(int id) {
        this.id = id;
    }

    int id;

    public static AstConfigParameter findById(int id) {
        for (AstConfigParameter parameter : AstConfigParameter.values()) {
            if (parameter.id == id) {
                return parameter;
            }
        }
        return null;
    }
}
