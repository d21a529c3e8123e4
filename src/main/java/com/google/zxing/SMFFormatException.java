/*
 * Shares one format failure instance through getFormatInstance, because the private constructor
 * blocks any other instance.
 */
package com.google.zxing;

public final class SMFFormatException extends SMFReaderException {

	  private static final SMFFormatException instance = new SMFFormatException();

	  private SMFFormatException() {
	    // do nothing
	  }

	  public static SMFFormatException getFormatInstance() {
	    return instance;
	  }
	}
