/*
 * Wraps the platform ScaleGestureDetector: each scale event stores its factor in scaleDelta and
 * asks the listener, and only a taken step is folded into scaleFactor. The platform detector
 * measures the next step from the last taken one, so untaken steps pile up in the next delta.
 */
package com.nhn.android.maps;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection for the map: reports each scale step to the listener, with the step's factor
 * (getScaleDelta) and the factor since the pinch began (getScaleFactor). Pinches that start
 * outside the bounds (when set) are ignored.
 */
public class MapScaleGestureDetector {
	public static class SimpleScaleListener {
		/**
		 * Returning true takes the step; otherwise the next step measures from this one's start.
		 */
		public boolean onScale(MapScaleGestureDetector detector) {
			// This default takes no step, so a listener that does not override it leaves
			// scaleFactor at 1.
			return false;
		}
	}

	private final ScaleGestureDetector detector;
	private final SimpleScaleListener listener;
	private final Rect bounds;
	private float scaleFactor = 1;
	private float scaleDelta = 1;

	public MapScaleGestureDetector(Context context, SimpleScaleListener scaleListener, Rect mapBounds) {
		this.listener = scaleListener;
		this.bounds = mapBounds;
		this.detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
				// Both factors start over at each pinch.
				scaleFactor = 1;
				scaleDelta = 1;
				// No bounds or empty bounds accept every pinch; otherwise the focus point,
				// truncated to int, must lie inside, and false makes the platform detector send no
				// scale steps for that gesture.
				return bounds == null || bounds.isEmpty() || bounds.contains((int) scaleDetector.getFocusX(), (int) scaleDetector.getFocusY());
			}

			@Override
			public boolean onScale(ScaleGestureDetector scaleDetector) {
				scaleDelta = scaleDetector.getScaleFactor();
				boolean taken = listener.onScale(MapScaleGestureDetector.this);
				if (taken) {
					// Example: taken steps of 1.2 and then 1.1 leave scaleFactor at 1.32 and
					// scaleDelta at 1.
					scaleFactor *= scaleDelta;
					scaleDelta = 1;
				}
				return taken;
			}
		});
		// Double-tap zooms the map, so double-tap-and-drag must not scale.
		this.detector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		// During a listener call scaleDelta holds the pending step, so the total includes it:
		// scaleFactor 1.32 with a pending 0.9 gives 1.188.
		return scaleFactor * scaleDelta;
	}

	public float getScaleDelta() {
		return scaleDelta;
	}

	public float getFocusY() {
		return detector.getFocusY();
	}
}
