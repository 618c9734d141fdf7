/*
 * Collects the pinch scale set from outside while a pinch runs; when the pinch ends, converts it
 * to whole zoom levels, clamps the result to the controller's range and zooms around the pinched
 * point.
 */
package com.nhn.android.maps;

import android.graphics.Point;

import geo.GeoPoint;

/**
 * Turns a pinch into a zoom level: the level changes by the whole doublings of the pinch scale
 * (rounded), and the pinched point stays under the fingers.
 */
public class MapZoomController {
	private final MapController controller;
	private float scale = 1;

	MapZoomController(MapController controller) {
		this.controller = controller;
	}

	/**
	 * The scale of the pinch so far, 1 when none runs.
	 */
	float getScale() {
		return scale;
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Called when the pinch snapshot is gone; scale 2 zooms in one level, 0.5 out one level.
	 */
	protected void onZoomEnd(GeoPoint center, Point screenPoint) {
		// This is log2 of the scale, rounded: scale 3 gives 1.58, so 2 levels; scale 0.7 gives
		// -0.51, so -1.
		int levels = Math.round((float) (Math.log(scale) / Math.log(2)));
		// The scale is reset before any zoom change, so the next pinch starts at 1 even when no
		// level changes.
		scale = 1;
		if (levels != 0) {
			int zoomLevel = Math.max(controller.getMinZoom(), Math.min(controller.getMaxZoom(), controller.getZoomLevel() + levels));
			controller.changeZoomLevel(zoomLevel, center, screenPoint);
		}
	}
}
