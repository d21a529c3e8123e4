package com.garvavex.sprat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Loads the images the engine names: a file (an absolute path, or a name such as
 * "temp_adwnMx_..." in the app's external files folder), else the drawable of the name before its
 * first dot, lowercased ("Logo.png" is R.drawable.logo).
 */
public class SpBitmapRef {

    /**
     * Scaled to width x height when both are above 0; null when there is no such image.
     * hiresOnly is for images kept at several resolutions; the app keeps one.
     */
    public static Bitmap getBitmap(Context context, String path, int width, int height, boolean hiresOnly) {
        if (path == null) {
            return null;
        }
        File file = path.startsWith("/") ? new File(path) : new File(context.getExternalFilesDir(null), path);
        Bitmap bitmap = null;
        if (file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        else {
            String name = (path.contains(".") ? path.substring(0, path.indexOf('.')) : path).toLowerCase();
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }
}
