/*
 * Checked exception carrying both an AstStatus and an SdkError so one throw can report both. No
 * message or cause is given to the superclass, so getMessage returns null.
 */
package unnamed;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkError;

public final class StatusException extends Exception {
    private final AstStatus status;
    private final SdkError error;

    public StatusException(AstStatus status, SdkError error) {
        this.status = status;
        this.error = error;
    }

    public final AstStatus getStatus() {
        return status;
    }

    public final SdkError getError() {
        return error;
    }
}
