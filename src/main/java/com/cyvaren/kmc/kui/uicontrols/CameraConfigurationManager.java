package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Picks the camera's preview and picture sizes and its focus mode. A size is the supported one
 * closest in area to the preferred size (the screen for the preview; the largest picture when no
 * picture size is preferred), among those at least the minimum size. Derived from the picture, the
 * preview keeps the picture's aspect ratio first.
 */
final class CameraConfigurationManager {
	private final Context _context;
	private final Point _minPreviewSize = new Point();
	private final Point _minPictureSize = new Point();
	private Point _preferredPreviewSize;
	private Point _preferredPictureSize;
	private boolean _derivePreviewFromPicture;
	private Point _previewSize;
	private Point _pictureSize;
	private String _preferredFocusMode;
	private String _focusMode;

	CameraConfigurationManager(Context context) {
		_context = context;
	}

	public void setMinPreviewSize(int x, int y) { _minPreviewSize.set(x, y); }
	public void setMinPictureSize(int x, int y) { _minPictureSize.set(x, y); }
	public void setPreferredPreviewSize(int x, int y) { _preferredPreviewSize = new Point(x, y); }
	public void setPreferredPictureSize(int x, int y) { _preferredPictureSize = new Point(x, y); }
	public void setDerivePreviewFromPicture(boolean value) { _derivePreviewFromPicture = value; }
	public Point getPreviewSize() { return _previewSize; }
	public Point getPictureSize() { return _pictureSize; }
	public void setPreferredFocusMode(String mode) { _preferredFocusMode = mode; }
	public String getFocusMode() { return _focusMode; }

	public void initializeConfiguration(Camera camera, SurfaceHolder holder) {
		Camera.Parameters p = camera.getParameters();
		_pictureSize = choose(p.getSupportedPictureSizes(), p.getPictureSize(), _preferredPictureSize, _minPictureSize, 0);
		// Camera sizes are landscape, so the screen is taken long side first.
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		Point screen = new Point(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
		double ratio = _derivePreviewFromPicture ? (double) _pictureSize.x / _pictureSize.y : 0;
		_previewSize = choose(p.getSupportedPreviewSizes(), p.getPreviewSize(),
				_preferredPreviewSize != null ? _preferredPreviewSize : screen, _minPreviewSize, ratio);
	}

	public void applyConfiguration(Camera camera) {
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(_previewSize.x, _previewSize.y);
		p.setPictureSize(_pictureSize.x, _pictureSize.y);
		List<String> modes = p.getSupportedFocusModes();
		if (modes != null && modes.contains(_preferredFocusMode)) {
			p.setFocusMode(_preferredFocusMode);
		}
		else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		_focusMode = p.getFocusMode();
		camera.setParameters(p);
	}

	/** The best of sizes, or current when none is at least min. */
	private static Point choose(List<Camera.Size> sizes, Camera.Size current, Point preferred, Point min, double ratio) {
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (s.width >= min.x && s.height >= min.y && (best == null || score(s, preferred, ratio) < score(best, preferred, ratio))) {
				best = s;
			}
		}
		if (best == null) {
			best = current;
		}
		return new Point(best.width, best.height);
	}

	/** Lower is better: the aspect ratio's distance first (when ratio is given), then the area's. */
	private static double score(Camera.Size s, Point preferred, double ratio) {
		double area = (double) s.width * s.height;
		double score = preferred == null ? -area : Math.abs(area - (double) preferred.x * preferred.y);
		return ratio > 0 ? Math.abs((double) s.width / s.height - ratio) * 1e12 + score : score;
	}
}
