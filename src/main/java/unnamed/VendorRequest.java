/*
 * Vendor request kinds, each bound to a fixed integer code that getRequestCode returns; the codes
 * are not contiguous.
 */
package unnamed;

public enum VendorRequest {
    VR_GET_SERIAL_NUMBER(0),
    VR_GET_PRODUCT_ID(44),
    VR_GET_CHALLENGE(91),
    VR_SET_PARAMETER(93),
    VR_GET_PARAMETER(94),
    VR_GET_PARAMETER_LENGTH(95),
    VR_CHECK_BATTERY(119);
    private int requestCode;

    VendorRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }
}
