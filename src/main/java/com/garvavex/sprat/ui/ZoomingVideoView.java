package com.garvavex.sprat.ui;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that sizes itself from the video's own size and a scaling mode, within the room its
 * parent offers. Until the video's size is known it measures as a plain VideoView.
 *
 * The mode values follow the usual movie scaling modes (none, aspect fit, aspect fill, fill),
 * judging from SpVideo, which passes the engine's movieScalingMode through unchanged.
 */
public class ZoomingVideoView extends VideoView {
    /** Natural size of the video, not scaled. */
    private static final int SCALING_NONE = 0;
    /** Largest size that shows the whole video, keeping its aspect ratio. */
    private static final int SCALING_ASPECT_FIT = 1;
    /** Smallest size that covers the whole room, keeping the aspect ratio; the rest is cut off. */
    private static final int SCALING_ASPECT_FILL = 2;
    /** Exactly the room, stretching the video. */
    private static final int SCALING_FILL = 3;

    private int scaling = SCALING_ASPECT_FIT;
    private int videoWidth;
    private int videoHeight;

    public ZoomingVideoView(Context context) {
        super(context);
    }

    /**
     * @param scaling one of the SCALING_ values; any other value measures as SCALING_ASPECT_FIT.
     */
    public void setVideoProperties(int scaling) {
        this.scaling = scaling;
        requestLayout();
    }

    public void setOriginalVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With no limit from the parent, the video's own size is the room.
        int roomWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? videoWidth : MeasureSpec.getSize(widthMeasureSpec);
        int roomHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? videoHeight : MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        switch (scaling) {
            case SCALING_NONE:
                width = videoWidth;
                height = videoHeight;
                break;
            case SCALING_FILL:
                width = roomWidth;
                height = roomHeight;
                break;
            case SCALING_ASPECT_FILL: {
                float scale = Math.max((float) roomWidth / videoWidth, (float) roomHeight / videoHeight);
                width = Math.round(videoWidth * scale);
                height = Math.round(videoHeight * scale);
                break;
            }
            default: {
                float scale = Math.min((float) roomWidth / videoWidth, (float) roomHeight / videoHeight);
                width = Math.round(videoWidth * scale);
                height = Math.round(videoHeight * scale);
                break;
            }
        }
        setMeasuredDimension(width, height);
    }
}
