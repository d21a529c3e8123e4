package com.cyvaren.kmc.kui.uicontrols;

import com.cyvaren.kmc.ken.engines.data.Image;

/** An image captured by an ImageCaptureView. */
public class ImageCapturedEvent {
	private final Image _image;

	ImageCapturedEvent(Image image) {
		_image = image;
	}

	public Image getImage() {
		return _image;
	}
}
