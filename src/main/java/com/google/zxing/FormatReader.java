/*
 * Decodes a binary bitmap by trying a list of readers in order and returning the first result. The
 * list is a field built by setHints or setType, then reused by decodeWithState and reset. Both
 * decode overloads call setHints first, so they replace any list chosen with setType.
 */
package com.google.zxing;

import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.oned.MultiFormatUPCEANReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class attempts to decode an image using a collection of readers,
 * returning the first successful result.
 */
public final class FormatReader implements SMFReader {
  private Vector readers;
  private Hashtable hints;

  @Override
  public SMFResult decode(SMFBinaryBitmap image) throws SMFNotFoundException {
    setHints(null);
    return decodeInternal(image);
  }


  @Override
  public SMFResult decode(SMFBinaryBitmap image, Hashtable hints) throws SMFNotFoundException {
    setHints(hints);
    return decodeInternal(image);
  }


  /**
   * Decode an image using the state set up by calling setHints() previously.
   */
  public SMFResult decodeWithState(SMFBinaryBitmap image) throws SMFNotFoundException {
    if (readers == null) {
      // pass a null argument here, because we don't have access
      // to any hints that were previously requested
      setHints(null);
    }
    return decodeInternal(image);
  }

  public void setHints(Hashtable hints) {
    this.hints = hints;

    // Without hints, or without a POSSIBLE_FORMATS entry, formats stays null.
    Vector formats = hints == null ?
                            null :
                            (Vector) hints.get(SMFDecodeHintType.POSSIBLE_FORMATS);
    
    this.readers = new Vector();
              
    if (formats != null && formats.contains(SMFBarcodeFormat.QR_CODE)) {
        this.readers.addElement(new QRCodeReader());
    }

    // Whether or not QR_CODE is among the formats, the list ends up holding exactly one
    // QRCodeReader.
    if (this.readers.isEmpty()) {
        this.readers.addElement(new QRCodeReader());
    }    
  }
  
  public void setType(int type) {
    if (this.readers == null) {
        this.readers = new Vector();
    }
    this.readers.removeAllElements();
    
    // Type 0 gives the two one-dimensional readers, 1 gives Data Matrix, and any other value, such
    // as 2 or -1, gives QR code.
    if(type == 0){
    	this.readers.addElement(new MultiFormatOneDReader(null));
    	this.readers.addElement(new MultiFormatUPCEANReader(null)); 	
    }else if(type == 1){
    	this.readers.addElement(new DataMatrixReader());	
    }else{
    	this.readers.addElement(new QRCodeReader());
    }
  }
  
  @Override
  public void reset() {
    // Needs readers built first by setHints, setType or a decode call, because a null list makes
    // size() throw NullPointerException.
    int size = readers.size();
    for (int i = 0; i < size; i++) {
        SMFReader reader = (SMFReader) readers.elementAt(i);
        reader.reset();
    }
  }


  private SMFResult decodeInternal(SMFBinaryBitmap image) throws SMFNotFoundException {
    int size = readers.size();
    for (int i = 0; i < size; i++) {
      SMFReader reader = (SMFReader) readers.elementAt(i);
      try {
        // Each reader gets null hints. A checksum, format or not-found failure moves on to the
        // next reader.
        return reader.decode(image, null);
      } catch (SMFReaderException re) {
        // continue
      }
    }

    throw SMFNotFoundException.getNotFoundInstance();
  }
}
