/*
 * View that draws one red 3-pixel line through the center of its canvas, or nothing when set to
 * OFF. LANDSCAPE draws the line along the canvas's long side, and PORTRAIT draws it across the
 * short side at the midpoint of the long side, whichever way the canvas is turned.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cyvaren.kmc.kui.uicontrols.data.GuidingLine;

final class GuideLineRenderer extends View
{
	private GuidingLine guidingLine = GuidingLine.OFF;
	private Paint guidingLinePaint = new Paint();

	/**
	 * Instantiates a new guide line renderer.
	 */
	public GuideLineRenderer(Context context)
	{
		super(context);

		guidingLinePaint.setColor(Color.RED);
		guidingLinePaint.setStrokeWidth(3.0f);

		// Without this, onDraw is not called for this view.
		setWillNotDraw(false);
	}

	/**
	 * Sets the guiding line.
	 * 
	 * @param line
	 *            the new guiding line
	 */
	public void setGuidingLine(GuidingLine line)
	{
		guidingLine = line;
		invalidate();
	}

	/**
	 * Gets the guiding line.
	 * 
	 * @return the guiding line
	 */
	public GuidingLine getGuidingLine()
	{
		return guidingLine;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (guidingLine != GuidingLine.OFF)
		{
			super.dispatchDraw(canvas);
			
			// w is the long side and h the short side. For example, on a 1080x1920 canvas
			// LANDSCAPE draws the vertical line x=540 from 0 to 1920, and PORTRAIT draws the
			// horizontal line y=960 from 0 to 1080.
			final int w = Math.max(canvas.getWidth(), canvas.getHeight());
			final int h = Math.min(canvas.getWidth(), canvas.getHeight());

			if (guidingLine == GuidingLine.LANDSCAPE)
			{
				if (canvas.getWidth() == w)
				{
					canvas.drawLine(0, h / 2, w, h / 2, guidingLinePaint);
				}
				else
				{
					canvas.drawLine(h / 2, 0, h / 2, w, guidingLinePaint);
				}
			}
			else if (guidingLine == GuidingLine.PORTRAIT)
			{
				if (canvas.getHeight() == w)
				{
					canvas.drawLine(0, w / 2, h, w / 2, guidingLinePaint);
				}
				else
				{
					canvas.drawLine(w / 2, 0, w / 2, h, guidingLinePaint);
				}
			}
		}
	}
}
