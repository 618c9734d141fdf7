/*
 * Converts between geographic points, global map pixels and on-screen points for the map view. A
 * map pixel is offset by the engine viewport origin, multiplied by scale, and flipped vertically
 * against the stored view height, because map y grows upward and view y grows downward.
 * toPixelPoint undoes this. On top of that, matrix adds a gesture transform for map-to-screen
 * calls, and inverseMatrix removes it first for screen-to-map calls; updateMatrix rebuilds both.
 * The shared scratch objects pointBuffer and tempPoint are locked on tempPoint in updateMatrix and
 * transformScreenPoint.
 */
package com.nhn.android.maps;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import geo.Flags;
import geo.GeoPoint;
import geo.GeoProjection;
import geo.MathUtil;
import geo.PixelPoint;
import geo.PixelRect;
import geo.Size;
import geo.TileIndex;
import app.map.MapEngine;
import app.map.Tile;

public class MapProjection {
	private final MapEngine engine;

	private final Size viewSize = new Size();

	/**
	 * Ratio of view pixels to map pixels; isScaled compares it to 1 with a tolerance, and the
	 * conversions below take a plain offset-and-flip branch when it matches.
	 */
	private float scale = 1;

	private final Matrix matrix = new Matrix();

	private final Matrix inverseMatrix = new Matrix();

	private final float[] pointBuffer = new float[2];

	private final Point tempPoint = new Point();

	protected MapProjection(MapEngine engine) {
		this.engine = engine;
		resetMatrices();
	}

	/**
	 * The int casts truncate toward zero, so a mapped (10.7, -3.4) becomes (10, -3).
	 */
	private void applyMatrixToPoint() {
		pointBuffer[0] = tempPoint.x;
		pointBuffer[1] = tempPoint.y;

		matrix.mapPoints(pointBuffer);

		tempPoint.x = (int) pointBuffer[0];
		tempPoint.y = (int) pointBuffer[1];
	}

	/**
	 * Converts geoPoint, and the point the given meters away along longitudeAtDistance, through a
	 * tile index at zoom and back to view pixels, then combines their x and y offsets with
	 * MathUtil.combinedLength.
	 */
	protected float measureDistance(GeoPoint geoPoint, float meters, int zoom) {
		PixelPoint pixelPoint = GeoProjection.geoToPixel(geoPoint);
		TileIndex tileIndex = GeoProjection.computeTileIndex(new TileIndex(zoom, pixelPoint.pixelX,
				pixelPoint.pixelY), null);

		PixelPoint topLeft = toViewPoint(GeoProjection.tileIndexToPixel(tileIndex));

		double lonAtDistance = GeoProjection.longitudeAtDistance(geoPoint.longitude, geoPoint.latitude,
				meters);
		PixelPoint mapPoint = GeoProjection.geoToPixel(new GeoPoint(lonAtDistance, geoPoint.latitude));
		// Reuses the same TileIndex, which is safe only because topLeft was already derived from
		// its first value.
		tileIndex.setFromPixel(zoom, mapPoint.pixelX, mapPoint.pixelY);
		PixelPoint bottomRight = toViewPoint(GeoProjection.tileIndexToPixel(GeoProjection.computeTileIndex(
				tileIndex, null)));

		int w = Math.abs(topLeft.pixelX - bottomRight.pixelX);
		int h = Math.abs(topLeft.pixelY - bottomRight.pixelY);
		return MathUtil.combinedLength(w, h);
	}

	/**
	 * Global pixels are made local for the engine's current zoom, then projected to view space.
	 * useMatrix false gives the position before any gesture transform. A null point gets a new
	 * Point; otherwise the caller's point is filled and returned.
	 */
	protected Point toScreenPointFromMap(PixelPoint pixelPoint, Point point, boolean useMatrix) {
		int zoom = engine.getZoom();

		PixelPoint viewPoint = toViewPoint(GeoProjection.globalPixelToLocal(zoom, pixelPoint.pixelX,
				pixelPoint.pixelY));
		tempPoint.x = viewPoint.pixelX;
		tempPoint.y = viewPoint.pixelY;
		if (useMatrix == true) {
			applyMatrixToPoint();
		}
		if (point == null) {
			point = new Point();
		}
		point.x = tempPoint.x;
		point.y = tempPoint.y;
		return point;
	}

	protected Point toScreenPointFromGeo(GeoPoint geoPoint, Point point, boolean useMatrix) {
		PixelPoint pixelPoint = GeoProjection.geoToPixel(geoPoint);
		return toScreenPointFromMap(pixelPoint, point, useMatrix);
	}

	/**
	 * Divides in place, and the compound assignment narrows back to int, so 301 at scale 2 becomes
	 * 150.
	 */
	protected PixelPoint unscalePoint(PixelPoint point) {
		if (isScaled()) {
			point.pixelX /= scale;
			point.pixelY /= scale;
		}
		return point;
	}

	/**
	 * Places the tile's extent relative to the viewport origin, then scales and flips it so the
	 * origin is the top-left in view space. Unscaled example: with view height 800, a tile 100
	 * above the viewport origin and 256 high gets top 800 - (100 + 256) = 444. rectF is written
	 * only in the scaled branch, so it must be non-null there.
	 */
	protected PixelRect computeTileBounds(Tile tile, PixelRect bounds, RectF rectF) {
		PixelRect mapBounds = engine.getViewport();
		PixelRect tileBounds = tile.getExtent();

		PixelPoint boundsTopLeft = bounds.origin;
		boundsTopLeft.pixelX = tileBounds.origin.pixelX - mapBounds.origin.pixelX;
		boundsTopLeft.pixelY = tileBounds.origin.pixelY - mapBounds.origin.pixelY;
		bounds.size.width = tileBounds.size.width;
		bounds.size.height = tileBounds.size.height;

		if (isScaled()) {
			float left = boundsTopLeft.pixelX * scale;
			float top = boundsTopLeft.pixelY * scale;
			float w = bounds.size.width * scale;
			float h = bounds.size.height * scale;
			left = Math.round(left);
			top = Math.round(top);
			top = viewSize.height - (top + h);
			boundsTopLeft.pixelX = (int) left;
			boundsTopLeft.pixelY = (int) top;
			bounds.size.width = (int) w;
			bounds.size.height = (int) h;
			rectF.left = left;
			rectF.top = top;
			rectF.right = left + w;
			rectF.bottom = top + h;
		} else {
			boundsTopLeft.pixelY = viewSize.height - (boundsTopLeft.pixelY + bounds.size.height);
		}

		return bounds;
	}

	/**
	 * Maps both corners through getMapPoint. Because y flips, the result's origin y comes from the
	 * bottom-right corner, and its height is topLeft minus bottomRight.
	 */
	protected PixelRect convertBoundsToScreen(PixelRect pixelRect) {
		PixelPoint topLeft = getMapPoint(pixelRect.origin.pixelX, pixelRect.origin.pixelY);
		PixelPoint bottomRight = getMapPoint(pixelRect.origin.pixelX + pixelRect.size.width,
				pixelRect.origin.pixelY + pixelRect.size.height);
		PixelRect bounds = new PixelRect();
		bounds.origin.pixelX = topLeft.pixelX;
		bounds.origin.pixelY = bottomRight.pixelY;
		bounds.size.width = bottomRight.pixelX - topLeft.pixelX;
		bounds.size.height = topLeft.pixelY - bottomRight.pixelY;
		return bounds;
	}

	protected Size getViewSize() {
		return viewSize;
	}

	/**
	 * Builds matrix in this order: move the pivot's screen point to (0,0), scale, move it to the
	 * translation, then apply the caller's matrix plus a shift of (pivot - translation). With an
	 * identity caller matrix, pivot (100,200), scale 2 and translation (10,20), the pivot goes to
	 * (0,0), then (10,20), then back to (100,200), so it stays fixed. The caller's matrix is
	 * modified in place.
	 */
	protected void updateMatrix(Matrix matrix, float scale, GeoPoint pivotPoint, float translationX,
			float translationY) {

		// Resetting first makes toScreenPoint, which applies matrix, return the pivot's
		// untransformed screen position.
		this.matrix.reset();

		float dx;
		float dy;
		synchronized (tempPoint) {
			toScreenPoint(pivotPoint, tempPoint);
			this.matrix.postTranslate(-tempPoint.x, -tempPoint.y);
			this.matrix.postScale(scale, scale);
			this.matrix.postTranslate(translationX, translationY);
			dx = tempPoint.x - translationX;
			dy = tempPoint.y - translationY;
		}
		matrix.postTranslate(dx, dy);

		this.matrix.postConcat(matrix);

		// When inversion fails, inverseMatrix keeps its previous value, so screen-to-map lookups
		// go on using the old transform.
		if (!this.matrix.invert(inverseMatrix)) {
			Log.e("NMapProjection", "Setting singular matrix " + this.matrix);
		}
	}

	/**
	 * Keeps the full size for the y flip but gives the engine map-pixel dimensions, so 1080x1920
	 * at scale 2 becomes 540x960.
	 */
	protected boolean updateViewSize(int w, int h) {
		viewSize.set(w, h);

		if (isScaled()) {
			w /= scale;
			h /= scale;
		}

		return engine.setViewSize(w, h);
	}

	/**
	 * Inverse of toViewPoint: y is flipped against the view height before dividing by scale.
	 * Unscaled example: height 800, y 700 and origin y 1000 give map y 1100.
	 */
	protected PixelPoint toPixelPoint(int x, int y) {
		PixelPoint pixelPoint;
		PixelRect mapBounds = engine.getViewport();

		pixelPoint = new PixelPoint(x, y);
		if (isScaled()) {
			pixelPoint.pixelX = mapBounds.origin.pixelX + (int) (x / scale);
			pixelPoint.pixelY = mapBounds.origin.pixelY + (int) ((viewSize.height - y) / scale);
		} else {
			pixelPoint.pixelX = mapBounds.origin.pixelX + x;
			pixelPoint.pixelY = mapBounds.origin.pixelY + (viewSize.height - y);
		}

		return pixelPoint;
	}

	protected void moveTo(PixelPoint point) {
		point = unscalePoint(point);
		engine.clampToView(point);
	}

	/**
	 * Only when both stored dimensions are positive does this contact the engine; otherwise it
	 * returns false.
	 */
	protected boolean hasValidSize() {
		boolean result = false;
		if ((viewSize.width > 0) && (viewSize.height > 0)) {
			result = updateViewSize(viewSize.width, viewSize.height);
		}
		return result;
	}

	/**
	 * Removes the gesture transform, then the viewport projection. It shares the tempPoint lock
	 * with updateMatrix because both use pointBuffer.
	 */
	protected PixelPoint transformScreenPoint(int screenX, int screenY) {
		int transformedX, transformedY;
		synchronized (tempPoint) {
			pointBuffer[0] = screenX;
			pointBuffer[1] = screenY;
			inverseMatrix.mapPoints(pointBuffer);
			transformedX = (int) pointBuffer[0];
			transformedY = (int) pointBuffer[1];
		}
		return toPixelPoint(transformedX, transformedY);
	}

	/**
	 * Mutates and returns point. Unscaled example: height 800, viewport origin (500, 1000) and
	 * point (600, 1100) give (100, 700).
	 */
	protected PixelPoint toViewPoint(PixelPoint point) {
		PixelRect mapBounds = engine.getViewport();
		if (isScaled()) {
			point.pixelX = (int) ((point.pixelX - mapBounds.origin.pixelX) * scale);
			point.pixelY = viewSize.height
					- (int) ((point.pixelY - mapBounds.origin.pixelY) * scale);
		} else {
			point.pixelX -= mapBounds.origin.pixelX;
			point.pixelY = viewSize.height - (point.pixelY - mapBounds.origin.pixelY);
		}
		return point;
	}

	protected void resetMatrices() {
		matrix.reset();
		inverseMatrix.reset();
	}

	public GeoPoint getGeoPoint(int screenX, int screenY) {
		PixelPoint mapPoint = transformScreenPoint(screenX, screenY);
		return engine.toGeoPoint(mapPoint);
	}

	public PixelPoint getMapPoint(int screenX, int screenY) {
		PixelPoint mapPoint = transformScreenPoint(screenX, screenY);
		return engine.toZoomedPoint(mapPoint);
	}

	/**
	 * The bottom screen edge has the lower map y, so its corner supplies the origin y.
	 */
	public PixelRect getVisibleBounds() {
		PixelPoint topLeft = getMapPoint(0, 0);
		PixelPoint bottomRight = getMapPoint(viewSize.width, viewSize.height);
		PixelRect bounds = new PixelRect();
		bounds.origin.pixelX = topLeft.pixelX;
		bounds.origin.pixelY = bottomRight.pixelY;
		bounds.size.width = bottomRight.pixelX - topLeft.pixelX;
		bounds.size.height = topLeft.pixelY - bottomRight.pixelY;
		return bounds;
	}

	public boolean isAnimating() {
		if (Flags.enabled) {
			return engine.getSession().isAnimating();
		} else {
			return false;
		}
	}

	public boolean isScaled() {
		return MathUtil.floatsEqual(scale, 1) == false;
	}

	/**
	 * mapRadius applies the matrix's mean scale to the pixel distance; translation has no effect.
	 */
	public float getScreenRadius(GeoPoint geoPoint, float meters) {
		float worldRadius = measureDistance(geoPoint, meters, engine.getZoom());
		return matrix.mapRadius(worldRadius);
	}

	/**
	 * Projects the left/top and right/bottom pairs of geoRect as two geographic corners. The
	 * second pair is set with setE6 on the same GeoPoint.
	 */
	public Rect toMapRect(Rect geoRect, Rect mapRect) {
		if (mapRect == null) {
			mapRect = new Rect();
		}

		GeoPoint westNorth = new GeoPoint(geoRect.left, geoRect.top);
		PixelPoint westNorthMc = GeoProjection.geoToPixel(westNorth);
		mapRect.left = westNorthMc.pixelX;
		mapRect.top = westNorthMc.pixelY;

		westNorth.setE6(geoRect.right, geoRect.bottom);
		westNorthMc = GeoProjection.geoToPixel(westNorth);
		mapRect.right = westNorthMc.pixelX;
		mapRect.bottom = westNorthMc.pixelY;

		return mapRect;
	}

	public Point toScreenPointFromMap(PixelPoint pixelPoint, Point point) {
		return toScreenPointFromMap(pixelPoint, point, true);
	}

	public Point toScreenPoint(GeoPoint geoPoint, Point point) {
		return toScreenPointFromGeo(geoPoint, point, true);
	}
}
