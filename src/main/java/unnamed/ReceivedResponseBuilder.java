package unnamed;

import com.selrira.midapp.ast.api.astchannel.AstTransferStatus;

import java.util.Collections;
import java.util.List;

/**
 * Collects a transfer's outcome for ReceivedResponse; build may be called more than once. A
 * transfer that sets no status is OK, and one that sets no headers or content has none.
 */
final class ReceivedResponseBuilder {

    AstTransferStatus status = AstTransferStatus.OK;
    int httpCode;
    int internalError;
    List<String> headers = Collections.emptyList();
    byte[] data = new byte[0];

    ReceivedResponseBuilder status(AstTransferStatus status) {
        this.status = status;
        return this;
    }

    ReceivedResponseBuilder httpStatus(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    ReceivedResponseBuilder errorCode(int internalError) {
        this.internalError = internalError;
        return this;
    }

    ReceivedResponseBuilder content(byte[] data) {
        this.data = data;
        return this;
    }

    ReceivedResponseBuilder headers(List<String> headers) {
        this.headers = headers;
        return this;
    }

    ReceivedResponse build() {
        return new ReceivedResponse(this);
    }
}
