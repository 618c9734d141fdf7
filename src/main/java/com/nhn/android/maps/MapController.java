package com.nhn.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.map.MapEngine;
import geo.Flags;
import geo.GeoPoint;
import geo.PixelPoint;
import util.Guard;

/**
 * Map view controller
 *
 */
public class MapController {
	public static interface OnChangeListener {
		/**
		 * Called when traffic version is changed.
		 * 교통 정보가 수정되었을때의 Event 를 알리는 Listener 입니다.
		 */
		public void onChanged();
	}

	// fling 처리에 사용하는 터치 핸들러
	private FlingHandler flingHandler;
	
	private OnChangeListener changeListener;

	/** 맵 컨트롤러 사용 여부 */
	private boolean enabled = true;

	/** 지도 이동 허용 여부 */
	private boolean moveEnabled = true;

	private final PixelPoint downPoint = new PixelPoint();
	private final PixelPoint lastPoint = new PixelPoint();

	private MotionEvent lastEvent;

	private final int[] coordBuffer = { 0, 0 };

	private final Rect clipRect = new Rect();
	private final Rect visibleRect = new Rect();
	private final Rect mapRect = new Rect();
	private final MapView mapView;
	private final Point tmpPoint = new Point();

	/** 지도 회전 허용 여부 */
	private boolean rotateEnabled = true;

	/** 지도 이동 애니메이터 */
	private final PanAnimator panAnimator;

	/** 애니메이션 핸들러 */
	private final ZoomAnimation zoomAnimation;

	private final MapEngine mapState;
	private final TileRenderer renderer;
	private final MapProjection projection;
	private final TouchHandler eventHandler;

	/**
	 * NMapController 인스턴스를 생성합니다.
	 * @param mapView
	 * @param mapState
	 * @param renderer
	 * @param mapProjection
	 * @param eventHandler
	 */
	protected MapController(MapView mapView, MapEngine mapState, TileRenderer renderer, MapProjection mapProjection, TouchHandler eventHandler) {
		this.mapView = mapView;
		this.mapState = mapState;
		this.renderer = renderer;
		this.projection = mapProjection;
		this.eventHandler = eventHandler;

		panAnimator = new PanAnimator(mapView, mapState, this, mapProjection);
		zoomAnimation = new ZoomAnimation(mapView, mapState, this, mapProjection);
	}
	/**
	 * 지도를 한단계 확대합니다.
	 */
	private boolean tryZoomIn() {
		if (!enabled) {
			return false;
		}

		mapState.canZoomIn();
		// zoomInOnCenter checks the limit itself and returns false at the maximum level.
		return zoomInOnCenter();
	}

	/**
	 * 지도를 한단계 축소합니다.
	 */
	private boolean tryZoomOut() {
		if (!enabled) {
			return false;
		}

		mapState.canZoomOut();
		return zoomOutOnCenter();
	}
	/**
	 * 좌표기준으로 zoom 레벨을 변경합니다.
	 * 
	 * @param rect
	 * @param zoomLevel
	 */
	private void zoomToRect(Rect rect, int zoomLevel) {
		// Integer midpoint. For example, left 10 and right 15 give 12.
		int centerX = (rect.left + rect.right) / 2;
		int centerY = (rect.top + rect.bottom) / 2;

		setPixelCenterAndZoom(centerX, centerY, zoomLevel);
	}

	/**
	 * String 으로 정의된 Text 의 값을 [,]로 파싱하여 4개의 string array 를 가져옵니다.
	 * 4개 미만으로 정의된 parameter 에 대해서는 첫번째 element 를 반복적용합니다.
	 * @param displayOptions
	 * @return String[]
	 */
	private String[] splitToFour(String displayOptions) {

		// Always returns four entries. For example, "a,b" gives [a, b, a, a], and tokens past the
		// fourth are dropped.
		String[] source = new String[4];
		int i = 0;
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		splitter.setString(displayOptions);
		while (splitter.hasNext()) {
			if (i < 4) {
				source[i++] = splitter.next();
			} else {
				break;
			}
		}

		// With no token at all, every slot gets the whole input.
		if (i < 1) {
			for (int j = 0; j < 4; j++) {
				source[j] = displayOptions;
			}
		} else if (i < 4) {
			for (int j = i; j < 4; j++) {
				source[j] = source[0];
			}
		}
		return source;
	}

	/**
	 * 현재 터치 X, Y 좌표를 lastPoint 에 저장합니다.
	 *
	 * @param x
	 * @param y
	 */
	private void setLastPoint(int x, int y) {
		lastPoint.pixelX = x;
		lastPoint.pixelY = y;
	}

	// ------------

	/**
	 * 터치 또는 제스처/애니메이션이 진행 중일때 true 를 리턴합니다.
	 */
	protected boolean isGestureActive() {
		if (isTouchActive()) {
			return true;
		}
		return isGestureBusy();
	}

	/**
	 * 터치 방향과 관련된 Point 를 초기화합니다.
	 */
	protected void resetTouchState() {
		// -1 is the no-touch marker that isTouchActive tests for.
		downPoint.pixelX = -1;
		downPoint.pixelY = -1;
		lastPoint.pixelX = -1;
		lastPoint.pixelY = -1;
		lastEvent = null;
	}

	// ------------

	/**
	 * 한단계 줌인이 가능한지의 여부를 체크합니다.
	 */
	public boolean canZoomIn() {
		if (!enabled) {
			return false;
		}

		return mapState.canZoomIn();
	}

	/**
	 * 사용자가 터치중인지의 여부를 체크합니다.
	 * 
	 */
	protected boolean isTouchActive() {
		// Any x from 0 up counts as touching, so only the -1 written by resetTouchState reads as
		// no touch.
		return this.lastPoint.pixelX >= 0;
	}

	/**
	 * 한단계 줌아웃이 가능한지의 여부를 체크합니다.
	 */
	public boolean canZoomOut() {
		if (!enabled) {
			return false;
		}

		return mapState.canZoomOut();
	}

	// ------------

	/** 비동기 방식으로 지도를 다시 그립니다. */
	protected void postRedraw() {
		mapView.postInvalidate();
	}

	/**
	 * 다시 그리기를 요청합니다. 호출 즉시 다시 그리는 것은 아니며 큐 형태로 리드로잉 요청 시점을 결정합니다.
	 */
	protected void redraw() {
		mapView.invalidate();
	}

	/**
	 * fling with deceleration 동작을 실행합니다.
	 * 
	 */
	public boolean startFling() {
		if (!enabled) {
			return false;
		}

		return flingHandler.startFling(true);
	}

	/** 현재 지도 이동 관련 애니메이션을 멈춥니다. */
	protected void stopAnimation() {
		if (panAnimator != null) {
			panAnimator.cancelAnimation(false);
		}
	}

	// ------------

	/**
	 * 빠른 swipe 후 fling with deceleration 동작을 실행한다.
	 * 
	 * @param velocityX
	 * @param velocityY
	 * @return boolean
	 */
	public boolean onFling(int velocityX, int velocityY) {
		return flingHandler.fling(true, velocityX, velocityY);
	}

	// ------------

	/**
	 * 지도의 Clip 영역을 구해옵니다.
	 * @see #setClipBounds(int, int, int, int)
	 * @see #setVisibleBounds(int, int, int, int)
	 * @see #setVisibleRegion(int, int, int, int)
	 */
	protected Rect getClipRect() {
		return clipRect;
	}

	// ------------

	/**
	 * MapView 에 현재 설정된 영역의 지도를 출력하기 위해 적당한 크기 및 중심점을 구해 해당영역이 지도의 중심에 되도록 합니다.
	 * 
	 * @param rect 기준 좌표
	 */
	public void zoomToBounds(Rect rect) {
		int level = computeZoomLevelFor(rect);
		zoomToRect(rect, level);
	}

	/**
	 * 사용가능한 지도의 영역을 구해옵니다.
	 * @see #setClipBounds(int, int, int, int)
	 * @see #setVisibleBounds(int, int, int, int)
	 * @see #setVisibleRegion(int, int, int, int)
	 * @return Rect
	 */
	public Rect getVisibleRect() {
		// Returns the field itself, so callers that modify it change the controller's visible
		// area.
		return visibleRect;
	}

	/**
	 * MapView 에 current view window 기준의 좌표의 영역을 구하여 적당한 크기 및 중심점을 구해 해당영역이 지도의 중심에 되도록 합니다.
	 * 
	 * @param rect 경위도 E6 좌표 (top 이 북쪽)
	 */
	public void zoomToGeoRect(Rect rect) {
		Rect result = projection.toMapRect(rect, null);
		zoomToBounds(result);
	}

	/**
	 * 지도가 화면에 보여지고 있는 중심부분의 경위도 좌표를 리턴합니다.
	 * 
	 * @return GeoPoint
	 */
	public GeoPoint getCenterGeoPoint() {
		return getCenterGeoPointAdjusted(true);
	}

	// ------------

	/**
	 * current view window 기준의 좌표의 영역을 구하여 적당한 크기 및 중심점을 구해 해당영역이 지도의 중심에 되도록 합니다.
	 * 
	 * zoomLevel 이 0 보다 크면 해당 level 로 설정합니다.
	 * 
	 * @param rect 경위도 E6 좌표 (top 이 북쪽)
	 * @param zoomLevel
	 */
	public void zoomToGeoRectAtLevel(Rect rect, int zoomLevel) {
		// A level of 0 or below means the fitting level is computed from rect.
		if (zoomLevel > 0) {
			Rect result = projection.toMapRect(rect, null);
			zoomToRect(result, zoomLevel);
		} else {
			zoomToGeoRect(rect);
		}
	}

	/**
	 * 지도가 화면에 보여지고 있는 중심부분의 경위도 좌표를 리턴합니다.
	 * 
	 * @return GeoPoint
	 */
	public GeoPoint getCenterGeoPointAdjusted(boolean withBound) {
		// While the event handler intercepts, the engine center is returned, and the visible-area
		// adjustment is skipped.
		if (eventHandler.shouldIntercept()) {
			return mapState.getCenterGeo();
		} else if (withBound && isVisibleAreaReduced()) {
			// The visible-area center is in view coordinates and is transformed before projecting
			// when the view is transformed.
			Point screenCenter = new Point(visibleRect.centerX(), visibleRect.centerY());
			if (mapView.isTransformed()) {
				mapView.transformPoint(screenCenter);
			}
			return projection.getGeoPoint(screenCenter.x, screenCenter.y);
		} else {
			return mapState.getCenterGeo();
		}
	}

	/**
	 * 현재 MapView 내에 설정된 영역에 대한 지도의 중심부분의 픽셀 좌표를 구해옵니다.
	 * 
	 * @return PixelPoint
	 */
	public PixelPoint getCenterPixel() {
		return getCenterPixelAdjusted(true);
	}

	/**
	 * 현재 MapView 내에 설정된 영역에 대한 지도의 중심부분의 픽셀 좌표를 구해옵니다.
	 * 
	 * @param withBound
	 * @return PixelPoint
	 */
	public PixelPoint getCenterPixelAdjusted(boolean withBound) {
		if (eventHandler.shouldIntercept()) {
			return mapState.getCenterPoint();
		} else if (withBound && isVisibleAreaReduced()) {
			Point screenCenter = new Point(visibleRect.centerX(), visibleRect.centerY());
			if (mapView.isTransformed()) {
				mapView.transformPoint(screenCenter);
			}
			return projection.getMapPoint(screenCenter.x, screenCenter.y);
		} else {
			return mapState.getCenterPoint();
		}
	}

	// ------------

	public boolean isShowTraffic() {
		 return mapState.isShowTraffic();
	}
	public int getMinZoom() {
		return mapState.getMinZoom();
	}
	public int getMaxZoom() {
		return mapState.getMaxZoom();
	}


	public Rect getMapRect() {
		return this.mapRect;
	}
	
	public int getMapCenterY() {
		return mapRect.centerY();
	}
	
	public int getMapHeight() {
		return mapRect.height();
	}	
	
	public int getMapWidth() {
		return mapRect.width();
	}
	
	public int getVisibleCenterY() {
		return visibleRect.centerY();
	}
	
	/**
	 * 현재 지도가 출력되는 단계를 구해옵니다 
	 * 
	 */
	public int getZoomLevel() {
		return mapState.getZoom();
	}

	/**
	 * rect 정보를 기준으로 해당 영역을 모두 보여줄 수 있는 zoomLevel 을 가져옵니다.
	 * 
	 * @param rect 기준 좌표
	 * @return int : 현재 적용되어야 하는 zoom level
	 */	
	public int computeZoomLevelFor(Rect rect) {
		// Keeps a 20 px margin on each side. When the visible area is reduced, half the hidden
		// width and height is added. For example, a 1080-wide map with an 880-wide visible area
		// gives an X offset of 20 + 100 = 120.
		PixelPoint offset = new PixelPoint(20, 20);
		if (isVisibleAreaReduced()) {
			offset.pixelX += (mapRect.width() - visibleRect.width()) / 2;
			offset.pixelY += (mapRect.height() - visibleRect.height()) / 2;
		}
		if (mapView.isTransformed()) {
			mapView.adjustPoint(offset, false);
		}
		// The offset is in screen pixels and must be brought to map scale before the engine
		// compares it with rect.
		PixelPoint adjustedOffset = projection.unscalePoint(offset);
		return mapState.findZoomForBounds(rect.left, rect.top, rect.right, rect.bottom, adjustedOffset);
	}

	// ------------
	protected void onBoundsChanged() {
		return;
	}
	public boolean isBusy() {
		// True while the user gestures, a pan animation runs, or a zoom animation snapshot exists.
		return isGestureBusy() || isAnimationRunning();
	}

	// ------------

	/**
	 * GestureEvent 가 currentController 혹은 overlay 등을 이용하는 중일 경우 true.
	 */
	public boolean isUserInteracting() {
		if (eventHandler.shouldIntercept()) {
			return true;
		} 
		return false;
	}

	/**
	 * 현재 사용자가 지도를 gesture 하는중이거나 이동 애니메이션이 진행 중일 경우 true.
	 */
	public boolean isGestureBusy() {
		if (mapView.getFlingHandler().isActive()) {
			return true;
		}
		if (panAnimator != null && panAnimator.isAnimating()) {
			return true;
		}
		return false;
	}

	// ------------

	/**
	 * 지도의 회전 허용 유무를 리턴합니다.
	 * 
	 */
	public boolean isRotateEnabled() {
		return rotateEnabled;
	}
	protected PanAnimator getPanAnimator() {
		return panAnimator;
	}

	/**
	 * animation 효과정보.
	 */
	public boolean isAnimationRunning() {
		boolean result = false;
		if (zoomAnimation != null) {
			result = zoomAnimation.hasSnapshot();
		}
		return result;
	}

	/**
	 * zoom level 을 변경하고 다시 그리기를 요청합니다.
	 */
	protected void applyZoomLevel(int zoomLevel) {
		if (setZoomLevel(zoomLevel)) {
			postRedraw();
		}
	}

	/**
	 * 현재 MapSurface 가 사용가능한 영역이 제한되어 있는지의 여부를 체크합니다
	 * 
	 * @return boolean
	 */
	public boolean isVisibleAreaReduced() {
		// A visible rect with zero width or height counts as not reduced, so the full map is used.
		return (visibleRect.width() > 0 && visibleRect.height() > 0)
				&& ((visibleRect.height() != mapRect.height()) || (visibleRect.width() != mapRect
						.width()));

	}
	protected void onSizeChanged(int w, int h) {
		// A size change resets the clip, map and visible areas to the whole view, discarding
		// earlier bounds.
		clipRect.set(0, 0, w, h);
		mapRect.set(0, 0, w, h);
		visibleRect.set(0, 0, w, h);
		projection.updateViewSize(w, h);
		onBoundsChanged();
	}

	/**
	 * NMapView 가 사용가능한 영역이 제한되어 있을 때, 실제 사용하고 있는 중심점에 대한 정보값을 지도의 중심으로 갱신합니다..
	 */
	protected void syncProjectionOffset() {
		if (eventHandler.shouldIntercept()){
			return;
		}
		// When the visible area is smaller than the view, this shifts the projection so the engine
		// center lands on the visible area's center instead of the view's center. It is skipped
		// while the event handler intercepts.
		if (isVisibleAreaReduced()) {
			PixelPoint delta = new PixelPoint();
	        if (visibleRect.width() != mapRect.width()) {
	            delta.pixelX = visibleRect.centerX() - mapRect.centerX();
	        }
			if (visibleRect.height() != mapRect.height()) {
			    // Y uses the opposite sign from X (map center minus visible center). For example,
			    // a 1920-high map with the visible area from 400 to 1920 gives a visible center of
			    // 1160, so delta Y is 960 - 1160 = -200.
			    delta.pixelY = mapRect.centerY() - visibleRect.centerY();
			}
			if (mapView.isTransformed()) {
				mapView.adjustPoint(delta, true);
			}
			projection.moveTo(delta);
		}
	}
	protected void setClipBounds(int left, int top, int right, int bottom) {
		// Same rules as setVisibleBounds: negatives clamp to 0, and an oversize rect is logged and
		// ignored.
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		int width = right - left;
		int height = bottom - top;
		if (width > mapRect.width() || height > mapRect.height()) {
			Log.w("NMapController", "setClipBounds: left=" + left + ", top=" + top + ", right=" + right
					+ ", bottom=" + bottom);
			return;
		}
		if (mapView.isTransformed()) {
			left += mapRect.left;
			top += mapRect.top;
			right = left + width;
			bottom = top + height;
		}
		clipRect.set(left, top, right, bottom);
	}

	protected boolean isScrollAllowed() {
		if (!moveEnabled) {
			return false;
		}
		if (eventHandler.shouldIntercept()) {
			return false;
		}
		if (mapView.isTransformed()) {
			return false;
		}
		return true;
	}
	// ------------

	/**
	 * 진행 중인 이동 애니메이션을 멈추고 지도를 이동합니다.
	 * 
	 */
	protected void moveBy(int dx, int dy, boolean byUser) {
		if (panAnimator != null) {
			panAnimator.cancelAnimation(false);
		}
		scrollBy(dx, dy, false, byUser);
	}

	/**
	 * 지도 중심점이 변경되었을 때의 처리
	 */

	protected void notifyMapChanged() {
		renderer.onTilesChanged(true);
		eventHandler.notifyDragIfMoved();
	}

	/**
	 * 지도를 주어진 픽셀 만큼 이동합니다.
	 */
	protected void scrollBy(int dx, int dy, boolean appendTile, boolean byUser) {
		// Movement is skipped only when moving is disabled and the call comes from a direct drag.
		if (!moveEnabled && byUser) {
			return;
		}
		PixelPoint offset = new PixelPoint(-dx, dy);
		// The screen delta is unscaled to map scale before the engine clamps and applies it.
		PixelPoint adjustedOffset = projection.unscalePoint(offset);
		mapState.clampToView(adjustedOffset);

		renderer.onTilesChanged(appendTile);
		if (!appendTile) {
			eventHandler.markMoving();
		}
	}

	// ------------

	/**
	 * 현재 지도를 zoom in 합니다.
	 * 
	 * @return 요청 처리 유/무
	 */
	protected boolean zoomInOnCenter() {
		if (mapState.canZoomIn()) {
			PixelPoint center = getCenterPixel();
			setPixelCenterAndZoom(center.pixelX, center.pixelY, mapState.getZoom() + 1);
			return true;
		}
		return false;
	}

	/**
	 * 현재 지도를 zoom out 합니다.
	 * 
	 * @return 요청 처리 유/무
	 */
	protected boolean zoomOutOnCenter() {
		if (mapState.canZoomOut()) {
			PixelPoint center = getCenterPixel();
			setPixelCenterAndZoom(center.pixelX, center.pixelY, mapState.getZoom() - 1);
			return true;
		}
		return false;
	}
	
	protected void onTouchDown(MotionEvent e) {
		downPoint.pixelX = (int) e.getX();
		downPoint.pixelY = (int) e.getY();
		lastEvent = e;
		setLastPoint(downPoint.pixelX, downPoint.pixelY);
		// The touch point is recorded before motion is suspended, so isTouchActive holds for the
		// following moves.
		stopMotion();
	}

	/**
	 * 현재 지도 이동 및 animation 을 멈춥니다.
	 */
	protected void stopMotion() {
		mapState.suspend();
		eventHandler.markMoving();
	}

	// ------------

	/**
	 * FlingHandler instance 를 설정합니다.
	 * 
	 */
	protected void setFlingHandler(FlingHandler handler) {
		this.flingHandler = handler;
	}

	/**
	 * 상태에 따라 animation 을 재시작합니다.
	 */
	protected void restartAnimationIfNeeded() {
		// Tiles are reloaded only when idle and some tile is still loading.
		if (isBusy()) {
			return;
		}
		if (renderer.hasLoadingTile()) {
			renderer.onTilesChanged(true);
		}
	}

	// ------------

	/**
	 * zoom level 을 변경합니다. geo 와 screen 이 주어지면 해당 지점이 화면의 같은 위치에 남도록 지도를 이동합니다.
	 */
	protected boolean changeZoomLevel(int zoomLevel, GeoPoint geo, Point screen) {

		if (zoomLevel != mapState.getZoom()) {
			// Captured before setZoom, because the visible-area center in map pixels changes with
			// the zoom level.
			PixelPoint oldCenter = getCenterPixel();
			PixelPoint engineCenter = mapState.getCenterPoint();

			mapState.setZoom(engineCenter.pixelX, engineCenter.pixelY, zoomLevel);

			// With an anchor, the map is scrolled by the difference so the geo point lands back on
			// the given screen point after zooming.
			if (geo != null && screen != null && isRotateEnabled()) {
				Point transformed = new Point();
				Point point = projection.toScreenPointFromGeo(geo, transformed, false);
				scrollByPixels(point.x - screen.x, point.y - screen.y, false);
			} else if (isVisibleAreaReduced()) {
				setPixelCenterAndZoom(oldCenter.pixelX, oldCenter.pixelY, zoomLevel);
			}
			eventHandler.notifyZoomLevelChange(zoomLevel);
			return true;
		}
		// Returns false when the level is unchanged, and then nothing is dispatched.
		return false;
	}

	private TrafficVersionManager.TrafficListener redrawListener = new TrafficVersionManager.TrafficListener() {
		@Override
		public void onTrafficChanged() {
			if (changeListener != null && isShowTraffic()) {
				mapView.invalidate();
			}
		}
	};
	// ------------

	/**
	 * 교통 정보 변경 리스너를 등록합니다.
	 */
	protected void registerTrafficListener() {
		if (changeListener != null && isShowTraffic()) {
			TrafficVersionManager inst = TrafficVersionManager.getInstance();
			inst.start(redrawListener);
		}
	}

	/**
	 * 주어진 key code 에 따라 새로운 지도를 그립니다
	 */
	protected boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		if (panAnimator != null && panAnimator.onKeyDownMove(keyCode)) {
			postRedraw();
			// A key press marks the map moving, and the matching key up clears it.
			eventHandler.markMoving();
			return true;
		}
		return false;
	}

	/**
	 * 지도 상태를 초기화하고 타일을 다시 그립니다.
	 */
	public void resetViewport() {
		mapState.clearAll();
		renderer.onTilesChanged(true);
	}

	/**
	 * 지도 타일 서버 URL 을 설정합니다. 바뀌면 받아 둔 타일을 버리고 새 서버에서 다시 받습니다.
	 */
	public void setTileUrls256(String[] urls) {
		if (mapState.getSession().setUrls(0, urls)) {
			resetViewport();
		}
	}

	public void setTileUrls512(String[] urls) {
		mapState.getSession().setUrls(7, urls);
	}

	/**
	 * 레이어 타일 서버 URL 을 설정합니다. 하나라도 바뀌면 true 를 리턴합니다.
	 */
	public boolean setLayerUrls(String[] vectorBuildingUrls, String[] bikeStreetUrls, String[] overlayStreetUrls,
			String[] rtsUrls, String[] overlayPoiUrls, String[] overlayBicycleUrls) {
		Flags session = mapState.getSession();
		boolean changed = session.setUrls(4, vectorBuildingUrls);
		changed |= session.setUrls(1, bikeStreetUrls);
		changed |= session.setUrls(2, overlayStreetUrls);
		changed |= session.setUrls(3, rtsUrls);
		changed |= session.setUrls(6, overlayPoiUrls);
		changed |= session.setUrls(5, overlayBicycleUrls);
		return changed;
	}

	/**
	 * 레이어가 바뀐 뒤 타일을 다시 받습니다.
	 */
	public void refreshLayers() {
		resetViewport();
	}

	// ------------
	protected boolean tryZoom(boolean zoomIn) {
		if (zoomIn) {
			return tryZoomIn();
		} else {
			return tryZoomOut();
		}
	}

	// ------------

	/**
	 * 교통 정보 변경 리스너를 해제합니다.
	 */
	protected void unregisterTrafficListener() {
		// Uses the same condition as registerTrafficListener, so removal is skipped whenever
		// registration would have been skipped.
		if (changeListener != null && isShowTraffic()) {
			TrafficVersionManager inst = TrafficVersionManager.getInstance();
			inst.removeListener(redrawListener);
		}
	}

	/**
	 * 현재 지도를 delta x, y 만큼 animation 을 수행합니다.
	 */
	public void smoothScrollBy(int dx, int dy) {
		scrollByPixels(dx, dy, true);
	}

	/**
	 * 주어진 OverlayItem 의 위치로 지도를 중앙점으로 이동합니다.
	 */
	public void showOverlayItem(OverlayItem item, boolean animate) {
		if (!Guard.isValid(item)) {
			return;
		}
		Drawable drawable = item.getDrawableForState(0);
		GeoPoint center;
		if (drawable != null && !drawable.getBounds().isEmpty()) {
			mapView.getMapProjection().toScreenPointFromMap(item.getMapPoint(), tmpPoint);
			Rect rect = item.computeBounds(drawable.getBounds(), tmpPoint);
			if (rect != null && !rect.isEmpty()) {
				// When transformed, the marker rect is rebuilt with the same size so that its
				// bottom center sits on the inverse-transformed anchor point.
				if (mapView.isTransformed()) {
					tmpPoint.x = rect.centerX();
					tmpPoint.y = rect.bottom;
					mapView.inverseTransformPoint(tmpPoint);
					int width = rect.width();
					int height = rect.height();
					rect.left = tmpPoint.x - width / 2;
					rect.top = tmpPoint.y - height;
					rect.right = rect.left + width;
					rect.bottom = rect.top + height;
				}
				int centerX = rect.centerX();
				int centerY = rect.centerY();
				// The center is transformed forward again because the projection expects
				// transformed coordinates.
				if (mapView.isTransformed()) {
					tmpPoint.x = centerX;
					tmpPoint.y = centerY;
					mapView.transformPoint(tmpPoint);
					centerX = tmpPoint.x;
					centerY = tmpPoint.y;
				}
				center = mapView.getMapProjection().getGeoPoint(centerX, centerY);
			} else {
				// Falls back to the item's own position when the drawable bounds or the computed
				// rect are empty.
				center = item.getGeoPoint();
			}
		} else {
			center = item.getGeoPoint();
		}
		setCenter(center, animate);
	}

	/**
	 * 지도에서 보여지는 영역을 설정합니다.
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setVisibleBounds(int left, int top, int right, int bottom) {
		// Negative left and top are clamped to 0. A rect wider or taller than mapRect is logged
		// and ignored, keeping the previous bounds.
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		int width = right - left;
		int height = bottom - top;
		if (width > mapRect.width() || height > mapRect.height()) {
			Log.w("NMapController", "setBoundsVisible: left=" + left + ", top=" + top + ", right=" + right
					+ ", bottom=" + bottom);
			return;
		}
		// When transformed, the bounds are taken as relative to mapRect and shifted to its origin.
		if (mapView.isTransformed()) {
			left += mapRect.left;
			top += mapRect.top;
			right = left + width;
			bottom = top + height;
		}
		visibleRect.set(left, top, right, bottom);
	}

	/**
	 * 해당 위치로 지도 중앙점을 animation 시킵니다.
	 * 
	 * @param geo
	 * @param runnable
	 */
	public void animateTo(GeoPoint geo, Runnable runnable) {
		if (panAnimator != null) {
			panAnimator.animateTo(geo, runnable, null, false);
		}
	}

	/**
	 * 중심점의 위치와 zoomLevel 을 설정합니다.
	 * 
	 * @param longitude
	 * @param latitude
	 * @param zoomLevel
	 */
	public void setCenterAndZoom(double longitude, double latitude, int zoomLevel) {
		int oldZoomLevel = mapState.getZoom();
		mapState.centerOn(longitude, latitude, zoomLevel);

		// Must run after centerOn, so the new center is placed at the visible-area center.
		syncProjectionOffset();

		if (oldZoomLevel != zoomLevel) {
			eventHandler.notifyZoomLevelChange(zoomLevel);
		}

		notifyMapChanged();
	}

	/**
	 * 주어진 GeoPoint 값을 중앙점으로 하고 animate 옵션을 적용합니다.
	 * 
	 * @param geo
	 * @param animate
	 */
	public void setCenter(GeoPoint geo, boolean animate) {
		if (panAnimator != null) {
			panAnimator.animateTo(geo, null, null, animate);
		} else {
			setCenterKeepZoom(geo);
		}
	}

	/**
	 * MapView 에 현재 설정된 영역에 대한 지도의 중심점과 zoom level 을 변경시킵니다.
	 * 
	 * @param pixelX
	 * @param pixelY
	 * @param zoomLevel
	 */
	public void setPixelCenterAndZoom(int pixelX, int pixelY, int zoomLevel) {
		// A running pan is ended at its target first, or its later frames would move the map away.
		panAnimator.cancelAnimation(true);
		int oldZoom = mapState.getZoom();
		mapState.setZoom(pixelX, pixelY, zoomLevel);
		syncProjectionOffset();

		if (oldZoom != zoomLevel) {
			// Reports the level the engine holds after setZoom, not the requested zoomLevel.
			int newZoom = mapState.getZoom();
			eventHandler.notifyZoomLevelChange(newZoom);
		}

		notifyMapChanged();
	}

	// ------------

	/**
	 * Sets center to GeoPoint without changing zoom level.
	 */
	public void setCenterKeepZoom(GeoPoint geo) {
		setCenterAndZoom(geo.longitude, geo.latitude, mapState.getZoom());
	}
	
	protected ZoomAnimation getZoomAnimation() {
		return zoomAnimation;
	}

	// ------------
	public void setCenterWithZoom(GeoPoint geo, int zoomLevel) {
		setCenterAndZoom(geo.longitude, geo.latitude, zoomLevel);
	}
	public boolean setDisplayOptionsText(String displayOptions) {
		boolean result = false;

		String[] source = null;
		// Null or empty text returns false without touching the session.
		if (displayOptions != null && displayOptions.length() > 0) {
			source = splitToFour(displayOptions);
			result = setDisplayOptionsArray(source);
		}
		return result;
	}

	protected void setVisibleRegion(int left, int top, int width, int height) {
		// The region is changed only while the view is transformed. Otherwise this method does
		// nothing.
		if (mapView.isTransformed()) {
			int right = left + width;
			int bottom = top + height;
			// mapRect is set first because setVisibleBounds and setClipBounds measure against it.
			mapRect.set(left, top, right, bottom);
			// The existing visible rect is kept only when it lies strictly inside the new map
			// origin. It is re-expressed relative to the new map and re-applied through the
			// setters, which add the mapRect offset back.
			if (visibleRect.left > mapRect.left && visibleRect.top > mapRect.top) {
				left = visibleRect.left - mapRect.left;
				top = visibleRect.top - mapRect.top;
				right = left + visibleRect.width();
				bottom = top + visibleRect.height();
				setVisibleBounds(left, top, right, bottom);
				setClipBounds(left, top, right, bottom);
				return;
			}
			// Otherwise the visible and clip areas are reset to the whole new region.
			visibleRect.set(left, top, right, bottom);
			clipRect.set(left, top, right, bottom);
		}
	}
	public boolean setDisplayOptionsArray(String[] displayOptions) {
		boolean result = false;
		if (displayOptions != null) {
			// The non-short-circuit | lets every applyOption call run, and the result is true if
			// any reports a change.
			result = result | mapState.getSession().applyOption(6, displayOptions);
		}
		return result;
	}

	protected void scrollByPixels(int dx, int dy, boolean appendTile) {
		// A pending pan animation is cancelled first so it does not move the map after this
		// scroll.
		if (panAnimator != null) {
			panAnimator.cancelAnimation(false);
		}
		if (mapView.isTransformed()) {

			// coordBuffer is reused to pass the pair through adjustCoords without allocating.
			coordBuffer[0] = dx;
			coordBuffer[1] = dy;

			mapView.adjustCoords(coordBuffer, false);
			dx = coordBuffer[0];
			dy = coordBuffer[1];
		}
		scrollBy(dx, dy, true, appendTile);
	}
	public boolean setTrafficOptionsText(String trafficOptions) {

		boolean result = false;

		String[] source = null;
		if (trafficOptions != null && trafficOptions.length() > 0) {
			source = splitToFour(trafficOptions);
			result = setTrafficOptionsArray(source);
		}
		return result;
	}

	/**
	 * Touch Event Move 발생시 이를 처리합니다.
	 */

	protected void onTouchMove(MotionEvent event) {
		if (!isTouchActive()) {
			resetTouchState();
			return;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The sign is inverted so the map follows the finger. For example, a move from x 100 to x
		// 130 gives dx = -30.
		int dx = -(x - lastPoint.pixelX);
		int dy = -(y - lastPoint.pixelY);

		// Updated before scrolling so the next move measures from this event rather than from the
		// touch-down point.
		setLastPoint(x, y);

		scrollBy(dx, dy, false, true);

		eventHandler.dispatchScroll(lastEvent, event);
		// Assigned after dispatchScroll, so the handler always receives the previous event and the
		// current one as a pair.
		lastEvent = event;
	}
	public boolean setTrafficOptionsArray(String[] trafficOptions) {
		boolean result = false;
		if (trafficOptions != null) {
			result = result | mapState.getSession().applyOption(7, trafficOptions);
		}
		return result;
	}

	protected void endMotion(boolean appendTile) {
		// The engine is pruned only when idle. Endless redraw is requested only when endSuspend
		// reports a change.
		if (!isBusy()) {
			mapState.pruneAtCenter();
		}
		if (mapState.endSuspend(appendTile)) {
			redraw();
		}
		eventHandler.clearMoving();
	}
	public boolean setAllDisplayOptions(String baseMapDisplayOption,
			String semiMapDisplayOption, String satelliteDisplayOption,
			String etcDisplayOption, String trafficOption, String relativeTrafficOption) {
		boolean result = false;
		// Null options are skipped. Each non-null option is split into four values and applied,
		// even if an earlier one failed.
		if (baseMapDisplayOption != null) {
			result = result
					| mapState.getSession().applyOption(0,
							splitToFour(baseMapDisplayOption));
		}
		if (semiMapDisplayOption != null) {
			result = result
					| mapState.getSession().applyOption(1,
							splitToFour(semiMapDisplayOption));
		}
		if (satelliteDisplayOption != null) {
			result = result
					| mapState.getSession().applyOption(2,
							splitToFour(satelliteDisplayOption));
		}
		if (etcDisplayOption != null) {
			result = result
					| mapState.getSession().applyOption(3,
							splitToFour(etcDisplayOption));
		}
		if (trafficOption != null) {
			result = result
					| mapState.getSession().applyOption(4,
							splitToFour(trafficOption));
		}
		if (relativeTrafficOption != null) {
			result = result
					| mapState.getSession().applyOption(5,
							splitToFour(relativeTrafficOption));
		}
		return result;
	}

	protected boolean onKeyUp(View v, int keyCode, KeyEvent event) {
		if (panAnimator != null && panAnimator.onKeyUpMove(keyCode)) {
			postRedraw();
			eventHandler.clearMoving();
			return true;
		}
		return false;
	}
	public boolean setZoomLevel(int zoomLevel) {
		return changeZoomLevel(zoomLevel, null, null);
	}

	/**
	 * Touch Event Up 발생시 이를 처리합니다.
	 */

	protected void onTouchUp(MotionEvent event) {
		// isBusy is read before the gesture detector is reset, so tiles are appended only when no
		// gesture or pan animation is running.
		endMotion(!isBusy());
		mapView.getFlingHandler().reset();
		resetTouchState();
	}

	// ------------

	/**
	 * 교통 정보 버전이 바뀌었으면 리스너에 알리고 지도를 다시 그립니다.
	 */
	protected void pollTrafficVersion() {
		if (changeListener == null) {
			return;
		}
		if (!isShowTraffic()) {
			return;
		}
		TrafficVersionManager inst = TrafficVersionManager.getInstance();
		if (!inst.isEnabled()) {
			return;
		}
		int trafficVersion = inst.getVersion();

		// A version that differs from the session count triggers a listener notification, a new
		// load mode and a full viewport reset. The manager is then disabled so the same change is
		// not handled twice.
		if (mapState.getTrafficVersion() != trafficVersion) {
			if (changeListener != null) {
				changeListener.onChanged();
			}
			mapState.setTrafficVersion(trafficVersion);
			inst.setEnabled(false);
			resetViewport();
		}
	}
}
