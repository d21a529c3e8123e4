package com.google.zxing;

import zxingcore.com.google.zxing.Result;

/**
 * A decoded code: the zxing core's result.
 */
public final class SMFResult {
  private final Result result;

  SMFResult(Result result) {
    this.result = result;
  }

  public String getText() {
    return result.getText();
  }

  /** The core's result, for the core's parsers. */
  public Result getResult() {
    return result;
  }
}
