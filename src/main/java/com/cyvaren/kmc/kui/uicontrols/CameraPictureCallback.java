package com.cyvaren.kmc.kui.uicontrols;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * The Class CameraPictureCallback.
 * 
 */
final class CameraPictureCallback implements Camera.PictureCallback
{
	/** The picture handler. */
	public Handler pictureHandler;
	
	/** The picture message. */
	public int pictureMessage;
	
	/**
	 * Set up picture callback
	 * 
	 * @param pictureHandler
	 *            The handler to notify.
	 * @param pictureMessage
	 *            The what code for the message to send
	 */
	void setHandler(Handler pictureHandler, int pictureMessage)
	{
		// Arms one delivery; it must be called again before each picture.
		this.pictureHandler = pictureHandler;
		this.pictureMessage = pictureMessage;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.hardware.Camera.PictureCallback#onPictureTaken(byte[],
	 * android.hardware.Camera)
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera cam)
	{
		// The JPEG bytes are sent as the message obj. The handler is then cleared, so later
		// pictures are dropped until it is set again.
		if (pictureHandler != null)
		{
			Message message = pictureHandler.obtainMessage(pictureMessage, data);
			message.sendToTarget();
			pictureHandler = null;
		}
	}
}
