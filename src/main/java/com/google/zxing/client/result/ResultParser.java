package com.google.zxing.client.result;

import com.google.zxing.SMFResult;

/**
 * Tells what a decoded text holds, handing on to the zxing core's ResultParser.
 */
public final class ResultParser {
  private ResultParser() {
  }

  public static ParsedResult parseResult(SMFResult result) {
    return new ParsedResult(zxingcore.com.google.zxing.client.result.ResultParser.parseResult(result.getResult()));
  }
}
