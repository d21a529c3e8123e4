/*
 * Starts activity A under Robolectric, runs it through its start-up lifecycle and makes it
 * visible, so its window's decor view gets measured and laid out. It then prints that view tree
 * depth-first, showing each view's class, size and any TextView text. Last, it draws the decor
 * view into a bitmap with native graphics and writes the bitmap as a PNG under target.
 */
package io.smartface.haberbesiktas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches A as the phone does, prints the window's view tree and saves a screenshot.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        A activity = Robolectric.buildActivity(A.class).setup().visible().get();
        View window = activity.getWindow().getDecorView();
        print(window, "");

        // The bitmap takes the decor view's laid-out size, so a window of zero width or height
        // makes createBitmap throw IllegalArgumentException.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view, String indent) {
        // Only TextViews and their subclasses, such as Button, add their text in quotes after the
        // size.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
