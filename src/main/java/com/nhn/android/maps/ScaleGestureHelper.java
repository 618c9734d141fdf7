/*
 * Wraps MapScaleGestureDetector and forwards pinch scaling to a single registered listener, but
 * only while more than one pointer is down. onTouchEvent records the pointer count before
 * delegating, so onScale sees the state of the current event.
 */
package com.nhn.android.maps;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

public class ScaleGestureHelper {

	public ScaleGestureHelper(Context context, Rect mapBounds) {
		gestureDetector = new MapScaleGestureDetector(context, new ScaleListener(), mapBounds);
	}

	public float getScaleFactor() {
		return this.scaleFactor;
	}

	private class ScaleListener extends MapScaleGestureDetector.SimpleScaleListener {

		@Override
		public boolean onScale(MapScaleGestureDetector detector) {
			// When there is a single pointer or no listener, the default listener handles the
			// event. Otherwise the latest factor and focus y are stored for getScaleFactor and
			// getPivotY, and the listener receives the delta.
			if (listener != null && multiTouch) {
				scaleFactor = detector.getScaleFactor();
				pivotY = detector.getFocusY();

				return listener.onScale(detector.getScaleDelta());
			} else {
				return super.onScale(detector);
			}
		}
	}

	public interface OnScaleChangeListener {
		public boolean onScale(float deltaFactor);
	}

	private OnScaleChangeListener listener = null;

	public void setListener(OnScaleChangeListener listener) {
		this.listener = listener;
	}

	private MapScaleGestureDetector gestureDetector = null;
	private boolean multiTouch = false;

	public boolean onTouchEvent(MotionEvent event) {

		multiTouch = MultiTouchSupport.getInstance().getPointerCount(event) > 1;

		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		} else {
			return false;
		}
	}

	private float scaleFactor = 0;
	private float pivotY = 0;

	public float getPivotY() {
		return this.pivotY;
	}
}
