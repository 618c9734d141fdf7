/*
 * MapView feeds each touch to track, which resets a VelocityTracker on every down. A fling started
 * through startFling or fling runs a Scroller from (0,0), and MapView's onDraw calls step each
 * frame to move the map by the scroller's change through MapController, then endMotion once the
 * scroller finishes. The pinching flag, set on a second finger and cleared by reset, blocks
 * velocity flings, and isActive reports a pinch or a fling.
 */
package com.nhn.android.maps;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Fling handler of the map view: tracks the touch velocity, moves the map frame by frame while a
 * fling runs, and tells whether a gesture (a pinch or a fling) is active.
 */
class FlingHandler {
	private final MapView mapView;
	private final MapController controller;
	private final Scroller scroller;
	private final int minVelocity;
	private final int maxVelocity;
	private VelocityTracker velocityTracker;
	private boolean flinging;
	private boolean pinching;
	private int lastX;
	private int lastY;

	FlingHandler(MapView mapView, MapController controller) {
		this.mapView = mapView;
		this.controller = controller;
		this.scroller = new Scroller(mapView.getContext());
		ViewConfiguration configuration = ViewConfiguration.get(mapView.getContext());
		// These thresholds come scaled for the display density, so they are in pixels per second
		// for this screen.
		this.minVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * A down stops a running fling and starts a new velocity measurement.
	 */
	void track(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			stop();
			// The tracker is obtained on the first down and cleared on later downs, so one tracker
			// serves every gesture.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
		}
		// Moves that arrive before any down are not measured, since no tracker exists yet.
		if (velocityTracker != null) {
			velocityTracker.addMovement(event);
		}
	}

	void setPinching(boolean pinching) {
		this.pinching = pinching;
	}

	/**
	 * Flings with the measured touch velocity; false when it is too slow for a fling.
	 */
	protected boolean startFling(boolean decelerate) {
		// No down has been seen, or a pinch is active, so releasing two fingers never flings the
		// map.
		if (velocityTracker == null || pinching) {
			return false;
		}
		// Units of 1000 give pixels per second, capped at the maximum fling velocity.
		velocityTracker.computeCurrentVelocity(1000, maxVelocity);
		int velocityX = (int) velocityTracker.getXVelocity();
		int velocityY = (int) velocityTracker.getYVelocity();
		// Only when both axes are slow is the fling refused: with a minimum of 50, (30, 400)
		// flings and (30, 40) does not.
		if (Math.abs(velocityX) < minVelocity && Math.abs(velocityY) < minVelocity) {
			return false;
		}
		return fling(decelerate, velocityX, velocityY);
	}

	/**
	 * Moves the map the way a finger with this velocity (px/s) went: slowing down, or at an even
	 * speed over 250 ms.
	 */
	protected boolean fling(boolean decelerate, int velocityX, int velocityY) {
		// The scroller starts at (0,0), so lastX and lastY hold its previous position and step
		// moves by the difference.
		lastX = 0;
		lastY = 0;
		if (decelerate) {
			// Unbounded limits let the decelerating fling run until the scroller's friction stops
			// it.
			scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
		} else {
			// The even move covers what the velocity covers in 250 ms: 2000 px/s becomes 500 px.
			scroller.startScroll(0, 0, velocityX / 4, velocityY / 4, 250);
		}
		flinging = true;
		// Asks for a frame so onDraw begins calling step.
		mapView.postInvalidate();
		return true;
	}

	/**
	 * One frame of the fling; false once no fling runs.
	 */
	boolean step() {
		if (!flinging) {
			return false;
		}
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// The map moves by the negated change: the scroller going from 0 to 30 gives moveBy
			// -30.
			controller.moveBy(lastX - x, lastY - y, true);
			lastX = x;
			lastY = y;
			return true;
		}
		// endMotion runs once when the scroller finishes; later calls return false at the first
		// check.
		flinging = false;
		controller.endMotion(true);
		return false;
	}

	void stop() {
		// Stopping here skips endMotion, unlike a fling that runs out in step.
		if (flinging) {
			scroller.forceFinished(true);
			flinging = false;
		}
	}

	protected boolean isActive() {
		return pinching || flinging;
	}

	/**
	 * Called when the last finger is up: the pinch is over.
	 */
	protected void reset() {
		pinching = false;
	}
}
