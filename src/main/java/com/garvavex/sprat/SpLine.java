/*
 * Draws one straight line, solid or dashed, through the centre of the view at a set angle, and
 * hands geometry, visibility, animation and event calls to shared AndroidUI helpers. setColor__N
 * sets up the single Paint that onDraw reuses. setRotation__N only stores the angle, which onDraw
 * applies on the next draw. A touch is passed on only while both the view's own flag and its
 * parent flag are on. Gesture and pinch calls are accepted but have no effect.
 */
package com.garvavex.sprat;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class SpLine extends View implements AndroidUI.WithAnimatable,
          AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture {

  private SpratAndroidActivity spratAndroid;
  /**
   * Handler that AndroidUI.createEventHandler and AndroidUI.enableTouch return; each call receives
   * the current handler and stores the one it gets back.
   */
  private AndroidUI.EventNativeBridge jniEvents;
  /**
   * Angle in degrees; onDraw negates it, so a positive value turns the line counterclockwise.
   */
  private int rotation;
  private Paint paint = new Paint();
  private boolean touchEnable;
  private boolean parentTouchEnable;

  public SpLine(SpratAndroidActivity context) {
    super(context);
    spratAndroid = context;
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
        setStateListAnimator( null );
    }
  }

  @Override
  protected void onDraw( Canvas canvas ) {
    super.onDraw( canvas );
    int saveCount = canvas.save();
    // The segment's half-length is the larger half-dimension. Example: a 200 by 100 view gives wdt
    // 100, ht 50 and maxLength 100, so after moving to the centre the segment runs from x -100 to
    // 100.
    float wdt = getWidth() / 2.0f;
    float ht = getHeight() / 2.0f;
    float maxLength = Math.max( wdt, ht );
    canvas.translate( wdt, ht );
    canvas.rotate( rotation * -1 );
    // Moving up by ht and then drawing at y = ht cancel out, so the segment lies on the rotated
    // axis through the centre.
    canvas.translate( 0, -ht );
    canvas.drawLine( -maxLength, ht, maxLength, ht, paint );
    canvas.restoreToCount( saveCount );
  }

  public void setColor__N( int color, float thickness, float opacity, boolean onLine ) {
    // Opacity from 0 to 1 maps to an alpha byte with clamping: 0.5 gives 127.5, which rounds to
    // 128, and 1.2 gives 306, clamped to 255. RGB comes from the low 24 bits of color, and any
    // alpha already in color is replaced.
    int alpha = Math.min( 255, Math.max( 0, Math.round( opacity * 255.0f ) ) );
    int androidColor = alpha << 24 | color & 0xFFFFFF;
    paint.setColor( androidColor );
    paint.setStyle( Paint.Style.STROKE );
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
      spratAndroid.runOnUiThread( new Runnable() {
        @Override
        public void run() {
          // The layer change goes through the activity's runOnUiThread, so it may take effect
          // after this method returns, while the paint changes below apply at once.
          setLayerType( View.LAYER_TYPE_SOFTWARE, null ); // No hardware 
        }
      } );
    }

    // A thickness at or below 0.01 gives stroke width 0, which Android draws as a one-pixel
    // hairline; the dash lengths then use 1.0, so the pattern stays 5 on and 2 off.
    if( thickness > 0.01 ) {
      paint.setStrokeWidth( thickness );
    } else {
      float thick = 1.0f;
      paint.setStrokeWidth( 0.0f );
      thickness = thick;
    }
    if( onLine ) {
      // Dash lengths scale with thickness: a thickness of 2 gives 10 pixels drawn and 4 skipped,
      // starting at phase 0.
      paint.setPathEffect( new DashPathEffect( new float[]{ 5 * thickness, 2 * thickness }, 0 ) );
    } else {
      paint.setPathEffect( null );
    }
  }

  public void setRotation__N( int rotation ) {
    this.rotation = rotation;
  }

  @Override
  public void setPosition__N( int x,
                              int y,
                              int width, int height,
                              int pivotX, int pivotY )
  {
    AndroidUI.setPosition( this, x, y, width, height, pivotX, pivotY );
  }

  @Override
  public void setVisible__N( boolean visible, boolean animated, boolean bringToFront ) {
    AndroidUI.setVisible( this, visible, animated, bringToFront );
  }

  @Override
  public void setElevation__N( float elevation ) {
    AndroidUI.setElevation( this, elevation );
  }

  @Override
  public void enableEvent__N( long handler, int eventlist ) {
    jniEvents = AndroidUI.createEventHandler( spratAndroid, this, jniEvents, handler, eventlist );
  }

  @Override
  public boolean onTouchEvent( MotionEvent ev ) {
    // If either flag is off this returns false, so the view does not consume the touch.
    if (touchEnable&&parentTouchEnable) return super.onTouchEvent(ev);
    return false;
  }

  @Override
  public void enableTouch__N( boolean enabled, boolean enabling) {
    parentTouchEnable = enabling;
    touchEnable = enabled;
    // Both flags are kept for onTouchEvent, and the handler enables touch only when both are true.
    jniEvents = AndroidUI.enableTouch( this, jniEvents, enabled&&enabling );
  }

  @Override
  public void animate__N( long objectID,
                          String attribute,
                          String targetValue,
                          int curve,
                          int duration, long callback )
  {
    AndroidUI.animate( this, objectID, attribute, targetValue, curve, duration, callback );
  }

  @Override
  public void revealAnimate__N( long objectRef,
                                String orientation,
                                int x,
                                int y,
                                int startRadius,
                                int endRadius,
                                long callbackRefCont)
  {
    AndroidUI.revealAnimate( this, objectRef, orientation, x, y, startRadius, endRadius,
        callbackRefCont );
  }

  @Override
  public void addGesture__N( String gestureId, String type, String direction, int requiredTouches,
       int requiredTaps )
  {}

  @Override
  public void removeGesture__N( String gestureId ) {}

  @Override
  public boolean isPinchEnabled() {
    return false;
  }

  @Override
  public void setPinchEnabled( boolean pinchEnabled ) {}
}
