/*
 * Draws nothing itself: it is the base of a map callout bubble that handles hit testing, per-item
 * pressed and hover state, and click dispatch, while subclasses supply layout, drawables and
 * drawing. Touch events go through handleTouch, which finds the touched index, moves state bits in
 * itemStates via updateState and calls notifyClick on release over a hit. panMapToCallout
 * recenters the map so the callout fits the visible rect, then starts a scale tween that
 * applyZoomAnimation, called from a subclass's drawContent, applies to the canvas. anchorPoint is
 * never written here, so rotation math uses whatever the subclass stored in it.
 */
package callout;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.nhn.android.maps.MapView;
import com.nhn.android.maps.MultiTouchSupport;
import com.nhn.android.maps.Overlay;
import com.nhn.android.maps.OverlayItem;

import geo.GeoPoint;
import geo.Tween;

public abstract class BaseCalloutOverlay extends Overlay {
    public interface OnCalloutClickListener {
        void onCalloutClick(BaseCalloutOverlay callout, Overlay overlay, OverlayItem overlayItem);
    }

    /**
     * Shared by every instance; it is private and only read here, so the tween paths in startZoom
     * and applyZoomAnimation always run.
     */
    private static boolean animationEnabled = true;
    protected final Point anchorPoint = new Point();
    protected final Rect tmpRect = new Rect();
    protected final RectF bounds = new RectF();
    private final Point tmpPoint = new Point();
    private boolean zooming;
    /**
     * Per-item state bits, where 0x1 marks pressed and 0x2 marks hover. It stays null until
     * allocateStates gets a positive count, and the pressed and hover helpers do nothing while it
     * is null.
     */
    private int[] itemStates;
    /**
     * Index of the item holding the pressed bit, or -1 for none. hoverIndex does the same for the
     * hover bit.
     */
    private int pressedIndex;
    private int hoverIndex;
    /**
     * Used as a bit set, not an index. onTouchDown() owns bit 0x2 and onTouchUp() owns bit 0x1,
     * separate from the state bits.
     */
    protected int touchState;
    private Tween zoomAnimation;
    protected Overlay overlay;
    protected OverlayItem overlayItem;
    protected Rect anchorRect;

    protected OnCalloutClickListener clickListener;

    private boolean centerOnItem = false;

    protected abstract Rect computeBounds(MapView mapView);

    protected abstract Drawable getDrawable(int index, int state);

    /**
     * Zero while states were never allocated, so subclasses can check it before calling
     * getItemState.
     */
    protected int getItemCount() {
        if (itemStates == null)
            return 0;
        return itemStates.length;
    }

    /**
     * Has no bounds or null check, so callers must first confirm index < getItemCount().
     */
    protected int getItemState(int index) {
        return itemStates[index];
    }

    protected abstract int getOffsetX();

    protected abstract PointF getAnchorPoint();

    protected boolean hitTest(int x, int y) {
        return this.bounds.contains(x, y);
    }

    protected abstract boolean isTextChanged();

    /**
     * The index is ignored, and it always returns true so a hit counts as consumed.
     */
    protected boolean notifyClick(int index) {
        if (clickListener != null) {
            clickListener.onCalloutClick(this, overlay, overlayItem);
        }

        return true;
    }

    public BaseCalloutOverlay(Overlay overlay, OverlayItem overlayItem, Rect rect) {
        this.overlayItem = overlayItem;
        anchorRect = rect;
        touchState = 0;
        hoverIndex = -1;
        pressedIndex = -1;
        clickListener = null;
        this.overlay = overlay;
        zoomAnimation = new Tween(new LinearInterpolator(), 200);
    }

    /**
     * true로 설정하면 말풍선 영역 대신 아이템 위치를 기준으로 지도를 이동합니다.
     *
     * @param centerOnItem 아이템 위치 기준 이동 여부
     */
    public void setCenterOnItem(boolean centerOnItem) {
        this.centerOnItem = centerOnItem;
    }

    /**
     * A count of zero or less leaves itemStates as it was (null on a fresh instance), which turns
     * pressed and hover tracking off.
     */
    protected void allocateStates(int itemCount) {
        if (itemCount > 0)
            itemStates = new int[itemCount];
    }

    /**
     * Moves one state bit from the old item to the new one and returns the new index for the
     * caller to store. Equal indices skip both writes and the redraw, and -1 on either side means
     * no item. Example: old 0, new -1, mask 0x1 clears bit 0x1 on item 0 and invalidates.
     */
    private int updateState(int oldIndex, int newIndex, int mask, MapView mapView) {
        if (oldIndex != newIndex) {
            if (oldIndex != -1) {
                itemStates[oldIndex] = (itemStates[oldIndex] & ~mask);
            }

            if (newIndex != -1) {
                itemStates[newIndex] = (itemStates[newIndex] | mask);
            }

            mapView.postInvalidate();
        }

        return newIndex;
    }


    /**
     * 개별 Callout에 OnClickListener를 등록할 수 있다. 기본값은 null이다.
     */
    public void setClickListener(OnCalloutClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Rotates the screen point about anchorPoint by the map rotation so it can be compared with
     * unrotated bounds. It returns the shared tmpPoint, so callers copy x and y out at once.
     */
    private Point toMapPoint(int inX, int inY, MapView mapView) {
        if (mapView.isRotated()) {
            tmpPoint.x = (inX - anchorPoint.x);
            tmpPoint.y = (inY - anchorPoint.y);

            mapView.rotatePoint(tmpPoint);

            inX = tmpPoint.x + anchorPoint.x;
            inY = tmpPoint.y + anchorPoint.y;
        }

        tmpPoint.x = inX;
        tmpPoint.y = inY;

        return tmpPoint;
    }

    /**
     * Keeps the size and moves the rect in place so its bottom centre lands on the point mapped by
     * inverseTransformPoint().
     */
    private Rect alignRectToPoint(MapView mapView, Rect rect) {
        tmpPoint.x = rect.centerX();
        tmpPoint.y = rect.bottom;

        mapView.inverseTransformPoint(tmpPoint);

        final int width = rect.width(), height = rect.height();
        // The chained assignments write left and top into rect and keep local copies for computing
        // right and bottom.
        int left = (rect.left = tmpPoint.x - width / 2);
        int top = (rect.top = tmpPoint.y - height);
        rect.right = left + width;
        rect.bottom = top + height;

        return rect;
    }

    private void setPressed(int index, MapView mapView) {
        if (itemStates != null) {
            pressedIndex = updateState(pressedIndex, index, 0x1, mapView);
        }
    }

    private void updateHover(int index, MapView mapView) {
        if (itemStates != null) {
            hoverIndex = updateState(hoverIndex, index, 0x2, mapView);
        }
    }

    /**
     * Restarts the tween from 0.5 to 1.0 scale and posts a redraw so the next drawFrame picks up
     * the first animated frame.
     */
    private void startZoom(MapView mapView) {
        if (animationEnabled) {
            if (!util.Guard.isValid(zoomAnimation))
                return;

            zoomAnimation.setRange(0.5f, 1.0f);
            zoomAnimation.start(true);
            mapView.postInvalidate();
        }
    }

    /**
     * Edits the canvas matrix, so it relies on the save() in drawFrame. It first undoes the map
     * rotation around anchorPoint, then scales around getAnchorPoint() by the tween value. Once
     * the tween has elapsed, it stops it and still reports one more frame. After that it returns
     * early and leaves zooming false.
     */
    protected void applyZoomAnimation(Canvas canvas, MapView mapView, long now) {
        if (mapView.isRotated()) {
            final Matrix matrix = canvas.getMatrix();

            final float rotate = -mapView.getRotateAngle();
            matrix.preRotate(rotate, anchorPoint.x, anchorPoint.y);

            canvas.setMatrix(matrix);
        }

        // On a hardware-accelerated canvas the scale step is skipped entirely and zooming stays
        // false.
        if (animationEnabled && MultiTouchSupport.getInstance().isHardwareAccelerated(canvas)) {
            return;
        }

        if (animationEnabled) {
            if (!util.Guard.isValid(zoomAnimation))
                return;

            if (zoomAnimation.hasElapsed(now)) {
                if (zoomAnimation.isStopped())
                    return;

                zoomAnimation.stop();

            } else {
                final PointF anchor = getAnchorPoint();

                final float scale = zoomAnimation.getValueAt(now);
                final Matrix matrix = canvas.getMatrix();
                matrix.preScale(scale, scale, anchor.x, anchor.y);

                canvas.setMatrix(matrix);
            }

            zooming = true;
        }
    }

    @Override
    public boolean drawFrame(Canvas canvas, MapView mapView, boolean shadow, long now) {
        // Reset every frame. applyZoomAnimation sets it again while the tween still needs frames.
        zooming = false;

        // Nothing is drawn in the shadow pass. The save/restore pair keeps the rotation and scale
        // set in drawContent from leaking into later overlays.
        if (!shadow) {
            canvas.save();

            drawContent(canvas, mapView, shadow, now);

            canvas.restore();
        }

        return zooming;
    }

    protected abstract void drawContent(Canvas canvas, MapView mapView, boolean shadow, long now);

    @Override
    public boolean onTap(int x, int y, MapView mapView) {
        // Taps test only the whole callout bounds, not individual drawables, and always report
        // item 0.
        if (mapView.isRotated()) {
            final Point point = toMapPoint(x, y, mapView);
            x = point.x;
            y = point.y;
        }

        return (hitTest(x, y) ? notifyClick(0) : false);
    }

    /**
     * Shared by both touch entry points, where mask picks the touchState bit this path owns.
     * ACTION_DOWN on a hit sets the bit and a miss clears it. While the bit is set, DOWN and MOVE
     * update the pressed item. UP clears pressed, clicks on a hit and drops the bit, yet still
     * returns true so the release counts as consumed.
     */
    private boolean handleTouch(boolean hoverFlag, int mask, MotionEvent event, MapView mapView, int x, int y) {
        final int action = event.getAction();

        final boolean actionDown = (action == MotionEvent.ACTION_DOWN);
        final boolean handleAction = (actionDown ||
                (action == MotionEvent.ACTION_MOVE));

        int index = findTouchedIndex(x, y, mapView);
        int hit = (index == -1 ? 0 : 1);

        // Only the hoverFlag path tracks hover. The other path passes -1, which clears any hover
        // on each call.
        final int hoverIndex = (hoverFlag ? index : -1);

        // 멀티 터치인 경우 처리 초기화
        if (MultiTouchSupport.getInstance().getPointerCount(event) > 1) {
            setPressed(-1, mapView);
            index = -1;
            hit = 0;
        }

        updateHover(hoverIndex, mapView);

        if (actionDown) {
            touchState = ((hit != 0) ? (touchState | mask) : (touchState & ~mask));
        }

        boolean processed = ((touchState & mask) == 0 ? false : true);
        if (processed) {
            if (handleAction) {
                setPressed(index, mapView);

                // When the map pans on move events and the finger has left every item, the callout
                // gives up the gesture. It clears pressed, drops the bit and returns false so the
                // map can pan.
                final boolean panWithMoveEvent =
                        mapView.getPanWithTouchMoveEvent() && (hit == 0) && (action == MotionEvent.ACTION_MOVE);

                if (panWithMoveEvent) {
                    setPressed(-1, mapView);
                    touchState = (touchState & ~mask);
                    processed = false;
                }

            } else if (action == MotionEvent.ACTION_UP) {
                setPressed(-1, mapView);

                if (hit != 0) {
                    notifyClick(index);
                }

                touchState = (touchState & ~mask);
            }
        }

        return processed;
    }

    @Override
    public boolean onTouchDown(MotionEvent event, MapView mapView) {
        return handleTouch(false, 0x2, event, mapView, (int)event.getX(), (int)event.getY());
    }

    @Override
    public boolean onTouchUp(MotionEvent event, MapView mapView) {
        // This tests the map view centre instead of the event position and is the only path that
        // tracks hover.
        return handleTouch(true, 0x1, event, mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
    }

    /**
     * Checks item drawables in index order and returns the first whose bounds hold the point. The
     * current state picks each drawable, so the bounds are those of the frame being drawn. With no
     * match it falls back to the whole callout bounds as index 0, and gives -1 only on a full
     * miss.
     */
    private int findTouchedIndex(int inX, int inY, MapView mapView) {
        if (mapView.isRotated()) {
            final Point point = toMapPoint(inX, inY, mapView);
            inX = point.x;
            inY = point.y;
        }

        int[] states = itemStates;

        if (states != null) {
            for (int index = 0, count = states.length; index < count; index++) {
                final Drawable drawable = getDrawable(index, itemStates[index]);
                if (drawable != null) {
                    final Rect bounds = drawable.getBounds();
                    if (bounds != null && bounds.contains(inX, inY)) {
                        return index;
                    }
                }
            }
        }

        return (hitTest(inX, inY) ? 0 : -1);
    }

    /**
     * With centerOnItem set, the map simply centers on the item. Otherwise it moves only when the
     * callout leaves the visible rect or isTextChanged() is true, shifting the center just enough
     * to bring the bubble inside with the getOffsetX() margin. The zoom tween starts in every
     * case.
     */
    public void panMapToCallout(MapView mapView, boolean smooth) {
        GeoPoint center;

        if (centerOnItem) {
            center = overlayItem.getGeoPoint();

            if (!smooth) {
                mapView.getMapController().setCenterKeepZoom(center);

            } else {
                mapView.getMapController().setCenter(center, true);
            }

        } else {
            final Rect mapRect = mapView.getMapController().getVisibleRect();
            final Rect rect = computeBounds(mapView);
            final boolean rotate = mapView.isRotated();

            if (rotate) {
                alignRectToPoint(mapView, rect);
            }

            final int offsetX = getOffsetX();
            final boolean textChanged = isTextChanged();

            if (!mapRect.contains(rect) || textChanged) {
                int x, y;

                // 오버레이의 너비가 MapView 너비를 넘어가거나
                // 텍스트(제목/설명) 변경으로 말풍선 위치가 이동할 경우 지도 중심으로 위치
                if (textChanged || (rect.width() >= mapRect.width())) {
                    x = rect.centerX();

                } else {
                    x = 0;

                    if (rect.left < mapRect.left) {
                        // Example: mapRect.left 0, rect.left -30 and offset 20 give x = 50. With a
                        // map center x of 240, the new center is 190, so the bubble's left edge
                        // ends 20 px inside the view.
                        x = mapRect.left - rect.left + offsetX;

                    } else if (rect.right > mapRect.right) {
                        x = (mapRect.right - rect.right - offsetX);
                    }

                    x = (mapRect.centerX() - x);
                }

                y = 0;

                if (rect.top < mapRect.top) {
                    // The vertical margin reuses the getOffsetX() value.
                    y = mapRect.top - rect.top + offsetX;

                } else if (rect.bottom > mapRect.bottom) {
                    y = mapRect.bottom - rect.bottom - offsetX;
                }

                y = mapRect.centerY() - y;

                // The shift was worked out in the unrotated frame, so transformPoint maps the new
                // center back before it is projected to a geo point.
                if (rotate) {
                    tmpPoint.x = x;
                    tmpPoint.y = y;

                    mapView.transformPoint(tmpPoint);

                    x = tmpPoint.x;
                    y = tmpPoint.y;
                }

                center = mapView.getMapProjection().getGeoPoint(x, y);

                if (!smooth) {
                    mapView.getMapController().setCenterKeepZoom(center);

                } else {
                    mapView.getMapController().setCenter(center, true);
                }
            }
        }

        startZoom(mapView);
    }
}
