package com.google.zxing.client.result;

import zxingcore.com.google.zxing.client.result.ParsedResultType;

/**
 * What a decoded text holds (a URL, a product number, plain text...): the zxing core's parsed
 * result.
 */
public final class ParsedResult {
  private final zxingcore.com.google.zxing.client.result.ParsedResult parsed;

  ParsedResult(zxingcore.com.google.zxing.client.result.ParsedResult parsed) {
    this.parsed = parsed;
  }

  /** Its name (TEXT, URI, PRODUCT, ISBN...) is the type SpCodeReader reports. */
  public ParsedResultType getType() {
    return parsed.getType();
  }
}
