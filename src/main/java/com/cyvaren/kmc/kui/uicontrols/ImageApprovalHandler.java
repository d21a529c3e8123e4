package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kui.uicontrols.data.CaptureMessage;

/**
 * This class handles approving an image after it has been 
 * <br/>taken
 */
final class ImageApprovalHandler extends Handler {

    /** The handler. */
    private final Handler handler;

    /**
     * Instantiates a new image approval handler.
     * 
     * @param displayHandler the display handler
     */
    public ImageApprovalHandler(Handler displayHandler) {
        this.handler = displayHandler;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        // APPROVE carries a Bitmap in obj. QUIT stops the looper of the thread running this
        // handler, so it should run on its own looper thread.
        if (message.what == CaptureMessage.APPROVE.getValue()) {
            Log.d("IApprovalHandler", "Got decode message");//$NON-NLS-1$ //$NON-NLS-2$
            decode((Bitmap) message.obj);
        } else if (message.what == CaptureMessage.QUIT.getValue()) {
            Looper.myLooper().quit();
        }
    }


    /**
     * <br/>Wraps the bitmap in an image and sends the approval result to the handler.
     *
     * @param bmp the captured bitmap
     */
    private void decode(Bitmap bmp) {
    	
        // The result goes to the display handler with the Image as obj.
        Image img = new Image(bmp);
        // approve always returns true, so every image is reported as approved.
        Boolean approved = approve(img);

        int msg;
        if (approved) {
            msg = CaptureMessage.IMAGE_APPROVED.getValue();
        }
        else {
            msg = CaptureMessage.IMAGE_REJECTED.getValue();
        }

        Message message = Message.obtain(handler, msg, img);
        message.sendToTarget();
    }

    /**
     * <br/>Approve an image
     *
     * @param img the image
     */
    private boolean approve(Image img) {
    	return true;
    }

}
