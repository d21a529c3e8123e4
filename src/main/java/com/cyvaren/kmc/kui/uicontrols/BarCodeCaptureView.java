package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** The bar code capture view. The capture screen only ever clears it. */
public class BarCodeCaptureView extends ViewGroup {

	public BarCodeCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
