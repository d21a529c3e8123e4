/*
 * Named SCSI and HID requests, each exposing its fixed integer through getRequestCode.
 */
package unnamed;

public enum ScsiRequest {
    SCSI_VR_REQUEST_IN(192),
    SCSI_VR_REQUEST_OUT(193),
    HID_SCSI_COMMAND_REQUEST_SENSE(3);
    private int requestCode;

    ScsiRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }
}
