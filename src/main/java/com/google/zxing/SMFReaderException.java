package com.google.zxing;

public abstract class SMFReaderException extends Exception {

	  SMFReaderException() {
	    // do nothing
	  }

	  // Prevent stack traces from being taken
	  @Override
	  public final Throwable fillInStackTrace() {
	    // Returning null skips capturing a trace, so the shared singleton instances are cheap to
	    // throw.
	    return null;
	  }

}
