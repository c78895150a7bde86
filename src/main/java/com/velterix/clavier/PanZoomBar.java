/*
 * Turns one-finger drags into a pan and two-finger pinches into a zoom factor. After every touch
 * event it reports offsetX divided by the view width, the scale and the touch mode to a
 * PanZoomListener. touchMode goes to TM_DRAG on first touch, to TM_ZOOM when a second finger lands
 * and back on its lift. onDraw records the view size used for that fraction and clamps the
 * offsets.
 */
package com.velterix.clavier;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PanZoomBar extends AppCompatImageView {
public static final int DEFAULT_MODE = PanZoomBar.TM_NONE;
public float scale = 1.0f;
public int touchMode = TM_NONE;
public static final int TM_NONE = 0;
public static final int TM_DRAG = 1;
public static final int TM_ZOOM = 2;
public float touchDownX = 0.0f;
public float touchDownY = 0.0f;
public float offsetX = 0.0f;
public float offsetY = 0.0f;
public boolean hasMoved = false;
/**
 * Offsets saved when a second finger lifts; ACTION_DOWN subtracts them so the next drag continues
 * from them, and ACTION_UP clears only anchorX.
 */
public float anchorX = 0.0f;
public float anchorY = 0f;
public PanZoomListener panZoomListener;
public float viewHeight;
public float viewWidth;
public final ScaleGestureDetector scaleDetector;

public PanZoomBar( Context context, AttributeSet attrs ) {
super( context, attrs );
scaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
}

@Override
public void onDraw(Canvas canvas) {
super.onDraw( canvas );

viewWidth = getWidth();
viewHeight = getHeight();
canvas.save();
canvas.scale( scale, scale );
// Offsets stay between -(scale - 1) times the size and 0: with scale 2 and width 100, offsetX -150
// becomes -100 and 20 becomes 0.
if( offsetX * -1.0f < 0.0f ) {
offsetX = 0.0f;
} else if( offsetX * -1.0f > (scale - 1.0f) * viewWidth ) {
offsetX = (1.0f - scale) * viewWidth;
}
if( offsetY * -1.0f < 0.0f ) {
offsetY = 0.0f;
} else if( (offsetY * -1.0f) > (scale - 1.0f) * viewHeight ) {
offsetY = (1.0f - scale) * viewHeight;
}
canvas.translate( offsetX / scale, offsetY / scale );
canvas.restore();
}

@Override
public boolean onTouchEvent( MotionEvent event ) {
if( null == event ) {
return false;
}
switch( event.getActionMasked() ) {
case MotionEvent.ACTION_DOWN:
touchMode = TM_DRAG;
if( null != panZoomListener ) {
scale = 1f;
final float factor = offsetX / viewWidth;
panZoomListener.onPanZoom( factor, 1f, TM_NONE );
}
touchDownX = event.getX() - anchorX;
touchDownY = event.getY() - anchorY;
break;
case MotionEvent.ACTION_MOVE: {
// With anchorX 30 and a down at x 100, touchDownX is 70, so a move to 150 gives offsetX 80 and
// distance 50, setting hasMoved.
offsetX = event.getX() - touchDownX;
offsetY = event.getY() - touchDownY;
final double distance = Math.sqrt(
        Math.pow( event.getX() - (touchDownX + anchorX), 2 ) +
        Math.pow( event.getY() - (touchDownY + anchorY), 2 ));
if( distance > 0 ) {
hasMoved = true;
}
break;
}
case MotionEvent.ACTION_POINTER_DOWN:
touchMode = TM_ZOOM;
break;
case MotionEvent.ACTION_UP: {
touchMode = TM_NONE;
hasMoved = false;
// the keyboard keeps the shifted range: the next touch shifts it from there
offsetX = 0.0f;
anchorX = 0.0f;
break;
}
case MotionEvent.ACTION_POINTER_UP:
touchMode = TM_DRAG;
anchorX = offsetX;
anchorY = offsetY;
break;
default:
break;
}
// Runs after the switch, so a pinch's new scale is already set when the listener is called.
scaleDetector.onTouchEvent( event );
if( null != panZoomListener ) {
if( TM_NONE == touchMode ) {
scale = 1f;
}
final float factor = offsetX / viewWidth;
panZoomListener.onPanZoom( factor, scale, touchMode );
}
// Redraws only while zooming, or while dragging a zoomed view that has moved.
if( (TM_DRAG == touchMode && scale != 1f && hasMoved) || TM_ZOOM == touchMode ) {
invalidate();
}
return true;
}

public void setPanZoomListener( PanZoomListener listener ) {
panZoomListener = listener;
}

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
@Override
public boolean onScale( ScaleGestureDetector detector ) {
scale *= detector.getScaleFactor();
// Scale 8 times a factor of 1.5 gives 12, which is cut to 10.
scale = Math.max( 0.1f, Math.min( scale, 10.0f ));
return true;
}
}

public interface PanZoomListener {
void onPanZoom( float pan, float zoom, int state );
}
}
