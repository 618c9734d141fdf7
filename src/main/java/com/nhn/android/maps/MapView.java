/*
 * Owns the whole map stack: the constructor builds the projection, tile renderer, touch handler,
 * controller and animators over the shared engine and wires them together, and the engine feeds
 * the renderer only while the view is attached to a window. onDraw steps pan and fling, applies
 * the rotation, draws the zoom animation frame or the tiles, then the overlays in three passes,
 * and asks for another frame while anything moves. onTouchEvent feeds every event to the
 * long-press, fling and scale detectors, then gives each gesture to the topmost overlay that takes
 * it or to the map.
 */
package com.nhn.android.maps;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ZoomControls;

import app.map.MapDataProvider;
import app.map.MapEngine;
import app.map.result.ErrorInfo;
import geo.GeoPoint;
import geo.PixelPoint;
import res.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map view. It creates and wires the map engine, projection, tile renderer, controller and
 * animators, keeps the overlays, draws the tiles and then the overlays, and turns touches into
 * pan, fling, pinch and double-tap zoom, marker taps and map taps. It must be created in an
 * NMapActivity, which feeds it the map data.
 */
public class MapView extends ViewGroup {
	/**
	 * The touch handler keeps this listener and tells it of init results and of the animation
	 * states that StateReporter forwards.
	 */
	public static interface MapViewListener {
		/** The result of loading the map data; a null error means the map is ready. */
		void onMapInit(MapView mapView, ErrorInfo error);
		void onCenterChanged(MapView mapView, GeoPoint center);
		/** An animation starts (phase 1) or ends (phase 2): kind 1 zoom, 2 pan. */
		void onAnimationStateChange(MapView mapView, int kind, int phase);
		void onMapUpdated(MapView mapView);
		void onZoomLevelChange(MapView mapView, int zoomLevel);
	}

	public static interface MapClickListener {
		void onZoomLevelChange(MapView mapView);
		/** An animation ended. */
		void onAnimationEnd(MapView mapView);
		void onCenterChanged(MapView mapView);
	}

	public static interface MapTouchListener {
		void onClick(MapView mapView, MotionEvent event);
		void onScroll(MapView mapView, MotionEvent start, MotionEvent end);
		void onMapUp(MapView mapView, MotionEvent event);
		void onPress(MapView mapView, MotionEvent event);
		void onMove(MapView mapView, MotionEvent event);
		void onCancel(MapView mapView);
	}

	public static interface MapTouchInterceptor {
		boolean shouldIntercept();
	}

	/**
	 * onLayout puts a child with these params at the left edge, y pixels down, at its measured
	 * size; other children sit at (0,0), except the built-in zoom controls.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** Top of the child in the map view. */
		public int y;

		public LayoutParams(int width, int height, int y) {
			super(width, height);
			this.y = y;
		}
	}

	/**
	 * Tells the map state listener when an animation starts or ends.
	 */
	class StateReporter {
		/**
		 * Only forwards to the touch handler; getMapStateReporter exposes this object to
		 * subclasses and package code.
		 */
		void reportState(int kind, int phase) {
			touchHandler.notifyAnimationState(kind, phase);
		}
	}

	private final MapEngine engine;
	private final MapProjection projection;
	private final TileRenderer renderer;
	private final TouchHandler touchHandler;
	private final MapController controller;
	private final RotateAnimator rotateAnimator;
	private final LongPressDetector longPressDetector;
	private final ScaleGestureHelper scaleHelper;
	private final Rect scaleBounds = new Rect();
	private final FlingHandler flingHandler;
	private final MapZoomController zoomController;
	private final StateReporter stateReporter = new StateReporter();
	/**
	 * Copy-on-write lets onDraw and the touch loops iterate while overlays are added or removed;
	 * list order is drawing order, and touch, tap and key dispatch walk it from the end.
	 */
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private NMapActivity activity;
	private ZoomControls zoomControls;

	/** The gesture began on an overlay, which gets its further events. */
	private boolean overlayTouch;
	/**
	 * Cleared on each down, up and cancel; move and up read it to skip one-finger handling.
	 */
	private boolean multiTouch;
	/**
	 * Midpoint of the first two pointers' x, refreshed on every multi-pointer event; it is the
	 * zoom pivot's x, while the pivot's y comes from scaleHelper.
	 */
	private int pinchX;

	public MapView(Context context) {
		super(context);
		// A ViewGroup skips onDraw by default, so without this neither tiles nor overlays would be
		// drawn.
		setWillNotDraw(false);
		setFocusable(true);

		engine = MapEngine.getInstance();
		engine.setListener(MapDataProvider.getInstance().getOverlayListener());
		projection = new MapProjection(engine);
		// The renderer must exist before the controller, whose zoom animation asks for it.
		renderer = new TileRenderer(this);
		renderer.setModel(engine);
		renderer.setProjection(projection);
		renderer.setBlankTileImage(BitmapFactory.decodeResource(getResources(), R.drawable.map_blank_tile));
		touchHandler = new TouchHandler(this, engine);
		controller = new MapController(this, engine, renderer, projection, touchHandler);
		rotateAnimator = new RotateAnimator(this, controller);
		longPressDetector = new LongPressDetector(new Handler());
		flingHandler = new FlingHandler(this, controller);
		// The controller exists before the fling handler, so the handler is handed to it
		// afterwards.
		controller.setFlingHandler(flingHandler);
		zoomController = new MapZoomController(controller);
		// scaleBounds is still empty here; onSizeChanged fills this same Rect with the view's
		// size.
		scaleHelper = MultiTouchSupport.getInstance().createScaleHelper(context, scaleBounds);
		scaleHelper.setListener(new ScaleGestureHelper.OnScaleChangeListener() {
			@Override
			public boolean onScale(float deltaFactor) {
				// The snapshot scales from the pinch so far to the pinch with this step.
				float from = zoomController.getScale();
				// Example: scale 2.0 and a step of 1.1 store 2.2 and animate from 2.0 to 2.2 about
				// (pinchX, pivot y); the result says whether the zoom animation took the step.
				zoomController.setScale(from * deltaFactor);
				return controller.getZoomAnimation().startZoom(from, from * deltaFactor, pinchX, (int) scaleHelper.getPivotY());
			}
		});

		// Outside an NMapActivity the activity field stays null, and setNcpClientId throws.
		if (context instanceof NMapActivity) {
			activity = (NMapActivity) context;
			activity.setMapView(this);
		}
	}

	/**
	 * Loads the map data (tile servers) with this client id. The load starts on the next turn of
	 * the main thread, so a map state listener set right after this call hears the result even
	 * when the map data is cached.
	 */
	public void setNcpClientId(final String clientId) {
		if (activity == null) {
			throw new IllegalStateException("NMapView should be created in NMapActivity.");
		}
		activity.getMapHandler().post(new Runnable() {
			@Override
			public void run() {
				MapDataProvider.getInstance().loadData(clientId, activity.getMapHandler(), MapView.this, false);
			}
		});
	}

	/**
	 * Shows zoom buttons at the bottom right, or where params put them.
	 */
	public void setBuiltInZoomControls(boolean enabled, LayoutParams params) {
		// Calling with true while the controls exist does nothing, so new params are ignored;
		// false removes them, and a later true builds fresh ones.
		if (enabled && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons zoom one level about the view center.
					zoomAt(true, getWidth() / 2, getHeight() / 2);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomAt(false, getWidth() / 2, getHeight() / 2);
				}
			});
			if (params != null) {
				// With this class's LayoutParams, onLayout puts the controls at the left edge,
				// params.y down, not at the bottom right.
				addView(zoomControls, params);
			} else {
				addView(zoomControls);
			}
		} else if (!enabled && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	public void setOnMapStateChangeListener(MapViewListener listener) {
		touchHandler.setOnMapStateChangeListener(listener);
	}

	public MapController getMapController() {
		return controller;
	}

	public MapProjection getMapProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	protected TileRenderer getMapTileRenderer() {
		return renderer;
	}

	protected StateReporter getMapStateReporter() {
		return stateReporter;
	}

	protected FlingHandler getFlingHandler() {
		return flingHandler;
	}

	protected MapZoomController getMapZoomController() {
		return zoomController;
	}

	public void notifyInitResult(ErrorInfo error) {
		touchHandler.notifyInitResult(error);
	}

	protected void onRotateAnimationEnd() {
		postInvalidate();
	}

	protected boolean isRgb565Mode() {
		return false;
	}

	protected boolean isCenterPoint(int x, int y) {
		// An exact match with the integer half size: on a view 1081 pixels wide only x 540 counts.
		return x == getWidth() / 2 && y == getHeight() / 2;
	}

	/**
	 * Moving a touch off an item hands the gesture to the map, which then pans.
	 */
	public boolean getPanWithTouchMoveEvent() {
		return true;
	}

	public float getRotateAngle() {
		return rotateAnimator.getAngle();
	}

	public boolean isRotated() {
		// Any nonzero angle counts, which makes onTouchEvent transform every event.
		return getRotateAngle() != 0;
	}

	protected boolean isTransformed() {
		return isRotated();
	}

	/** Turns an offset by the map angle. */
	public void rotatePoint(Point point) {
		rotateAnimator.rotatePointForward(point);
	}

	/** Turns a view point about the view center by the map angle. */
	public void transformPoint(Point point) {
		rotateAnimator.rotatePoint(point);
	}

	public void inverseTransformPoint(Point point) {
		rotateAnimator.unrotatePoint(point);
	}

	protected void adjustPoint(PixelPoint offset, boolean flip) {
		rotateAnimator.transformOffset(offset, flip);
	}

	protected void adjustCoords(int[] offset, boolean flip) {
		rotateAnimator.transformOffsetArray(offset, flip);
	}

	/**
	 * Animations read the animation clock; the view's own drawing time is stale or 0 when the
	 * view is drawn outside a traversal.
	 */
	@Override
	public long getDrawingTime() {
		return AnimationUtils.currentAnimationTimeMillis();
	}

	private void zoomAt(boolean zoomIn, int x, int y) {
		// Redraws only when the zoom animation accepts the request.
		if (controller.getZoomAnimation().startZoomLevel(zoomIn, false, x, y)) {
			invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attaching and detaching follow the window lifetime, so the engine feeds the renderer
		// only while the view can be shown.
		engine.attach(renderer);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping first drops a running fling, so it does not resume moving the map when the view
		// is drawn again.
		flingHandler.stop();
		engine.detach(renderer);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children measure against the map's own specs; the map takes the size it is offered, or
		// its minimum when the spec is unspecified.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = 0;
			int top = 0;
			// The LayoutParams check comes before the zoom controls check, so controls added with
			// params skip the corner placement.
			if (child.getLayoutParams() instanceof LayoutParams) {
				top = ((LayoutParams) child.getLayoutParams()).y;
			} else if (child == zoomControls) {
				// Bottom-right corner: in a 720x1280 map, controls measuring 200x80 go to (520,
				// 1200).
				left = (r - l) - child.getMeasuredWidth();
				top = (b - t) - child.getMeasuredHeight();
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The controller and renderer get the new size, the current angle is applied again, then
		// the pinch bounds and each overlay follow.
		controller.onSizeChanged(w, h);
		renderer.onSizeChanged(w, h);
		rotateAnimator.reapplyAngle();
		scaleBounds.set(0, 0, w, h);
		for (Overlay overlay : overlays) {
			overlay.setViewSize(w, h);
		}
	}

	/**
	 * Steps the pan and fling, then draws the tiles (or the zoom snapshot) and the overlays:
	 * shadows first, then the overlays, then what they draw on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		long now = getDrawingTime();
		// Pan and fling move the map before drawing, so this frame shows their newest position;
		// each reports whether it is still running.
		boolean animating = controller.getPanAnimator().stepAnimation(now);
		animating |= flingHandler.step();

		// This save/restore keeps the rotation to the tiles and overlays; children such as the
		// zoom controls are drawn after onDraw, outside it.
		canvas.save();
		animating |= rotateAnimator.drawFrame(canvas, this, now);
		rotateAnimator.applyToCanvas(canvas);
		// While the zoom animation has a frame, that frame replaces the tiles.
		if (controller.getZoomAnimation().drawFrame(canvas, this, now)) {
			animating = true;
		} else {
			renderer.drawTiles(canvas);
		}
		// Pass 0 draws shadows, pass 1 the overlays themselves, pass 2 drawOnTop; each pass covers
		// every overlay before the next, so every shadow lies under every overlay.
		for (int pass = 0; pass < 3; pass++) {
			for (Overlay overlay : overlays) {
				// Each overlay draws inside its own save/restore, so canvas changes it makes do
				// not reach the next one.
				canvas.save();
				if (pass < 2) {
					animating |= overlay.drawFrame(canvas, this, pass == 0, now);
				} else {
					overlay.drawOnTop(canvas, this, false);
				}
				canvas.restore();
			}
		}
		canvas.restore();

		if (animating) {
			// Another frame is requested while any step reported motion; once all report none,
			// drawing stops until something invalidates.
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Hands the event to the overlays, topmost first, until one takes it.
	 */
	private boolean dispatchOverlayTouch(MotionEvent event) {
		// Walking from the end asks the last added, topmost drawn overlay first.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchDown(event, this)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A tap that no overlay took: every overlay hears it, topmost first, until one takes it.
	 */
	private void dispatchTap(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(x, y, this)) {
				return;
			}
		}
		// Only a tap that no overlay took reaches the touch handler as a map click.
		touchHandler.notifyClick(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled map does not consume the event.
		if (!isEnabled()) {
			return false;
		}
		// The event is transformed by the rotation before any detector or overlay sees it.
		if (isRotated()) {
			rotateAnimator.transformEvent(event);
		}
		// The detectors see every event, even those an overlay takes, so their state follows the
		// real gesture.
		longPressDetector.onTouchEvent(event);
		flingHandler.track(event);
		if (event.getPointerCount() > 1) {
			// Pointers at x 100 and 300 give pinchX 200.
			pinchX = (int) ((event.getX(0) + event.getX(1)) / 2);
		}
		scaleHelper.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			multiTouch = false;
			// The overlay choice is made on the down; a later move can hand the gesture from the
			// overlay to the map, never back.
			overlayTouch = dispatchOverlayTouch(event);
			if (!overlayTouch) {
				controller.onTouchDown(event);
				touchHandler.notifyPress(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger makes it a pinch: no pan, tap or fling until all fingers are up.
			multiTouch = true;
			flingHandler.setPinching(true);
			// A pinch takes the gesture from the overlay; the controller gets a touch-down here
			// because it never saw the first one.
			if (overlayTouch) {
				overlayTouch = false;
				controller.onTouchDown(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (overlayTouch) {
				overlayTouch = dispatchOverlayTouch(event);
				if (!overlayTouch) {
					// The overlay let go: the map pans from here.
					controller.onTouchDown(event);
				}
			} else if (!multiTouch) {
				// Only a one-finger gesture pans; during a pinch, moves only feed the detectors.
				controller.onTouchMove(event);
				touchHandler.notifyMove(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (overlayTouch) {
				// The overlay gets the up, and the map does not tap, zoom or fling.
				dispatchOverlayTouch(event);
			} else {
				controller.onTouchUp(event);
				touchHandler.notifyMapUp(event);
				// For a one-finger up, a double tap zooms in at the finger, a quick tap goes to
				// the overlays and then the map, and anything else asks the controller to fling.
				if (!multiTouch) {
					if (longPressDetector.isDoubleTapped()) {
						zoomAt(true, (int) event.getX(), (int) event.getY());
					} else if (longPressDetector.isQuickTap()) {
						dispatchTap(event);
					} else {
						controller.startFling();
					}
				}
			}
			overlayTouch = false;
			multiTouch = false;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends the gesture for the overlay or the controller, as an up would, but
			// never taps, zooms or flings; the touch handler hears a cancel either way.
			if (overlayTouch) {
				dispatchOverlayTouch(event);
			} else {
				controller.onTouchUp(event);
			}
			touchHandler.notifyCancel();
			overlayTouch = false;
			multiTouch = false;
			break;
		}
		// While enabled every event is consumed, so the map keeps receiving the whole gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the overlays topmost first, then the controller, then the default ViewGroup
		// handling.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onKeyDown(keyCode, event, this)) {
				return true;
			}
		}
		return controller.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onKeyUp(keyCode, event, this)) {
				return true;
			}
		}
		return controller.onKeyUp(this, keyCode, event) || super.onKeyUp(keyCode, event);
	}
}
