/*
 * Lists the components that can be reported as the source of an SdkException, each with a fixed
 * numeric code. Codes are grouped by range: 0 to 26 for the general and native parts, the 100s and
 * 200s for iOS and PC counterparts, and 300 and the 400s for protocol and hardware-device parts.
 * The ranges have gaps, for example no 102 or 103.
 */
package unnamed;

public enum SdkComponent {
    APP(0),
    SSMS_CLIENT_COMMUNICATOR(1),
    CLIENT_LOGIC(2),
    SDK(3),
    VIRTUAL_DEVICE(4),
    HARDWARE_DEVICE(5),
    SSMS_NATIVE_CLIENT_COMMUNICATOR(6),
    HTTP_STATUS_CODE(7),
    NATIVE_NB1(8),
    NATIVE_NB2(9),
    NATIVE_NB3(10),
    NATIVE_NB4(11),
    NATIVE_NB5(12),

    ROUTER(13),
    NATIVE_HTTP_STATUS_CODE(14),
    APP_SDK_MODEL(15),
    CLIENT_MODEL(16),
    NATIVE_SSMS_MODEL(17),
    HTTP_SSMS_MODEL(18),
    SDK_API_MODEL(19),
    WEBVIEW_MODEL(20),
    BID_REQUESTER(21),
    NATIVE_NB11(22),
    KEY_STORAGE(23),
    OFFLINE_FUNCTIONS(24),
    ODEX_VERIFIER(25),
    JNI_INTERFACE(26),

    IOS_SSMS_CLIENT_COMMUNICATOR(100),
    IOS_CLIENT_LOGIC(101),
    IOS_VIRTUAL_DEVICE(104),
    IOS_DEVICE_COMMUICATOR(105),
    
    PC_SSMS_CLIENT_COMMUNICATOR(200),
    PC_CLIENT_LOGIC(201),
    PC_VIRUTAL_DEVICE(204),
    PC_DEVICE_COMMUNICATOR(205),
    
    MIMOSE_PROTOCOL(300),

    HARDWARE_DEVICE_GENERAL(400),
    HARDWARE_DEVICE_MIMOSE(401),
    HARDWARE_DEVICE_VENDOR_REQUESTS(402),
    HARDWARE_DEVICE_KOSEP(403),
    HARDWARE_DEVICE_DATASAFE(404),
    HARDWARE_DEVICE_CVCERTIFICATE(405);
    


    /**
     * Read through getCode rather than ordinal(): ordinals match codes only up to JNI_INTERFACE
     * (26), and IOS_SSMS_CLIENT_COMMUNICATOR has ordinal 27 but code 100.
     */
    private int code;

    SdkComponent(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }


}
