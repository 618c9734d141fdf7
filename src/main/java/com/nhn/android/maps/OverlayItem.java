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

	public static void setDrawableState(Drawable drawable, int flags) {
		drawable.setState(STATE_SETS[flags]);
	}

	protected int visibility;

	protected String title;

	protected String subtitle;

	protected GeoPoint pixelBounds;

	protected Drawable drawable;

	private String description;

	private String extra;

	private int flags;

	protected PixelPoint geoBounds;

	private float anchorX;

	private float anchorY;

	private Point offset;

	protected Drawable marker;

	private Rect scratchRect = new Rect();

	public OverlayItem(GeoPoint pixelsPointE6, String title, String subtitle, Drawable drawable) {
		reset();
		this.pixelBounds = pixelsPointE6;
		this.title = title;
		this.subtitle = subtitle;
		this.drawable = drawable;
		updateVisibility();
	}

	private void reset() {
		pixelBounds = null;
		title = null;
		subtitle = null;
		drawable = null;
		description = null;
		extra = null;
		geoBounds = null;
		flags = View.GONE;
	}

	private void updateVisibility() {
		// Visible as soon as either position is known.
		visibility = ((pixelBounds == null) && (geoBounds == null)) ? View.GONE : View.VISIBLE;
	}

	public static Drawable centerDrawable(Drawable d) {
		int width = d.getIntrinsicWidth();
		// Example: 21x10 gives bounds (-10,-5,11,5), so an odd width puts the extra pixel right of
		// the anchor.
		int centerX = (width / 2);
		int height = d.getIntrinsicHeight();
		int centerY = (height / 2);
		d.setBounds(-centerX, -centerY, width - centerX, height - centerY);
		return d;
	}

	public static Drawable alignDrawableAboveAnchor(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int centerX = (width / 2);
		int height = drawable.getIntrinsicHeight();
		// Bottom is 1 because Rect's bottom is exclusive, so the last row sits on the anchor.
		// Example: height 30 gives top -29.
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
	 * setPixelBounds recomputes visibility and discards a value set here.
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

	protected Rect computeOffsetRect(Rect rect, Point position) {
		if (rect != null) {
			// Returns the shared scratchRect. With an offset, position is also moved, which
			// changes the caller's point.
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

	public Drawable getDrawableForState(int state) {
		if (drawable != null) {
			// Changes the state of the item's own drawable, and returns null when it has none.
			setDrawableState(drawable, state);
		}
		return this.drawable;
	}

	public GeoPoint getPixelBounds() {
		// Converted lazily and cached.
		if ((pixelBounds == null) && (geoBounds != null)) {
			pixelBounds = GeoProjection.pixelPointToGeo(geoBounds);
		}
		return pixelBounds;
	}

	public PixelPoint getGeoBounds() {
		if ((geoBounds == null) && (pixelBounds != null)) {
			geoBounds = GeoProjection.geoToPixel(pixelBounds);
		}
		return geoBounds;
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

	protected Rect computeBounds(Rect rect, Point position) {
		if (rect != null) {
			// Stored in the item's own bounds, so getBounds returns the last computed screen rect.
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

	public void setPixelBounds(GeoPoint pixelPointE6) {
		this.pixelBounds = pixelPointE6;
		// Dropped so getGeoBounds recomputes it from the new position.
		this.geoBounds = null;
		updateVisibility();
	}

	@Override
	public String toString() {
		float lng = (float) pixelBounds.getLongitude();
		float lat = (float) pixelBounds.getLatitude();
		return lng + "," + lat;
	}
}
