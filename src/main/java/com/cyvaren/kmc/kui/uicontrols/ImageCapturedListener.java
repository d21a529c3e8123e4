/*
 * Callback for each image an ImageCaptureView delivers.
 */
package com.cyvaren.kmc.kui.uicontrols;

public interface ImageCapturedListener {
	void onImageCaptured(ImageCapturedEvent event);
}
