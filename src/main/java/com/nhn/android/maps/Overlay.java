/*
 * Base class for a map layer, whose drawing and input hooks do nothing or return false unless a
 * subclass overrides them. drawFrame renders by calling draw. The static drawDrawable places a
 * drawable at a screen point and can render it as a flattened, slanted shadow instead.
 */
package com.nhn.android.maps;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class Overlay {
	private boolean visible;

	protected boolean tapEnabled;

	protected boolean focusable;

	protected boolean clickable;

	/**
	 * Default stacking value, readable and settable through getZOrder and setZOrder.
	 */
	private int zOrder = 7000;

	protected void setViewSize(int width, int height) {
	}

	/**
	 * Drawable bounds are treated as offsets from (x, y), since the canvas is moved there first.
	 * For a shadow the drawable is tinted with the fixed color through SRC_IN, which keeps only
	 * its shape, then slanted and squashed to half height. The filter is cleared afterwards so the
	 * next normal draw is not tinted, and save/restore leaves the canvas transform as it was.
	 */
	public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (shadow) {
			drawable.setColorFilter(0x7F000000, PorterDuff.Mode.SRC_IN);
		}

		canvas.save();
		canvas.translate(x, y);

		if (shadow) {
			canvas.skew(-0.9f, 0f);
			canvas.scale(1f, 0.5f);
		}

		drawable.draw(canvas);
		if (shadow) {
			drawable.clearColorFilter();
		}
		canvas.restore();
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public void drawOnTop(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Draws one frame through draw and reports false.
	 */
	public boolean drawFrame(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	public int getZOrder() {
		return zOrder;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public boolean isClickable() {
		return clickable;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Only a shown overlay that draws map labels goes into the zoom snapshot (ZoomAnimation); the
	 * others are drawn live over it.
	 */
	public boolean isHidden() {
		return false;
	}

	public boolean isShowLabel() {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent, MapView mapView) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent keyEvent, MapView mapView) {
		return false;
	}

	public boolean onTap(int x, int y, MapView mapView) {
		return false;
	}

	public boolean onTouchDown(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onTouchUp(MotionEvent event, MapView mapView) {
		return false;
	}

	public void setTapEnabled(boolean enabled) {
		tapEnabled = enabled;
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}
}
