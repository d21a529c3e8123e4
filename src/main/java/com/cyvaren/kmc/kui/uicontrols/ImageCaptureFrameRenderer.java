/*
 * Draws a rectangular capture frame centred in a view: a stroked border around the frame, and four
 * filled rectangles covering the rest of the view. Callers set the view size and an
 * ImageCaptureFrame, and each change recomputes the geometry. At each draw, the frame's values are
 * compared with a private copy, so later edits made directly on the same frame object are applied.
 * Nothing is drawn until a non-null frame has been set.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyvaren.kmc.kui.uicontrols.data.ImageCaptureFrame;

import java.util.ArrayList;

class ImageCaptureFrameRenderer {
    private int _viewWidth;
    private int _viewHeight;

    private Paint _frameBorderPaint;
    private Paint _frameOuterPaint;

    private Rect _frameRect;
    private ArrayList<Rect> _frameOuterRects;
    private ImageCaptureFrame _frame;
    /**
     * Holds a snapshot of the last applied frame values. draw compares the live frame against it
     * to detect in-place edits, because _frame may be an object the caller keeps changing.
     */
    private ImageCaptureFrame _cachedFrame;

    public int getViewWidth() {
        return _viewWidth;
    }

    public void setViewWidth(int value) {
        _viewWidth = value;

        if (_frame != null) {
            recalculateFrameRects();
        }
    }

    public int getViewHeight() {
        return _viewHeight;
    }

    public void setViewHeight(int value) {
        _viewHeight = value;

        if (_frame != null) {
            recalculateFrameRects();
        }
    }

    public ImageCaptureFrameRenderer(int viewWidth, int viewHeight) {
        _viewWidth = viewWidth;
        _viewHeight = viewHeight;

        _frameBorderPaint = new Paint();
        _frameOuterPaint = new Paint();
        _frameOuterRects = new ArrayList<>();

        _frameBorderPaint.setStyle(Paint.Style.STROKE);
        _frameOuterPaint.setStyle(Paint.Style.FILL);

        _cachedFrame = new ImageCaptureFrame();
    }

    public void setFrame(ImageCaptureFrame frame) {
        _frame = frame;

        if (_frame != null) {
            cacheFrame();
            setFrameColors();
            recalculateFrameRects();
        }
    }

    private void cacheFrame() {
        _cachedFrame.setFrameBorderColor(_frame.getFrameBorderColor());
        _cachedFrame.setFrameBorderWidth(_frame.getFrameBorderWidth());
        _cachedFrame.setFrameHeight(_frame.getFrameHeight());
        _cachedFrame.setFrameWidth(_frame.getFrameWidth());
        _cachedFrame.setFrameOuterColor(_frame.getFrameOuterColor());
    }

    private void setFrameColors() {
        _frameBorderPaint.setColor(_frame.getFrameBorderColor());
        _frameOuterPaint.setColor(_frame.getFrameOuterColor());
    }

    private void recalculateFrameRects() {
        final int frameWidth = _frame.getFrameWidth();
        final int frameHeight = _frame.getFrameHeight();
        final int frameBorderWidth = _frame.getFrameBorderWidth();
        // The stroke is centred on the rectangle edge, so half its width lies outside the frame.
        // The outer fill stops at that outer stroke edge.
        final int frameBorderOffset = frameBorderWidth / 2;
        // Margins are truncated, so an odd difference leaves the frame one pixel wider: view width
        // 1001 and frame width 600 give a margin of 200 and a frame from 200 to 801. A frame
        // larger than the view gives a negative margin and a rectangle that extends past the view.
        final int widthDifference = (_viewWidth - frameWidth) / 2;
        final int heightDifference = (_viewHeight - frameHeight) / 2;

        _frameRect = new Rect(
                widthDifference,
                heightDifference,
                _viewWidth - widthDifference,
                _viewHeight - heightDifference);

        if (_frameOuterRects.size() > 0) {
            _frameOuterRects.clear();
        }

        // These are the top, bottom, left and right bands, and the side bands span only the height
        // between the top and bottom bands, so none overlap. For example, view 1000x800, frame
        // 600x400 and border 10 give offset 5 and margins of 200. The frame is then
        // (200,200,800,600), top (0,0,1000,195), bottom (0,605,1000,800), left (0,195,195,605) and
        // right (805,195,1000,605).
        _frameOuterRects.add(new Rect(0, 0, _viewWidth, heightDifference - frameBorderOffset));
        _frameOuterRects.add(new Rect(0, _viewHeight - heightDifference + frameBorderOffset, _viewWidth, _viewHeight));
        _frameOuterRects.add(new Rect(0, heightDifference - frameBorderOffset, widthDifference - frameBorderOffset, _viewHeight - heightDifference + frameBorderOffset));
        _frameOuterRects.add(new Rect(_viewWidth - widthDifference + frameBorderOffset, heightDifference - frameBorderOffset, _viewWidth, _viewHeight - heightDifference + frameBorderOffset));

        _frameBorderPaint.setStrokeWidth(_frame.getFrameBorderWidth());
    }

    private boolean checkForUpdates() {
        boolean isUpdated = false;

        // Only the size and border width affect geometry, so only they trigger a rebuild. Colour
        // changes just update the paints.
        isUpdated = _frame.getFrameBorderWidth() != _cachedFrame.getFrameBorderWidth() |
                _frame.getFrameHeight() != _cachedFrame.getFrameHeight() |
                _frame.getFrameWidth() != _cachedFrame.getFrameWidth();

        if (isUpdated) {
            recalculateFrameRects();
        }

        boolean isColorUpdated = _frame.getFrameBorderColor() != _cachedFrame.getFrameBorderColor() |
                _frame.getFrameOuterColor() != _cachedFrame.getFrameOuterColor();

        if (isColorUpdated) {
            isUpdated = true;
            setFrameColors();
        }

        return isUpdated;
    }

    public void draw(Canvas canvas) {
        if (_frame != null) {
            boolean isUpdated = checkForUpdates();

            if (isUpdated) {
                cacheFrame();
            }

            if (_frameOuterRects.size() > 0) {
                for (Rect rect : _frameOuterRects) {
                    canvas.drawRect(rect, _frameOuterPaint);
                }
            }

            if (_frameRect != null) {
                canvas.drawRect(_frameRect, _frameBorderPaint);
            }
        }
    }
}
