package com.selrira.midapp.ast.api.astchannel;

/**
 * An HTTPS channel through the SDK, bound to the thread that got it.
 */
public interface AstChannel {

    AstResponse transfer(AstRequest request);

    void cancelTransfer();

    AstTransferStatus closeConnection();
}
