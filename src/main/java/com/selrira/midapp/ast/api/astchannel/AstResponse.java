/*
 * Exposes a transfer's HTTP code, status, body bytes and headers, as a list and as a name-to-value
 * map.
 */
package com.selrira.midapp.ast.api.astchannel;

import java.util.List;
import java.util.Map;

/**
 * The outcome of an AstChannel transfer.
 */
public interface AstResponse {

    int getHttpCode();

    int getInternalError();

    byte[] getReceivedData();

    List<String> getReceivedHeader();

    Map<String, String> getReceivedHeaderMap();

    AstTransferStatus getStatus();
}
