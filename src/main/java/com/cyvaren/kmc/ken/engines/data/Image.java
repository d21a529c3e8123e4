package com.cyvaren.kmc.ken.engines.data;

import android.graphics.Bitmap;

import com.cyvaren.kmc.kut.utilities.error.KmcException;

/** A captured image, held as a bitmap. */
public class Image {
	private Bitmap _bitmap;

	public Image(Bitmap bitmap) {
		_bitmap = bitmap;
	}

	public Bitmap getImageBitmap() {
		return _bitmap;
	}

	/** Recycles the bitmap and drops it. */
	public void imageClearBitmap() {
		if (_bitmap != null) {
			_bitmap.recycle();
		}
		_bitmap = null;
	}

	/** An image made from a bitmap holds no file buffer, so there is nothing to clear. */
	public void imageClearFileBuffer() throws KmcException {
	}
}
