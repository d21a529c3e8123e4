/*
 * Renders 2D drawing commands onto a SurfaceView from a dedicated worker thread, and turns touch
 * input into gesture events sent to native code. Each draw method builds its Paint and geometry at
 * call time and queues a PaintRequest closure. The WorkerThread starts when the surface is created
 * or the view is shown. Each frame it locks the surface canvas, clears it and paints the queue,
 * then either waits for a redraw request or, in loop mode, fires a per-frame native event and
 * sleeps out the period. The queue, the redraw flag and the save-image replay list are coordinated
 * through the WorkerThread's monitor. Touch events feed a velocity tracker, a gesture detector and
 * a scale detector, and registered tap, swipe and pinch gestures are reported as JSON through the
 * activity.
 */
package com.garvavex.sprat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SpCanvas extends SurfaceView implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, SurfaceHolder.Callback, AndroidUI.WithGeometry, AndroidUI.WithEvents, AndroidUI.WithGesture, AndroidUI.WithAnimatable, AndroidUI.WithEffects {
	SurfaceHolder surfaceHolder;
	/**
	 * Created in the constructor but only started by createThread. destroyThread sets it to null,
	 * after which createThread builds a new one, since a Thread can be started only once.
	 */
	WorkerThread workerThread;
	/**
	 * Passed to initNativeCanvas when the worker thread starts, so setNativeObjectRef__N must run
	 * before the surface is created or the view shown for the native side to receive it.
	 */
	private long objectJniRef = 0;
	private GestureDetector gd;
	private AndroidUI.EventNativeBridge jniEvents;
	protected int height, width;
	private SpratAndroidActivity spratActivity;
	/**
	 * Registered gestures in insertion order. gesturePinchIndex is a position in this list, and
	 * list order decides which entry wins when several match.
	 */
	private Vector<GestureParams> gestures = new Vector<GestureParams>();

	/**
	 * Swipe thresholds in pixels. These defaults hold until setPosition__N rescales them from the
	 * view size.
	 */
	private int SWIPE_HORIZONTAL_MIN_DISTANCE = 100;
	private int SWIPE_VERTICAL_MIN_DISTANCE = 100;
	private int SWIPE_HORIZONTAL_MAX_OFF_PATH = 1000;
	private int SWIPE_VERTICAL_MAX_OFF_PATH = 1000;
	/**
	 * Minimum fling speed along the swipe axis, in pixels per second.
	 */
	private int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Kept only while gestures are registered; ACTION_CANCEL recycles it and resets it to null.
	 */
	VelocityTracker mVelocityTracker = null;
	private boolean parentTouchEnable, touchEnable;
	private ScaleGestureDetector sgd;
	/**
	 * Stays -1 until a pinch gesture is added.
	 */
	private int gesturePinchIndex;
	private boolean pinchEnabled = false;
	private boolean loop = false;
	/**
	 * Target frame time in milliseconds in loop mode; the worker sleeps out whatever part of it
	 * the frame did not use.
	 */
	private int loopPeriod = 0;
	/**
	 * Cache of the last decoded bitmap and its path, reused by drawBitmap__N while the same path
	 * String is passed again.
	 */
	private Bitmap bitmapToDraw;
	private String bitmapToDrawPath;
	/**
	 * Keeps the worker's loop running; destroyThread clears it.
	 */
	boolean isAlive = false;
	/**
	 * Set while the view is hidden; destroyThread does nothing unless this is true.
	 */
	boolean isHided = false;
	private long eventJniRef;
	/**
	 * Event time of the last gesture fired. onTouchEvent skips the touch-end event for an
	 * ACTION_UP carrying this same time.
	 */
	long gestureEventTime = -1;

	/**
	 * saveImageFlag asks the worker to draw its next frame into savedBitmap. The worker clears it
	 * and sets savingCompleted once that frame is posted.
	 */
	private boolean saveImageFlag = false;
	private boolean savingCompleted = false;
	private Bitmap savedBitmap;
	/**
	 * Requests painted in the current frame when not looping, kept so saveAsImage__N can queue
	 * them again. Cleared each time the waiting worker wakes.
	 */
	private Vector<PaintRequest> lastSavedRequests = new Vector<PaintRequest>();

	public SpCanvas(SpratAndroidActivity sprat) {
		super(sprat);
		spratActivity = sprat;
		gesturePinchIndex = -1;

		// GestureDetector's listener-only constructor binds to the calling thread's Looper, so
		// both detectors are built on the UI thread. Until that Runnable runs, gd and sgd are
		// null.
		spratActivity.runOnUiThread(new Runnable() {

			public void run() {

				sgd = new ScaleGestureDetector(spratActivity, SpCanvas.this);

				gd = new GestureDetector(SpCanvas.this);

				gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
					@Override public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}
					@Override public boolean onDoubleTapEvent(MotionEvent e) {
						return false;
					}
					@Override public boolean onDoubleTap(MotionEvent e) {

						// A double tap is reported only while at least one gesture exists and both
						// this view's and its parent's touch flags are on.
						if (gestures.size() == 0 || !touchEnable || !parentTouchEnable)
							return false;

						// Only the first gesture of type tap fires. Its requiredTaps goes into the
						// JSON but is not checked against the tap count here.
						for (int i = 0; i < gestures.size(); i++) {

							if (gestures.get(i).getGestureType().contentEquals("tap")) {

								JSONObject jsobj = new JSONObject();

								try {
									jsobj.put("tap", gestures.get(i).toString());
									jsobj.put("id", gestures.get(i).getId());
									jsobj.put("gestureType", gestures.get(i).getGestureType());
									jsobj.put("direction", gestures.get(i).getDirection());
									jsobj.put("requiredTouches", gestures.get(i).getRequiredTouches());
									jsobj.put("requiredTaps", gestures.get(i).getRequiredTaps());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								// Fires native event 60 with the gesture description; the listener
								// still returns false.
								spratActivity.fireNativeEvent(60, jsobj.toString(), eventJniRef);

								// Stored for the touch-end check in onTouchEvent, using the time
								// of the event GestureDetector passed to onDoubleTap.
								gestureEventTime = e.getEventTime();
								return false;
							}
						}
						return false;
					}
				});
			}
		});


		// Registers for surface callbacks so that surfaceCreated and surfaceDestroyed start and
		// stop the worker. The worker is built here but not started.
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		workerThread = new WorkerThread(surfaceHolder);
		setFocusable(true);

		// Clears any state-list animator so that pressed and other view states do not animate the
		// view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			setStateListAnimator(null);
	}

	public void showBeforeAnimation() {

		// With isHided false, destroyThread ignores surface destruction until hideBeforeAnimation
		// runs again.
		isHided = false;
		createThread();

		// Wakes a waiting worker so the queued requests are drawn without waiting for reDraw__N.
		synchronized (workerThread) {
			workerThread.redrawRequested = true;
			workerThread.notifyAll();
		}
	}

	public void hideBeforeAnimation() {

		// isHided must be set before destroyThread, which returns early while it is false. Event
		// 11 reaches the native side before the thread stops.
		isHided = true;
		spratActivity.fireEvent(11, eventJniRef);
		destroyThread();
	}

	private native static void initNativeCanvas(long paintImpl);

	public void setVisibilityForSurfaceThread__N(boolean val) {
	}

	/**
	 * Draws queued PaintRequests frame by frame. Its own monitor guards runnableList and
	 * redrawRequested, so addRunnable blocks while a frame is being drawn. wait() releases the
	 * monitor, so callers can queue requests and notify between frames.
	 */
	class WorkerThread extends Thread {
		SurfaceHolder holder;
		List<PaintRequest> runnableList;
		/**
		 * Callers set this before notifyAll. It is checked before wait(), so a request made while
		 * a frame was drawing is not lost.
		 */
		boolean redrawRequested = false;

		public WorkerThread(SurfaceHolder _holder) {
			holder = _holder;
			runnableList = new ArrayList<PaintRequest>();
		}

		public synchronized void addRunnable(PaintRequest r) {
			runnableList.add(r);
		}

		@Override
		public void run() {
			// Runs once per thread start, with the native reference current at that moment.
			initNativeCanvas(objectJniRef);
			while (isAlive) {
				long start = System.currentTimeMillis();
				try {
					synchronized (this) {
						Canvas c = null;
						try {
							// lockCanvas returns null when the surface is not ready. The frame is
							// then skipped, but the queue is still cleared below, so those
							// requests are lost.
							c = holder.lockCanvas();
							if (c != null) {
								// Points the canvas at savedBitmap, so this frame's requests are
								// drawn into the bitmap that saveAsImage__N writes out.
								if (saveImageFlag) {
									c.setBitmap(savedBitmap);
								}

								// Clears every pixel to transparent, so each frame shows only the
								// requests queued since the previous one, plus any replayed by
								// saveAsImage__N.
								c.drawColor(0, PorterDuff.Mode.CLEAR);

								for (PaintRequest r : runnableList) {
									r.paint(c);

									// Loop mode does not record, so a save then relies on whatever
									// the next loop frame draws.
									if (!loop)
										lastSavedRequests.add(r);
								}
							}
							// Each request is drawn once; later frames draw only newly queued
							// ones.
							runnableList.clear();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Completion is signalled only when a canvas was actually locked.
							// While the surface is unavailable, saveAsImage__N's wait runs to its
							// one-second limit.
							if (c != null) {
								if (saveImageFlag) {
									saveImageFlag = false;
									savingCompleted = true;
								}

								holder.unlockCanvasAndPost(c);
							}
						}
					}

					// Without looping (and always on this model) wait until the next redraw is requested
					if (!loop || Build.MODEL.contains("ASUS_T00I")) {
						synchronized (this) {
							try {
								// The flag check covers a notify that arrived while the frame was
								// drawing. An interrupt throws out of wait(), is swallowed, and
								// lets the loop re-check isAlive.
								if (!redrawRequested)
									wait();
							} catch (Exception e) {

							}

							redrawRequested = false;
							// saveAsImage__N copies the recorded requests into the queue before
							// notifying, so clearing them here still lets the replay happen on the
							// next frame.
							lastSavedRequests.clear();
						}
					}

					else {
						// Fires native event 128 on every frame while looping.
						spratActivity.fireNativeEvent(128, eventJniRef);

						// Example: with loopPeriod 33 and a 10 ms frame, the worker sleeps 23 ms.
						// A frame taking 33 ms or more starts the next one at once.
						long ti = System.currentTimeMillis() - start;

						if (loopPeriod > ti) {
							try {
								System.err.println("sleep time : " + (loopPeriod - ti));
								Thread.sleep(loopPeriod - ti);
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		createThread();
	}

	private void createThread() {

		// A start happens when there is no worker, or when isAlive is off and the current thread
		// is neither running nor interrupted. Event 128 is fired just before the thread starts.
		if (workerThread == null || (!isAlive && !workerThread.isAlive() && !workerThread.isInterrupted())) {

			if (workerThread == null)
				workerThread = new WorkerThread(surfaceHolder);

			spratActivity.fireEvent(128, eventJniRef);

			isAlive = true;
			workerThread.start();
		}

		else {
			if (workerThread != null && workerThread.isInterrupted()) {
				workerThread.notifyAll();
			}
		}
	}

	/**
	 * Stops the worker only when the view was hidden first, because destroyThread checks isHided.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroyThread();
	}

	private void destroyThread() {

		if (!isHided)
			return;

		// Clearing isAlive ends the worker's loop after its current iteration, and interrupt
		// breaks it out of wait() or sleep().
		isAlive = false;

		if (workerThread != null) {

			workerThread.interrupt();
			boolean retry = true;

			// Whichever path the block takes, workerThread ends up null and the loop runs only
			// once.
			while (retry) {
				try {
					workerThread.notifyAll();
					workerThread = null;

				} catch (Exception e) {
					workerThread = null;
					retry = false;
				}

				finally {
					retry = false;
					workerThread = null;
				}
			}
		}
	}

	/**
	 * Does nothing before a worker exists or after destroyThread. Otherwise it wakes the worker to
	 * draw the queued requests and fires event 128.
	 */
	public void reDraw__N() {
		if (workerThread == null)
			return;

		synchronized (workerThread) {
			workerThread.redrawRequested = true;
			workerThread.notifyAll();
			spratActivity.fireNativeEvent(128, eventJniRef);
		}
	}

	public synchronized void drawLine__N(final int x1, final int y1, final int x2, final int y2, final int strokeColor, final int fillColor, final int width) {
		try {
			// The paint is built now and captured by the request, so later calls cannot change
			// what this request draws. Its colour is strokeColor at full alpha.
			final Paint paint = getPaint(width);

			paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// A width of 0 or less queues a request that draws nothing.
					if (width > 0)
						c.drawLine(x1, y1, x2, y2, paint);
				}
			};

			// Holds this view's monitor while waiting for the worker's, so queuing blocks until a
			// frame in progress is done. A null worker throws here, and the request is dropped
			// after the stack trace.
			this.workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void drawLineLinearGradient__N(final int x1, final int y1, final int x2, final int y2, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int startColor, final int endColor, final int width) {
		try {
			final Paint paint = getPaint(width);
			// The gradient runs from (gradX1, gradY1) to (gradX2, gradY2) and is clamped to the
			// end colours beyond those points.
			paint.setShader(new LinearGradient(gradX1, gradY1, gradX2, gradY2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0)
						c.drawLine(x1, y1, x2, y2, paint);
				}
			};

			this.workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void drawLineRadialGradient__N(final int x1, final int y1, final int x2, final int y2, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int r1, final int r2, final int startColor, final int endColor, final int width) {
		try {
			final Paint paint = getPaint(width);
			// The radial shader is centred at (gradX2, gradY2) with radius r2 and is clamped to
			// endColor beyond that radius. A radius of 0 or less makes RadialGradient throw, which
			// the catch below absorbs.
			paint.setShader(new RadialGradient(gradX2, gradY2, r2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0) 
						c.drawLine(x1, y1, x2, y2, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawRect__N(final int x1, final int y1, final int x2, final int y2, final int strokeColor, final int fillColor, final int width) {
		try {
			final Paint paint = getPaint(width);

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// fillColor -1 means outline only and strokeColor -1 means fill only. With
					// both set, the outline is drawn first and the fill over it, so the fill
					// covers the inner half of the stroke.
					if (fillColor == -1) {
						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawRect(x1, y1, x2, y2, paint);
						}

					}

					else if (strokeColor == -1) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawRect(x1, y1, x2, y2, paint);
					}

					else {

						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawRect(x1, y1, x2, y2, paint);
						}

						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawRect(x1, y1, x2, y2, paint);
					}
				}
			};

			workerThread.addRunnable(r);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawRectLinearGradient__N(final int x1, final int y1, final int x2, final int y2, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int startColor, final int endColor, final int width) {
		try {

			final Paint paint = getPaint(width);
			paint.setShader(new LinearGradient(gradX1, gradY1, gradX2, gradY2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// Here width gates the whole shape and not just an outline, so a gradient
					// rectangle with width 0 draws nothing.
					if (width > 0) 
						c.drawRect(x1, y1, x2, y2, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawRectRadialGradient__N(final int x1, final int y1, final int x2, final int y2, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int r1, final int r2, final int startColor, final int endColor, final int width) {
		try {
			final Paint paint = getPaint(width);
			paint.setShader(new RadialGradient(gradX2, gradY2, r2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0) 
						c.drawRect(x1, y1, x2, y2, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawRoundRect__N(final int x1, final int y1, final int x2, final int y2, final int rx, final int ry, final int strokeColor, final int fillColor, final int width) {
		try {
			// Bounds are converted once when the call is made; rx and ry are the corner radii.
			final RectF recF = new RectF((float) x1, (float) y1, (float) x2, (float) y2);
			final Paint paint = getPaint(width);

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// Same colour rules as drawRect__N: -1 disables that part, and with both
					// colours set the fill is painted over the outline.
					if (fillColor == -1) {
						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawRoundRect(recF, (float) rx, (float) ry, paint);
						}

					}

					else if (strokeColor == -1) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawRoundRect(recF, (float) rx, (float) ry, paint);
					}

					else {

						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawRoundRect(recF, (float) rx, (float) ry, paint);
						}

						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawRoundRect(recF, (float) rx, (float) ry, paint);
					}
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawRoundRectLinearGradient__N(final int x1, final int y1, final int x2, final int y2, final int rx, final int ry, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int startColor, final int endColor, final int width) {
		try {
			final RectF recF = new RectF((float) x1, (float) y1, (float) x2, (float) y2);

			final Paint paint = getPaint(width);
			paint.setShader(new LinearGradient(gradX1, gradY1, gradX2, gradY2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0)
						c.drawRoundRect(recF, rx, ry, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawRoundRectRadialGradient__N(final int x1, final int y1, final int x2, final int y2, final int rx, final int ry, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int r1, final int r2, final int startColor, final int endColor, final int width) {
		try {
			final RectF recF = new RectF((float) x1, (float) y1, (float) x2, (float) y2);

			final Paint paint = getPaint(width);
			paint.setShader(new RadialGradient(gradX2, gradY2, r2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0) 
						c.drawRoundRect(recF, rx, ry, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawCircle__N(final int x, final int y, final int round, final int strokeColor, final int fillColor, final int width) {
		try {
			final Paint paint = getPaint(width);

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// Same colour rules as drawRect__N, with round as the circle's radius.
					if (fillColor == -1) {
						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawCircle(x, y, round, paint);
						}

					}

					else if (strokeColor == -1) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawCircle(x, y, round, paint);
					}

					else {

						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawCircle(x, y, round, paint);
						}

						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawCircle(x, y, round, paint);
					}
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawCircleLinearGradient__N(final int x, final int y, final int round, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int startColor, final int endColor, final int width) {
		try {
			final Paint paint = getPaint(width);
			paint.setShader(new LinearGradient(gradX1, gradY1, gradX2, gradY2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0) 
						c.drawCircle(x, y, round, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawCircleRadialGradient__N(final int x, final int y, final int round, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int r1, final int r2, final int startColor, final int endColor, final int width) {
		// RadialGradient rejects a radius of 0 or less, so an r2 below 1 returns before anything
		// is queued.
		if (r2 < 1)
			return;

		try {
			final Paint paint = getPaint(width);
			paint.setShader(new RadialGradient(gradX2, gradY2, r2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0) 
						c.drawCircle(x, y, round, paint);
				}
			};

			workerThread.addRunnable(r);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawArc__N(final int x1, final int y1, final int x2, final int y2, final int startAngle, final int endAngle, final int strokeColor, final int fillColor, final int width, final boolean useCenter) {
		try {
			final RectF rectF = new RectF((float) x1, (float) y1, (float) x2, (float) y2);

			final Paint paint = getPaint(width);
			// Separate paints let the fill and the outline keep their own style and colour within
			// one request.
			final Paint strokePaint = getPaint(width);

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// Angles are in degrees. Start 300 and end 60 give 60 - 300 = -240, which the
					// wrap turns into 360 - 240 = 120. Both values are negated for Canvas.drawArc,
					// which measures clockwise from 3 o'clock, so the arc runs the other way on
					// screen.
					int sweepAngle = endAngle - startAngle;

					if (fillColor == -1) {
						if (width > 0) {

							strokePaint.setStyle(Paint.Style.STROKE);
							strokePaint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));

							if (endAngle < startAngle)
								sweepAngle = 360 - (startAngle - endAngle);

							c.drawArc(rectF, -startAngle, -sweepAngle, useCenter, strokePaint);
						}

					}

					else if (strokeColor == -1) {

						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));

						if (endAngle < startAngle)
							sweepAngle = 360 - (startAngle - endAngle);
						// The fill always uses the centre and so draws a wedge; useCenter applies
						// only to the outline.
						c.drawArc(rectF, -startAngle, -sweepAngle, true, paint);
					}

					else {

						// With both colours set, the fill is drawn first and the outline over it.
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						if (endAngle < startAngle)
							sweepAngle = 360 - (startAngle - endAngle);
						c.drawArc(rectF, -startAngle, -sweepAngle, true, paint);

						if (width > 0) {

							strokePaint.setStyle(Paint.Style.STROKE);
							strokePaint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));

							if (endAngle < startAngle)
								sweepAngle = 360 - (startAngle - endAngle);
							c.drawArc(rectF, -startAngle, -sweepAngle, useCenter, strokePaint);
						}

					}
				}
			};

			workerThread.addRunnable(r);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Work queued for the worker thread. paint runs there with that frame's canvas, so every input
	 * it reads is captured when the request is built.
	 */
	private interface PaintRequest {
		void paint(Canvas c);
	}

	public void drawBitmap__N(int srcx1, int srcy1, int srcx2, int srcy2, final int destx1, final int desty1, final int destx2, final int desty2, String imagePath, final boolean hasSrcRect) {
		try {
			Rect srcRect;

			// Without a source rectangle, the null srcRect makes drawBitmap use the whole bitmap.
			if (hasSrcRect)
				srcRect = new Rect(srcx1, srcy1, srcx2, srcy2);

			else
				srcRect = null;

			final Rect rect = srcRect;
			final Rect destRect = new Rect(destx1, desty1, destx2, desty2);
			final Paint paint = getPaint(width);

			// Compares String references, not contents, so an equal path held in another String
			// object still reloads.
			if (bitmapToDrawPath != imagePath) {
				bitmapToDrawPath = imagePath;
				bitmapToDraw = spratActivity.getBitmap(imagePath);
			}

			// Retries the load when the cached bitmap is null, such as after an earlier failed
			// load.
			if (bitmapToDraw == null)
				bitmapToDraw = spratActivity.getBitmap(imagePath);

			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			// Each request keeps its own bitmap, as later calls replace bitmapToDraw.
			final Bitmap bitmap = bitmapToDraw;
			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (bitmap != null)
						c.drawBitmap(bitmap, rect, destRect, paint);
				}
			};

			workerThread.addRunnable(r);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the caller's thread and returns the path of the written JPEG, or an empty string
	 * when writing fails.
	 */
	public String saveAsImage__N() {

		// RGB_565 has no alpha channel; the image takes the view's current size.
		savedBitmap = Bitmap.createBitmap(getWidth(),  getHeight(), Bitmap.Config.RGB_565);

		savingCompleted = false;
		saveImageFlag = true;

		// When not looping, the last frame's requests are queued again and the worker is woken to
		// draw them into savedBitmap. When looping, the next loop frame picks up the flag.
		if (!loop && workerThread != null) {

			synchronized (workerThread) {

				for (int i = 0; i < lastSavedRequests.size(); i++)
					workerThread.addRunnable(lastSavedRequests.get(i));

				workerThread.redrawRequested = true;
				workerThread.notifyAll();
			}
		}

		long time = System.currentTimeMillis();

		// Wait for the worker thread to draw into the bitmap, at most one second
		while (!savingCompleted) {

			// Spins on the clock without sleeping. After 1000 ms it forces completion, and the
			// file then holds whatever savedBitmap contains.
			long now = System.currentTimeMillis();

			if (now - time >= 1000)
				savingCompleted = true;
		}

		String s;

		if (savedBitmap != null) {
			// The current time in milliseconds goes into the name, so saves made in different
			// milliseconds get different files.
			final String previewAddressForAndroid = SpratAndroidActivity.getInstance().getUnsecureDbPath__N() + "/temp_adwnMx_" + System.currentTimeMillis() + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$
			s = previewAddressForAndroid;

			try {
				final File file = new File(previewAddressForAndroid);
				final FileOutputStream fos = new FileOutputStream(file);
				try {
					final BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);
					// Quality 100 is the highest JPEG quality. The explicit flush pushes the 8 KB
					// buffer to the file before the streams close.
					savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} finally {
					// The file stream is closed even when compression or flushing throws.
					fos.close();
				}

			} 
			
			catch (Exception e) {
				e.printStackTrace();
				// Any failure to create or write the file returns an empty string instead of the
				// path.
				s = "";
			}
		}
		
		else
			s = ""; //$NON-NLS-1$

		return s;
	}

	public void drawArcLinearGradient__N(final int x1, final int y1, final int x2, final int y2, final int startAngle, final int endAngle, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int startColor, final int endColor, final int width) {
		try {
			final RectF rectF = new RectF((float) x1, (float) y1, (float) x2, (float) y2);
			final Paint paint = getPaint(width);
			paint.setShader(new LinearGradient(gradX1, gradY1, gradX2, gradY2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// The sweep as in drawArc__N, wrapping when the end is below the start.
					int sweepAngle = endAngle < startAngle ? 360 - (startAngle - endAngle) : endAngle - startAngle;
					if (width > 0)
						c.drawArc(rectF, -startAngle, -sweepAngle, true, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawArcRadialGradient__N(final int x1, final int y1, final int x2, final int y2, final int startAngle, final int endAngle, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int r1, final int r2, final int startColor, final int endColor, final int width) {
		try {
			final RectF rectF = new RectF((float) x1, (float) y1, (float) x2, (float) y2);
			final Paint paint = getPaint(width);
			paint.setShader(new RadialGradient(gradX2, gradY2, r2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// The sweep as in drawArc__N, wrapping when the end is below the start.
					int sweepAngle = endAngle < startAngle ? 360 - (startAngle - endAngle) : endAngle - startAngle;
					if (width > 0) 
						c.drawArc(rectF, -startAngle, -sweepAngle, true, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawText__N(final String text, String familyName, String fontFamilyName, final int x, final int y, final int strokeColor, final int fillColor, final int width, final int textSize) {
		try {
			// getPaint(-1) leaves the default stroke width, as text is only filled here.
			final Paint paint = getPaint(-1);
			paint.setTextSize(textSize);

			// The typeface comes from the activity's font lookup with both boolean flags false.
			Typeface tf = spratActivity.getFont(familyName, fontFamilyName, false, false);

			paint.setTypeface(tf);

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					paint.setStyle(Paint.Style.FILL);
					// The text is filled with strokeColor at full alpha, and (x, y) is the origin
					// of its baseline.
					paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
					c.drawText(text, x, y, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawTextLinearGradient__N(final String text, String familyName, String fontFamilyName, final int x, final int y, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int startColor, final int endColor, final int width, final int textSize) {
		try {
			final Paint paint = getPaint(-1);
			paint.setTextSize(textSize);

			paint.setTypeface(spratActivity.getFont(familyName, fontFamilyName, false, false));

			paint.setShader(new LinearGradient(gradX1, gradY1, gradX2, gradY2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// Unlike the gradient shape methods, gradient text draws regardless of width.
					c.drawText(text, x, y, paint);
				}
			};

			workerThread.addRunnable(r);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawTextRadialGradient__N(final String text, String familyName, String fontFamilyName, final int x, final int y, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int r1, final int r2, final int startColor, final int endColor, final int width, final int textSize) {
		try {
			final Paint paint = getPaint(-1);
			paint.setTextSize(textSize);

			paint.setTypeface(spratActivity.getFont(familyName, fontFamilyName, false, false));
			paint.setShader(new RadialGradient(gradX2, gradY2, r2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					c.drawText(text, x, y, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawPolygon__N(final Vector<Object> points, final int strokeColor, final int fillColor, final int width) {
		try {
			
			final Paint paint = getPaint(width);
			final Path path = new Path();

			// EVEN_ODD leaves regions covered an even number of times unfilled, such as the middle
			// of a self-crossing star.
			path.setFillType(Path.FillType.EVEN_ODD);

			path.reset();

			// points holds x, y pairs as Integer objects. [10,20, 30,40, 50,60] moves to (10,20)
			// and lines to (30,40) and (50,60). The fill closes the shape implicitly, but the
			// outline has no edge back to the start. Fewer than two entries or an odd count
			// throws, so nothing is queued.
			path.moveTo(((Integer) points.get(0)).intValue(), ((Integer) (points.get(1))).intValue());

			for (int i = 2; i < points.size(); i += 2)
				path.lineTo(((Integer) points.get(i)).intValue(), ((Integer) (points.get(i + 1))).intValue());

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (fillColor == -1) {

						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawPath(path, paint);
						}
					}

					else if (strokeColor == -1) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawPath(path, paint);
					}

					else {

						// The fill comes first and the outline over it, the reverse of the order
						// in drawRect__N.
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(AndroidUI.getColorValueWithAlpha(fillColor, 1.0f));
						c.drawPath(path, paint);

						if (width > 0) {
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(AndroidUI.getColorValueWithAlpha(strokeColor, 1.0f));
							c.drawPath(path, paint);
						}
					}
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawPolygonLinearGradient__N(final Vector<Object> points, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int startColor, final int endColor, final int width) {
		try {
			final Paint paint = getPaint(width);
			paint.setShader(new LinearGradient(gradX1, gradY1, gradX2, gradY2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			final float[] contents = new float[points.size()];
			final Path path = new Path();

			path.setFillType(Path.FillType.EVEN_ODD);
			path.reset();

			path.moveTo(((Integer) points.get(0)).intValue(), ((Integer) points.get(1)).intValue());

			for (int i = 2; i < points.size(); i += 2) {
				path.lineTo(((Integer) points.get(i)).intValue(), ((Integer) points.get(i + 1)).intValue());
				contents[i] = ((Integer) points.get(i)).intValue();
			}

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					// Width gates the whole gradient polygon, so width 0 draws nothing.
					if (width > 0) 
						c.drawPath(path, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawPolygonRadialGradient__N(final Vector<Object> points, final int gradX1, final int gradX2, final int gradY1, final int gradY2, final int r1, final int r2, final int startColor, final int endColor, final int width) {
		try {
			final Paint paint = getPaint(width);
			paint.setShader(new RadialGradient(gradX2, gradY2, r2, AndroidUI.getColorValueWithAlpha(startColor, 1.0f), AndroidUI.getColorValueWithAlpha(endColor, 1.0f), Shader.TileMode.CLAMP));

			final float[] contents = new float[points.size()];
			final Path path = new Path();

			path.setFillType(Path.FillType.EVEN_ODD);
			path.reset();
			path.moveTo(((Integer) points.get(0)).intValue(), ((Integer) points.get(1)).intValue());

			for (int i = 2; i < points.size(); i += 2) {

				path.lineTo(((Integer) points.get(i)).intValue(), ((Integer) points.get(i + 1)).intValue());
				contents[i] = ((Integer) points.get(i)).intValue();
			}

			PaintRequest r = new PaintRequest() {
				@Override
				public void paint(Canvas c) {
					if (width > 0) 
						c.drawPath(path, paint);
				}
			};

			workerThread.addRunnable(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call makes a new anti-aliased, dithered Paint, so every queued request owns its paint
	 * and can change its style and colour at draw time without affecting the others. A width of 0
	 * or less leaves the default stroke width of 0, which draws hairlines.
	 */
	private Paint getPaint(int width) {
		Paint paint = new Paint(); 
		paint.setAntiAlias(true);
		paint.setDither(true);

		if (width > 0)
			paint.setStrokeWidth(width);

		return paint;
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Returns false at once while this view's touch flag is off, so no move, gesture or
		// touch-end event is produced.
		if (!touchEnable)
			return false;

		boolean result = false;
		int action = 0, i = (int) event.getY();

		action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// The tracker is used only while gestures are registered, and each new press starts it
			// fresh.
			if (mVelocityTracker == null && gestures.size() > 0)
				mVelocityTracker = VelocityTracker.obtain();

			else if (gestures.size() > 0)
				mVelocityTracker.clear();

			if (gestures.size() > 0)
				mVelocityTracker.addMovement(event);

			break;

		case MotionEvent.ACTION_MOVE:

			if (gestures.size() > 0) {

				if (mVelocityTracker == null)
					mVelocityTracker = VelocityTracker.obtain();

				mVelocityTracker.addMovement(event);
				// Units of 1000 give velocities in pixels per second, which onScale reads later.
				mVelocityTracker.computeCurrentVelocity(1000);
			}

			JSONObject js = new JSONObject();

			try {
				js.put("left", event.getX());
				js.put("top", event.getY());
			} catch (JSONException e) {
			}

			// Every move is reported as event 127 with the finger's view coordinates, whether or
			// not gestures exist.
			spratActivity.fireNativeEvent(127, js.toString(), eventJniRef);

			break;
		case MotionEvent.ACTION_CANCEL:

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;

		}
		boolean gResult = false, tResult, pResult = false;

		if (gestures.size() > 0) {
			// The detectors see the event only while gestures are registered, and the scale
			// detector also needs a pinch gesture.
			gResult = gd.onTouchEvent(event);

			if (isPinchEnabled())
				pResult = sgd.onTouchEvent(event);
		}

		tResult = super.onTouchEvent(event);

		// Touch end is only reported when no gesture was fired for this event
		if (jniEvents != null && jniEvents.isEnableOnTouchEndEvent() && event.getAction() == MotionEvent.ACTION_UP && gestureEventTime != event.getEventTime()) {
			spratActivity.fireEvent(90, eventJniRef);
		}

		// The event counts as consumed if any of the three handlers took it.
		result = gResult || tResult || pResult ? true : false;

		return result;
	}

	public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {
		// Re-adding an id replaces its old entry, and the new entry goes to the end of the list.
		removeGesture__N(gestureId);
		gestures.add(new GestureParams(gestureId, type, direction, requiredTouches, requiredTaps));

		if (gestures.size() > 0) {

			// Rebuilds the event handler with event type 0 and the native reference cast to int,
			// then turns off the plain touch-end event while gestures exist.
			jniEvents = AndroidUI.createEventHandler(spratActivity, this, jniEvents, 0, (int) (eventJniRef));
			jniEvents.disableOnTouchEndEvent();

			if (type.equals("pinch")) {
				// The pinch index is the gesture's list position. onScale uses it to
				// look up the gesture id.
				this.gesturePinchIndex = gestures.size() - 1;
				this.setPinchEnabled(true);
			}
		}

		else 
			this.setPinchEnabled(false);
	}

	public void removeGesture__N(String gestureId) {

		// A null or empty id is ignored, so addGesture__N just appends for such ids.
		if (gestureId == null || gestureId.length() == 0)
			return;

		int index = -1;

		// Only the first entry with a matching id is removed.
		for (int i = 0; i < gestures.size(); i++) {

			if (gestureId.contentEquals(gestures.get(i).getId())) {
				index = i;
				break;
			}
		}

		if (index != -1) {

			if (gestures.get(index).getGestureType().equals("pinch"))
				this.setPinchEnabled(false);

			gestures.remove(index);
			// The pinch gesture moves down with the gestures after the removed one.
			if (index < gesturePinchIndex)
				gesturePinchIndex--;
		}

		if (gestures.size() == 0) {
			// With no gestures left, the handler is rebuilt with event type -1 and the plain
			// touch-end event is turned back on.
			jniEvents = AndroidUI.createEventHandler(spratActivity, this, jniEvents, 0, -1);
			jniEvents.enableOnTouchEndEvent();
		}

	}

	public void enableEvent__N(long jni, int eventType) {
		// Stores the native reference that every fired event carries. A value of -1 is stored but
		// creates no handler.
		eventJniRef = jni;

		if (jni != -1)
			jniEvents = AndroidUI.createEventHandler(spratActivity, this, jniEvents, jni, eventType);
	}

	public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {
		this.parentTouchEnable = parentTouchEnable;
		this.touchEnable = touchEnable;
		// The handler gets the combined flag, so touch works only when both this view and its
		// parent allow it.
		jniEvents = AndroidUI.enableTouch(this, jniEvents, (touchEnable && parentTouchEnable));
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {

			// Flings that drift more than the off-path limit on either axis are ignored; with the
			// defaults that limit is 1000 pixels.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_VERTICAL_MAX_OFF_PATH || Math.abs(e1.getX() - e2.getX()) > SWIPE_HORIZONTAL_MAX_OFF_PATH)
				return false;

			boolean leftSwipe = false, rightSwipe = false, upSwipe = false, downSwipe = false;
			int leftIndex = -1, rightIndex = -1, upIndex = -1, downIndex = -1;

			// When several swipe gestures share a direction, the last one in the list is reported.
			for (int i = 0; i < gestures.size(); i++) {

				if (gestures.get(i).getGestureType().contentEquals("swipe")) {

					if (gestures.get(i).getDirection().contentEquals("left")) {
						leftSwipe = true;
						leftIndex = i;
					}

					else if (gestures.get(i).getDirection().contentEquals("right")) {
						rightSwipe = true;
						rightIndex = i;
					}

					else if (gestures.get(i).getDirection().contentEquals("up")) {
						upSwipe = true;
						upIndex = i;
					}

					else if (gestures.get(i).getDirection().contentEquals("down")) {
						downSwipe = true;
						downIndex = i;
					}
				}
			}

			// When xDiff equals yDiff, both axes stay possible and the horizontal checks come
			// first.
			final float xDiff = Math.abs(e1.getX() - e2.getX());
			final float yDiff = Math.abs(e1.getY() - e2.getY());

			// Only the dominant axis of the fling can produce a swipe
			if (xDiff > yDiff)
				upSwipe = downSwipe = false;

			else if (yDiff > xDiff)
				leftSwipe = rightSwipe = false;

			// Example after setPosition__N with width 500: a fling from x 400 to x 250 at 600 px/s
			// moves 150 > 100 pixels, faster than 200 px/s, so the left gesture fires as event
			// 504. Only the first matching branch fires.
			if (e1.getX() - e2.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && leftSwipe) {

				JSONObject jsobj = new JSONObject();

				jsobj.put("left", gestures.get(leftIndex).toString());
				jsobj.put("id", gestures.get(leftIndex).getId());
				jsobj.put("gestureType", gestures.get(leftIndex).getGestureType());
				jsobj.put("direction", gestures.get(leftIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(leftIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(leftIndex).getRequiredTaps());

				spratActivity.fireNativeEvent(504, jsobj.toString(), eventJniRef);
				// e2 is the fling's final event, so marking its time stops onTouchEvent from also
				// reporting touch end for it.
				gestureEventTime = e2.getEventTime();
			}

			else if (e2.getX() - e1.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && rightSwipe) {

				JSONObject jsobj = new JSONObject();

				jsobj.put("right", gestures.get(rightIndex).toString());
				jsobj.put("id", gestures.get(rightIndex).getId());
				jsobj.put("gestureType", gestures.get(rightIndex).getGestureType());
				jsobj.put("direction", gestures.get(rightIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(rightIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(rightIndex).getRequiredTaps());

				spratActivity.fireNativeEvent(502, jsobj.toString(), eventJniRef);
				gestureEventTime = e2.getEventTime();
			}

			else if (e1.getY() - e2.getY() > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && upSwipe) {

				JSONObject jsobj = new JSONObject();

				jsobj.put("up", gestures.get(upIndex).toString());
				jsobj.put("id", gestures.get(upIndex).getId());
				jsobj.put("gestureType", gestures.get(upIndex).getGestureType());
				jsobj.put("direction", gestures.get(upIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(upIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(upIndex).getRequiredTaps());

				spratActivity.fireNativeEvent(501, jsobj.toString(), eventJniRef);
				gestureEventTime = e2.getEventTime();
			}

			else if (e2.getY() - e1.getY() > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && downSwipe) {

				JSONObject jsobj = new JSONObject();

				jsobj.put("down", gestures.get(downIndex).toString());
				jsobj.put("id", gestures.get(downIndex).getId());
				jsobj.put("gestureType", gestures.get(downIndex).getGestureType());
				jsobj.put("direction", gestures.get(downIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(downIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(downIndex).getRequiredTaps());

				spratActivity.fireNativeEvent(503, jsobj.toString(), eventJniRef);
				gestureEventTime = e2.getEventTime();
			}

		} catch (Exception e) {
		}

		// Always false, leaving the outcome to the other handlers in onTouchEvent.
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	public void setPosition__N(final int left, final int top, final int width, final int height, final int pivotX, final int pivotY) {
		// The layout, the size fields and the swipe thresholds are all updated inside the Runnable
		// handed to runUiOperation.
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				AndroidUI.setPosition(SpCanvas.this, left, top, width, height, pivotX, pivotY);

				if (SpCanvas.this.height != height || SpCanvas.this.width != width) {
					SpCanvas.this.height = height;
					SpCanvas.this.width = width;
				}

				// Example: width 400 and height 800 give minimum swipe distances of 80 and 160
				// pixels and off-path limits of 440 and 880.
				SWIPE_HORIZONTAL_MIN_DISTANCE = (int) (0.2 * width);
				SWIPE_VERTICAL_MIN_DISTANCE = (int) (0.2 * height); 
				SWIPE_HORIZONTAL_MAX_OFF_PATH = (int) (1.1*width);
				SWIPE_VERTICAL_MAX_OFF_PATH = (int) (1.1*height); 
			}
		});
	}

	public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
		// These setters forward straight to AndroidUI helpers with this view or the given value.
		AndroidUI.setVisible(this, visible, enabled, showOnTop);
	}

	public void setElevation__N(float elevation) {
		AndroidUI.setElevation(this, elevation);
	}

	public void setRippleEffectColor__N(int color) {
		AndroidUI.setRippleEffectColor(color);
	}

	public void setRippleEffectEnabled__N(boolean enabled) {
		AndroidUI.setRippleEffectEnabled(this, enabled);
	}

	public void setRippleEffectMask__N(String mask) {
		AndroidUI.setRippleEffectMask(mask);
	}

	public void setNativeObjectRef__N(long objRef) {
		// Must be set before the worker starts; see objectJniRef.
		this.objectJniRef = objRef;
	}

	public void setProperties__N(boolean loop, int loopPeriod) {
		this.loop = loop;
		this.loopPeriod = loopPeriod;

		// Turning loop on wakes a waiting worker, so frames resume without a reDraw__N. Turning it
		// off takes effect after the current frame, when the worker next waits.
		if (loop && workerThread != null && workerThread.getState() == Thread.State.WAITING) {
			synchronized (workerThread) {
				workerThread.notifyAll();
				spratActivity.fireNativeEvent(128, eventJniRef);
			}

		}
	}

	public boolean onScale(ScaleGestureDetector detector) {

		float velocity = 0;

		// The pinch velocity is the magnitude of the last computed x and y velocities, in pixels
		// per second. It is 0 while no tracker is kept, as after a cancel.
		if (mVelocityTracker != null)
			velocity = (float) Math.sqrt(Math.pow(mVelocityTracker.getXVelocity(), 2) + Math.pow(mVelocityTracker.getYVelocity(), 2));

		final JSONObject js = new JSONObject();

		try {
			js.put("velocity", velocity);
			js.put("scale", detector.getScaleFactor());

			// The id is added only once a pinch gesture has been registered.
			if (gesturePinchIndex != -1)
				js.put("id", gestures.get(gesturePinchIndex).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Event 515 fires on every scale step.
		spratActivity.fireNativeEvent(515, js.toString(), eventJniRef);
		// Returning false leaves the step unhandled, so the detector keeps accumulating and
		// getScaleFactor stays relative to the span at the start of the pinch.
		return false;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// While pinch is disabled the detector starts no scale gesture, so onScale is not called.
		return isPinchEnabled();
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		// Stores the time of the event that ended the pinch, so an ACTION_UP with that same time
		// does not also fire touch end.
		gestureEventTime = detector.getEventTime();
	}

	public boolean isPinchEnabled() {
		return pinchEnabled;
	}

	public void setPinchEnabled(boolean value) {
		this.pinchEnabled = value;
	}

	public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
	}

	int animationAmount = 0, animationProperty = 0, animationDuration = 0;

	public void animateContent(int duration, int endvalue, String prop) {
		animationDuration = duration;
		// Integer division: duration 500 and endvalue 200 give 0, and a duration of 0 throws
		// ArithmeticException.
		animationAmount = endvalue / duration;
		animationProperty = -1;

		// Maps y to 0, x to 1, width to 2 and height to 3, each name in lower or capitalised form;
		// any other name leaves -1.
		if (prop.equals("y") || prop.equals("Y"))
			animationProperty = 0;

		else if (prop.equals("x") || prop.equals("X"))
			animationProperty = 1;

		else if (prop.equals("width") || prop.equals("Width"))
			animationProperty = 2;

		else if (prop.equals("height") || prop.equals("Height"))
			animationProperty = 3;
	}

	public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY, int from, int to, long eventJniRef) {
		AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to, eventJniRef);
	}

	public void setZOrderOnTop__N(boolean b) {
		setZOrderOnTop(b);
	}
}
