/*
 * Shares one not-found instance through getNotFoundInstance, because the private constructor
 * blocks any other instance.
 */
package com.google.zxing;

public final class SMFNotFoundException extends SMFReaderException {

	  private static final SMFNotFoundException instance = new SMFNotFoundException();

	  private SMFNotFoundException() {
	    // do nothing
	  }

	  public static SMFNotFoundException getNotFoundInstance() {
	    return instance;
	  }
}
