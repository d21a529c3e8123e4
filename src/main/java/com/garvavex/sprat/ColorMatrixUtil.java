package com.garvavex.sprat;

import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * Colour matrices for tinting images.
 */
public class ColorMatrixUtil {

    /** Nothing to prepare: the matrices are computed on each call. */
    public static void init(SpratAndroidActivity activity, Object unused) {
    }

    /**
     * Sets cm to keep the given share of the image's saturation and tint what is left with the
     * colour's hue.
     */
    public static void setHueSaturation(ColorMatrix cm, int color, float saturation) {
        cm.setSaturation(saturation);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int hue = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
        cm.postConcat(new ColorMatrix(new float[] {
            Color.red(hue) / 255f, 0, 0, 0, 0,
            0, Color.green(hue) / 255f, 0, 0, 0,
            0, 0, Color.blue(hue) / 255f, 0, 0,
            0, 0, 0, 1, 0 }));
    }
}
