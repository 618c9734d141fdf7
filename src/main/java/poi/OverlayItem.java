/*
 * Extends the map library's overlay item with an id, a marker kind and a style provider. Drawables
 * come from the provider per state, flag bits decide pinning, long press and dragging, and
 * callouts never show accessories or buttons.
 */
package poi;

import android.graphics.drawable.Drawable;

import geo.GeoPoint;

/**
 * A marker of a POI overlay: its id, its marker kind (drawn by the style provider), position and
 * title, whether a tap opens its callout, and how it may move (marker flags: 1 it follows map
 * taps, 2 it can be long-pressed, 8 it can be dragged).
 */
public class OverlayItem extends com.nhn.android.maps.OverlayItem {
	public static interface StyleProvider {
		Drawable getDrawable(int markerId, int state, com.nhn.android.maps.OverlayItem item);

		Drawable getDefaultDrawable(com.nhn.android.maps.OverlayItem item);
	}

	private final int id;
	private final int markerId;
	private final StyleProvider styleProvider;
	private int markerFlags;
	private boolean infoEnabled;

	public OverlayItem(GeoPoint point, String title, int markerId, int id, StyleProvider styleProvider) {
		super(point, title, null, null);
		this.markerId = markerId;
		this.id = id;
		this.styleProvider = styleProvider;
	}

	public int getId() {
		return id;
	}

	/**
	 * The position lives in the base item; getPoint and setPoint only forward to it.
	 */
	public GeoPoint getPoint() {
		return getGeoPoint();
	}

	public void setPoint(GeoPoint point) {
		setGeoPoint(point);
	}

	/**
	 * A tap on the marker opens its callout.
	 */
	public void setInfoEnabled(boolean enabled) {
		this.infoEnabled = enabled;
	}

	public boolean hasCallout() {
		return infoEnabled;
	}

	public void setMarkerFlags(int flags) {
		this.markerFlags = flags;
	}

	public int getMarkerFlags() {
		return markerFlags;
	}

	public boolean isPinned() {
		// The flags are bits and combine: 9 makes the item pinned and draggable but not
		// long-pressable, and 3 makes it pinned and long-pressable.
		return (markerFlags & 1) != 0;
	}

	public boolean isLongPressable() {
		return (markerFlags & 2) != 0;
	}

	public boolean isDraggable() {
		return (markerFlags & 8) != 0;
	}

	/**
	 * Callouts of these items carry no accessory and no button.
	 */
	public boolean hasAccessory() {
		return false;
	}

	public int getAccessoryType() {
		return 0;
	}

	public boolean hasCalloutButton() {
		return false;
	}

	public String getSubtitle() {
		// Reads the subtitle field inherited from the base item.
		return subtitle;
	}

	/**
	 * The marker of this kind in the given state, from the style provider.
	 */
	@Override
	public Drawable getDrawableForState(int state) {
		// If the provider returns null for this kind and state, its default drawable is used
		// instead.
		Drawable drawable = styleProvider.getDrawable(markerId, state, this);
		if (drawable == null) {
			drawable = styleProvider.getDefaultDrawable(this);
		}
		// The state is applied only to a real drawable; when both lookups give null, the caller
		// receives null.
		if (drawable != null) {
			setDrawableState(drawable, state);
		}
		return drawable;
	}
}
