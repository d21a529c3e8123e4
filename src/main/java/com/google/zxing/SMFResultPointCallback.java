/*
 * Receives a possible result point through a single callback method.
 */
package com.google.zxing;

public interface SMFResultPointCallback {
	  void foundPossibleResultPoint(SMFResultPoint point);
}
