package com.garvavex.sprat.ui;

import android.app.Activity;
import android.widget.MediaController;

import com.garvavex.sprat.SpVideo;

/**
 * A MediaController that stays up until its video hides it: hide(), which the controller's own
 * timeout and the VideoView call, is ignored, and hideActually() hides it.
 *
 * Built with the plain Context constructor, so the controller sits in its own floating window,
 * inside a FrameLayout (the window's content frame) within the window's decor. SpVideo moves that
 * frame into its own layout.
 */
public class FullscreenMediaController extends MediaController {

    /**
     * @param video the video this controller is for. SpVideo attaches the controller to its
     *              VideoView itself, so it is not kept here.
     */
    public FullscreenMediaController(Activity activity, SpVideo video) {
        super(activity);
    }

    /**
     * Ignored; see hideActually.
     */
    @Override
    public void hide() {
    }

    /**
     * Hides the controller as MediaController.hide does.
     */
    public void hideActually() {
        super.hide();
    }
}
