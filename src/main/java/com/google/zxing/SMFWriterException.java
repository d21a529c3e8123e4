/*
 * Checked exception declared by the SMFWriter encode methods, created with or without a message.
 */
package com.google.zxing;

public final class SMFWriterException extends Exception {

	  public SMFWriterException() {
	    super();
	  }

	  public SMFWriterException(String message) {
	    super(message);
	  }
}
