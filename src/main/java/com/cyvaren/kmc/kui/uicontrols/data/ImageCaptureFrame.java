package com.cyvaren.kmc.kui.uicontrols.data;

/**
 * The frame drawn centred over the preview: its size and border in pixels, the border colour and
 * the colour of the area outside it. All values start at 0, which draws nothing visible.
 */
public class ImageCaptureFrame {
	private int _frameBorderColor;
	private int _frameBorderWidth;
	private int _frameWidth;
	private int _frameHeight;
	private int _frameOuterColor;

	public int getFrameBorderColor() { return _frameBorderColor; }
	public void setFrameBorderColor(int value) { _frameBorderColor = value; }
	public int getFrameBorderWidth() { return _frameBorderWidth; }
	public void setFrameBorderWidth(int value) { _frameBorderWidth = value; }
	public int getFrameWidth() { return _frameWidth; }
	public void setFrameWidth(int value) { _frameWidth = value; }
	public int getFrameHeight() { return _frameHeight; }
	public void setFrameHeight(int value) { _frameHeight = value; }
	public int getFrameOuterColor() { return _frameOuterColor; }
	public void setFrameOuterColor(int value) { _frameOuterColor = value; }
}
