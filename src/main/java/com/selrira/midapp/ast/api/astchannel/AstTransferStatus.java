/*
 * Outcomes reported by AstChannel.closeConnection and AstResponse.getStatus.
 */
package com.selrira.midapp.ast.api.astchannel;

public enum AstTransferStatus {
    OK,
    WRONG_THREAD,
    CONN_CLOSED,
    INVALID_PARAMETER,
    INTERNAL_ERROR,
    SSL_ERROR,
    CONN_TIMEOUT,
    CONN_FAILED,
    CONN_ABORTED,
    HTTP_STATUS
}
