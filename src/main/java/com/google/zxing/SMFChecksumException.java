/*
 * Shares one checksum failure instance through getChecksumInstance, because the private
 * constructor blocks any other instance.
 */
package com.google.zxing;

public final class SMFChecksumException extends SMFReaderException {

	  private static final SMFChecksumException instance = new SMFChecksumException();

	  private SMFChecksumException() {
	    // do nothing
	  }

	  public static SMFChecksumException getChecksumInstance() {
	    return instance;
	  }

}
