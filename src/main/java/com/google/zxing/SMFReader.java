package com.google.zxing;

import java.util.Hashtable;

public interface SMFReader {
	 /**
	  * Failures are reported only through the three reader exceptions. FormatReader passes null
	  * hints.
	  */
	 public SMFResult decode(SMFBinaryBitmap image) 
			 	throws SMFNotFoundException, SMFChecksumException, SMFFormatException;

	  public SMFResult decode(SMFBinaryBitmap image, Hashtable hints)
		  		throws SMFNotFoundException, SMFChecksumException, SMFFormatException;

	/**
	   * Resets any internal state the reader may have kept, for decoding multiple
	   * images.
	   */
	  public void reset();
}
