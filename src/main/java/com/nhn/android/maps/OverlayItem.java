/*
 * A single map marker with a position, text and drawable. The position can be held as a GeoPoint
 * or a map PixelPoint; each getter derives and caches the missing form through GeoProjection, and
 * setGeoPoint drops the cached pixel form. An item is visible whenever it has either form. Its
 * screen bounds are filled into a shared rect owned by the item.
 */
package com.nhn.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import geo.GeoPoint;
import geo.GeoProjection;
import geo.PixelPoint;

public class OverlayItem {

	/**
	 * The row index is a 3-bit state value, so it must be 0..7: bit 1 focused, 2 pressed, 4
	 * selected, as isFocused, isPressed and isSelected read it. A negative attribute means that
	 * state must be absent.
	 */
	private static final int[][] STATE_SETS = { 
		{ -android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed }, // not-focus, not-selected, not-pressed
		{  android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed }, // focus, not-selected, not-pressed
		{ -android.R.attr.state_focused, -android.R.attr.state_selected,  android.R.attr.state_pressed }, // not-focus, not-selected, pressed
		{  android.R.attr.state_focused, -android.R.attr.state_selected,  android.R.attr.state_pressed }, // focus, not-selected, pressed
		{ -android.R.attr.state_focused,  android.R.attr.state_selected, -android.R.attr.state_pressed }, // not-focus, selected, not-pressed
		{  android.R.attr.state_focused,  android.R.attr.state_selected, -android.R.attr.state_pressed }, // focus, selected, not-pressed
		{ -android.R.attr.state_focused,  android.R.attr.state_selected,  android.R.attr.state_pressed }, // not-focus, selected, pressed
		{  android.R.attr.state_focused,  android.R.attr.state_selected,  android.R.attr.state_pressed }, // focus, selected, pressed
	};

	/**
	 * flags indexes STATE_SETS directly, so a value outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void setDrawableState(Drawable drawable, int flags) {
		drawable.setState(STATE_SETS[flags]);
	}

	protected int visibility;

	protected String title;

	protected String subtitle;

	protected GeoPoint geoPoint;

	protected Drawable drawable;

	private String description;

	private String extra;

	private int flags;

	protected PixelPoint mapPoint;

	private float anchorX;

	private float anchorY;

	private Point offset;

	protected Drawable marker;

	private Rect scratchRect = new Rect();

	public OverlayItem(GeoPoint point, String title, String subtitle, Drawable drawable) {
		reset();
		this.geoPoint = point;
		this.title = title;
		this.subtitle = subtitle;
		this.drawable = drawable;
		updateVisibility();
	}

	private void reset() {
		geoPoint = null;
		title = null;
		subtitle = null;
		drawable = null;
		description = null;
		extra = null;
		mapPoint = null;
		flags = View.GONE;
	}

	private void updateVisibility() {
		// Visible as soon as either position form exists, and GONE when both are null.
		visibility = ((geoPoint == null) && (mapPoint == null)) ? View.GONE : View.VISIBLE;
	}

	/**
	 * Centers the bounds on the anchor: width 21 and height 10 give (-10,-5,11,5), with the odd
	 * extra pixel on the right.
	 */
	public static Drawable centerDrawable(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int centerX = (width / 2);
		int height = drawable.getIntrinsicHeight();
		int centerY = (height / 2);
		drawable.setBounds(-centerX, -centerY, width - centerX, height - centerY);
		return drawable;
	}

	/**
	 * Puts the drawable above the anchor, centered across it: width 20 and height 30 give
	 * (-10,-29,10,1), so the bottom row of pixels sits on the anchor row.
	 */
	public static Drawable alignDrawableAboveAnchor(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int centerX = (width / 2);
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-centerX, 1 - height, width - centerX, 1);
		return drawable;
	}

	public static boolean isSelected(int state) {
		return ((state & 4) != 0);
	}

	public static boolean isFocused(int state) {
		return ((state & 1) != 0);
	}

	public static boolean isPressed(int state) {
		return ((state & 2) != 0);
	}

	/**
	 * setGeoPoint recomputes visibility and discards a value set here.
	 */
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	private Rect bounds = new Rect();

	public Rect getBounds() {
		return bounds;
	}

	protected Drawable getMarker() {
		return marker;
	}

	/**
	 * Returns scratchRect, which the next call overwrites. When an offset is set it also moves
	 * position itself, so the caller draws at the shifted point.
	 */
	protected Rect computeOffsetRect(Rect rect, Point position) {
		if (rect != null) {
			scratchRect.set(rect);
			scratchRect.offset(position.x, position.y);
			if (offset != null) {
				scratchRect.offset(offset.x, offset.y);
				position.x += offset.x;
				position.y += offset.y;
			}
			return scratchRect;
		}
		return null;
	}

	protected int getFlags() {
		return flags;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	/**
	 * Applies the state to the item's own drawable, which changes that shared drawable, and
	 * returns null when the item has none.
	 */
	public Drawable getDrawableForState(int state) {
		if (drawable != null) {
			setDrawableState(drawable, state);
		}
		return this.drawable;
	}

	/**
	 * Converts lazily from the pixel point and keeps the result.
	 */
	public GeoPoint getGeoPoint() {
		if ((geoPoint == null) && (mapPoint != null)) {
			geoPoint = GeoProjection.pixelPointToGeo(mapPoint);
		}
		return geoPoint;
	}

	/**
	 * Converts lazily from the geo point and caches it until setGeoPoint clears it.
	 */
	public PixelPoint getMapPoint() {
		if ((mapPoint == null) && (geoPoint != null)) {
			mapPoint = GeoProjection.geoToPixel(geoPoint);
		}
		return mapPoint;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public int getVisibility() {
		return visibility;
	}

	public boolean isTitleEmpty() {
		return (title == null) || (title.length() == 0);
	}

	public void setAnchor(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	/**
	 * Fills and returns the same rect getBounds exposes, offset to the screen position; a null
	 * rect gives null and leaves bounds unchanged.
	 */
	protected Rect computeBounds(Rect rect, Point position) {
		if (rect != null) {
			bounds.set(rect);
			bounds.offset(position.x, position.y);
			return bounds;
		}
		return null;
	}

	protected void setMarker(Drawable drawable) {
		marker = drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setGeoPoint(GeoPoint point) {
		this.geoPoint = point;
		// Dropped so getMapPoint recomputes it from the new position.
		this.mapPoint = null;
		updateVisibility();
	}

	@Override
	public String toString() {
		// Formatted longitude first, as "lng,lat".
		float lng = (float) geoPoint.getLongitude();
		float lat = (float) geoPoint.getLatitude();
		return lng + "," + lat;
	}
}
