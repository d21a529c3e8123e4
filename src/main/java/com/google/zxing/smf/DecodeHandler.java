/*
 * Decodes camera preview frames held as planar YUV data and reports each outcome to the handler
 * given to the constructor. The constructor sets up one reader with hints that list the 1D, QR and
 * Data Matrix formats, and that reader is reused for every frame. handleMessage sends what 7 to
 * decode and what 8 to a stop that drops every later message. decode first tries the frame as it
 * is, then tries it again rotated 90 degrees. It posts what 3 with the result and a greyscale
 * bitmap, or what 4 if both tries fail, and resets the reader after each try.
 */
package com.google.zxing.smf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.zxing.FormatReader;
import com.google.zxing.SMFBarcodeFormat;
import com.google.zxing.SMFBinaryBitmap;
import com.google.zxing.SMFDecodeHintType;
import com.google.zxing.SMFReaderException;
import com.google.zxing.SMFResult;
import com.google.zxing.SMFResultPoint;
import com.google.zxing.SMFResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

final public class DecodeHandler {
    static final Vector<SMFBarcodeFormat> PRODUCT_FORMATS;
    static final Vector<SMFBarcodeFormat> ONE_D_FORMATS;
    static final Vector<SMFBarcodeFormat> QR_CODE_FORMATS;
    static final Vector<SMFBarcodeFormat> DATA_MATRIX_FORMATS;
    static {
        PRODUCT_FORMATS = new Vector<SMFBarcodeFormat>(5);
        PRODUCT_FORMATS.add(SMFBarcodeFormat.UPC_A);
        PRODUCT_FORMATS.add(SMFBarcodeFormat.UPC_E);
        PRODUCT_FORMATS.add(SMFBarcodeFormat.EAN_13);
        PRODUCT_FORMATS.add(SMFBarcodeFormat.EAN_8);
        PRODUCT_FORMATS.add(SMFBarcodeFormat.RSS_14);

        // Capacity is the 5 product formats plus the 4 other 1D formats added below, so 9.
        ONE_D_FORMATS = new Vector<SMFBarcodeFormat>(PRODUCT_FORMATS.size() + 4);
        ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
        ONE_D_FORMATS.add(SMFBarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(SMFBarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(SMFBarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(SMFBarcodeFormat.ITF);

        QR_CODE_FORMATS = new Vector<SMFBarcodeFormat>(1);
        QR_CODE_FORMATS.add(SMFBarcodeFormat.QR_CODE);

        DATA_MATRIX_FORMATS = new Vector<SMFBarcodeFormat>(1);
        DATA_MATRIX_FORMATS.add(SMFBarcodeFormat.DATA_MATRIX);
    }
    /**
     * Bundle key for the cropped greyscale bitmap attached to a successful result message.
     */
    public static final String BARCODE_BITMAP = "BARCODE_BITMAP";
    private static final String TAG = DecodeHandler.class.getSimpleName();

    private Handler handler;
    private final FormatReader multiFormatReader;

    /**
     * Set to false by a quit request; after that handleMessage ignores every message.
     */
    private boolean running = true;

    private Hashtable<SMFDecodeHintType, Object> hints = new Hashtable<>(3);

    public DecodeHandler(Handler handler, Context context) {
        Vector<SMFBarcodeFormat> decodeFormats = new Vector<>();

        // decodeFormats starts empty, so this branch always runs and the reader is always given
        // all three default format groups.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(context);

            decodeFormats.addAll(ONE_D_FORMATS);
            decodeFormats.addAll(QR_CODE_FORMATS);
            decodeFormats.addAll(DATA_MATRIX_FORMATS);
        }
        hints.put(SMFDecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        // The reader gets this callback through the hints; it only prints each candidate point to
        // standard output.
        hints.put(SMFDecodeHintType.NEED_RESULT_POINT_CALLBACK, new SMFResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(SMFResultPoint point) {
                System.out.println("foundPossibleResultPoint: " + point);
            }
        });

        this.handler = handler;      
        multiFormatReader = new FormatReader();
        // Hints are set once here; later decodes reuse this reader and these hints.
        multiFormatReader.setHints(hints);
    }

    public void setType(int type) {
        if (multiFormatReader != null) {
            multiFormatReader.setType(type);
        }
    }

    public void handleMessage(Message message) {
        if (running) {
            switch (message.what) {
                case 7: // decode request
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case 8: // quit request
                    running = false;
                    // myLooper returns the looper of the calling thread, so a quit request stops
                    // the loop of the thread that is dispatching these messages.
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

    /**
     * Rotates a width-by-height byte grid clockwise into a grid that is height wide and width
     * tall. The byte at (row, col) goes to col*height + (height-1-row). For example, with width 3
     * and height 2, index 0 goes to 1 and index 5 goes to 4.
     */
    private byte[] rotateByteArray90Degrees(byte[] data, int width, int height) {
            int size = width * height;

            // Perform the rotation 90 degree rotation field by field:
            byte[] rotatedData = new byte[size];
            for (int i = 0; i < size; i++) {
                int col = i % width;
                int row = i / width;
                int invertedCol = height - row;
                int invertedRow = col;
                int rotatedPos = (invertedRow * height + invertedCol) - 1;
                rotatedData[rotatedPos] = data[i];
            }
        return rotatedData;

    }
    /**
     * Expects a full-size Y plane followed by U and V planes of a quarter size each. For 640x480,
     * Y has 307200 bytes, U starts at 307200 and V starts at 384000, each 76800 long. data must
     * hold at least 1.5*width*height bytes.
     */
    private byte[] rotateYuvPlanarImage90(byte[]data, int width, int height){
        // Split the image data in its color planes:
        int yLength = width * height;
        int uBegin = yLength;
        int uLength = yLength / 4;

        byte[] yImage = new byte[width * height];
        for (int i = 0; i < width * height; i++) {
            yImage[i] = data[i];
        }
        int vBegin = yLength + uLength;

        byte[] uImage = new byte[width * height / 4];
        for (int i = 0; i < width * height / 4; i++) {
            uImage[i] = data[i + uBegin];
        }
        byte[] vImage = new byte[width * height / 4];
        for (int i = 0; i < width * height / 4; i++) {
            vImage[i] = data[i + vBegin];
        }

        // rotate the planes separately:
        yImage = rotateByteArray90Degrees(yImage, width, height);
        // Each chroma plane is half the width and half the height of the Y plane, so it is rotated
        // with halved dimensions.
        uImage = rotateByteArray90Degrees(uImage, width / 2, height / 2);
        vImage = rotateByteArray90Degrees(vImage, width / 2, height / 2);

        // Join the planes together:
        byte[] rotatedImage = new byte[data.length];
        int rotatedPos = 0;
        for (int i = 0; i < width * height; i++) {
            rotatedImage[rotatedPos] = yImage[i];
            rotatedPos++;
        }
        for (int i = 0; i < width * height / 4; i++) {
            rotatedImage[rotatedPos] = uImage[i];
            rotatedPos++;
        }
        for (int i = 0; i < width * height / 4; i++) {
            rotatedImage[rotatedPos] = vImage[i];
            rotatedPos++;
        }
        return rotatedImage;
    }

    
    public void decode(byte[] data, int width, int height) {
        SMFResult rawResult = null;
        // The luminance source is built by the shared CameraManager instance from the raw frame
        // and its unrotated size.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        SMFBinaryBitmap bitmap = new SMFBinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (SMFReaderException re) {
            // continue
        } finally {
            // Reset happens in finally, so it runs whether the decode returned a result or threw.
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            // 3: decode succeeded
            Message message = Message.obtain(handler, 3, rawResult);
            Bundle bundle = new Bundle();
            // The attached bitmap is rendered from the same source that produced the result.
            bundle.putParcelable(BARCODE_BITMAP, source.renderCroppedGreyscaleBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // Try again 90 degrees rotated.
            byte[] rotatedImage = rotateYuvPlanarImage90(data, width, height);
            // Width and height are swapped because the rotated frame is height pixels wide.
            source = CameraManager.get().buildLuminanceSourceRotated(rotatedImage, height, width);
            bitmap = new SMFBinaryBitmap(new HybridBinarizer(source));
            try
            {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            }
            catch (SMFReaderException re)
            {
                // continue
            }
            finally
            {
                multiFormatReader.reset();
            }
            if (rawResult != null) {
                Message message = Message.obtain(handler, 3, rawResult);
                Bundle bundle = new Bundle();
                bundle.putParcelable(BARCODE_BITMAP, source.renderCroppedGreyscaleBitmap());
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // 4: decode failed
                Message message = Message.obtain(handler, 4);
                message.sendToTarget();
            }
        }
    }
}
