/*
 * A marker overlay that shows items from an OverlayItemBuilder and turns touches into selections,
 * long presses, drags and pinned-item moves, reported to listeners. createItem hands the items to
 * the base ItemOverlay and folds their marker flags into markerFlags, recording any pinned item. A
 * touch down on an item schedules a long press and, when flag 8 is set, may start a drag.
 * handleDrag then takes each following event: moves shift dragPoint, where drawFocusedItem draws
 * the item, and the next other event writes the position back. Taps that miss every item move the
 * pinned item, and selectIndex starts the focus highlight.
 */
package callout;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nhn.android.maps.ItemOverlay;
import com.nhn.android.maps.MapController;
import com.nhn.android.maps.MapView;
import com.nhn.android.maps.MultiTouchSupport;
import geo.GeoPoint;
import geo.Tween;
import poi.OverlayItem;
import poi.OverlayItemBuilder;

public class PoiOverlay extends ItemOverlay {
    /**
     * Never null; the constructor rejects null.
     */
    private final OverlayItemBuilder itemSource;
    private final MapController controller;
    /**
     * May be null; selectItem and zoomToItems check it before hiding the balloon.
     */
    private final OverlayManager overlayManager;

    /**
     * onItemTap comes from OverlayManager's tap listener, and onItemInfoTap from a balloon click.
     */
    public interface EventListener {
        void onItemTap(final PoiOverlay itemOverlay, final OverlayItem pressedItem);
        void onItemInfoTap(final PoiOverlay itemOverlay, final OverlayItem pressedItem);
    }

    /** Hears an item moved by a map tap (a pinned item) or by a drag. */
    public interface SelectionListener {
        void onMoved(final PoiOverlay itemOverlay, final OverlayItem movedItem);
    }

    /**
     * Set by OverlayManager, which removes the balloon on drag start and rebuilds it on drag end.
     */
    protected interface DragListener {
        void onDragStart(final PoiOverlay itemOverlay, final OverlayItem selectedItem);
        void onDragEnd(final PoiOverlay itemOverlay, final OverlayItem selectedItem);
    }

    public interface DeselectListener {
        void onDeselected(final PoiOverlay overlay);
    }

    /**
     * Asked only when a long press fires. Returning true sets marker flags 8 on the item and
     * requests a redraw.
     */
    public interface TapFilter {
        boolean onTap(final PoiOverlay overlay, final OverlayItem item, final MotionEvent event);
    }
    
    /**
     * Reused across touch events so a drag allocates nothing. markerRect holds the marker rect at
     * the last drag position.
     */
    private final Rect dirtyRect = new Rect();
    
    /**
     * Kept between drag moves so each move can invalidate both the old and the new area.
     */
    private final Rect markerRect = new Rect();
    /**
     * The dragged item's screen position when the drag began.
     */
    private final Point projectedPoint = new Point();
    /**
     * Where the dragged item is drawn now: projectedPoint plus the finger's travel since the down
     * event.
     */
    private final Point dragPoint = new Point();
    
    /**
     * The last pinned item seen by createItem, or null.
     */
    private OverlayItem pinnedItem;
    /**
     * Non-null only while a drag is in progress. handleDrag returns early when it is null.
     */
    private OverlayItem draggedItem;
    private OverlayItem pendingTapItem;
    /**
     * A copy made with MotionEvent.obtain, held for the delayed long-press call.
     */
    private MotionEvent pendingEvent;
    
    private DeselectListener deselectListener;
    private EventListener eventListener;
    private SelectionListener selectionListener;
    private DragListener dragListener;
    private TapFilter tapInterceptor;
    
    /**
     * OR of the flags of every item fetched through createItem(), cleared only by resetState. The
     * bit with value 8 lets a press start a drag.
     */
    private int markerFlags;
    
    /**
     * Created on the first highlight that needs it, after a stopped tween has been released.
     */
    private Tween fadeAnimation;

    /**
     * False from the constructor; passed to showOverlayItem when selectItem pans.
     */
    private boolean autoPan;
    
    /**
     * Set by selectIndex for a real item and cleared by drawFocusHighlight.
     */
    private boolean animating = false;
    private boolean animatedIn = false;
    /**
     * Where the current press began; drag offsets are measured from here.
     */
    private int downX;
    private int downY;
    private boolean programmatic;
    
    public boolean isProgrammatic() {
        return programmatic;
    }

    /**
     * Runs 250 ms after a down on a long-pressable item unless an up or a miss cancels it. The
     * item stays pending after firing only while getVisibility() returns View.VISIBLE.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingTapItem != null) {
                dispatchLongPress(pendingTapItem, pendingEvent);

                if (pendingTapItem.getVisibility() != View.VISIBLE) {
                    pendingTapItem = null;
                }
            }
        }
    };
    
    public PoiOverlay(OverlayItemBuilder overlayItemBuilder,
            Drawable defaultMarker,
            MapController controller, OverlayManager overlayManager) {

        super(defaultMarker);

        // A default marker with empty bounds is aligned so it is drawn above its anchor point.
        if (defaultMarker != null && defaultMarker.getBounds().isEmpty()) {
            com.nhn.android.maps.OverlayItem.alignDrawableAboveAnchor(defaultMarker);
        }

        if (overlayItemBuilder == null) {
            throw new IllegalArgumentException(
                    "NMapPOIdataOverlay cannot be created without instances of NMapPOIdata."
            );
        }

        if (controller == null) {
            throw new IllegalArgumentException(
                    "NMapPOIdataOverlay cannot be created without instances of NMapController."
            );
        }

        this.controller = controller;
        this.overlayManager = overlayManager;
        this.itemSource = overlayItemBuilder;
        
        this.autoPan = false;
        this.eventListener = null;
        
        // Loads the items for the first time through populateItems.
        resetState();
    }

    /**
     * Affects only the pinned item: its position follows the screen point and the move
     * listener is told.
     */
    private void movePinned(int x, int y, MapView mapView) {
        if (pinnedItem != null) {
            GeoPoint geoPoint = mapView.getMapProjection().getGeoPoint(x, y);

            pinnedItem.setGeoPoint(geoPoint);
            notifyMoved(pinnedItem);

            mapView.postInvalidate();
        }
    }
    private void cancelLongPress(MapView mapView) {
        if (pendingTapItem != null) {
            pendingTapItem = null;
            pendingEvent = null;
            mapView.removeCallbacks(longPressRunnable);
        }
    }
    
    /**
     * A null or non-draggable target clears draggedItem, so no drag state stays behind.
     */
    private void beginDrag(MapView mapView, OverlayItem dragTarget) {
        if (dragTarget != null && dragTarget.isDraggable()) {
            draggedItem = dragTarget;
            mapView.getMapProjection().toScreenPointFromMap(draggedItem.getMapPoint(), projectedPoint);

            computeMarkerRect(draggedItem, projectedPoint.x, projectedPoint.y, markerRect);
            // The drag starts at the item's own screen position, so the first draw does not jump.
            dragPoint.set(projectedPoint.x, projectedPoint.y);

            if (dragListener != null) {
                dragListener.onDragStart(PoiOverlay.this, draggedItem);
            }
        } else {
            draggedItem = null;
        }
    }

    private void scheduleLongPress(MapView mapView, OverlayItem pressed, MotionEvent event) {
        if (pressed == null || !pressed.isLongPressable()) {
            pendingTapItem = null;
            pendingEvent = null;
        } else {
            pendingTapItem = pressed;
            // The event passed in may be recycled after dispatch, so a copy is kept for the
            // delayed call.
            pendingEvent = MotionEvent.obtain(event);
            // The runnable fires 250 ms later unless cancelLongPress removes it.
            mapView.postDelayed(longPressRunnable, 250L);
        }
    }
    
    /**
     * Moves the marker rect from getItemBounds() to the screen point and grows it by 1 px on each
     * side. A rect of (-10,-20,10,0) at (100,200) gives (89,179,111,201).
     */
    private void computeMarkerRect(OverlayItem forItem, int x, int y, Rect out) {
        out.set(getItemBounds(forItem));
        out.offset(x, y);
        out.inset(-1, -1);
    }
    
    private void resetState() {
        // Flags and the pinned item are cleared before populateItems, so they are rebuilt only
        // from the items fetched again.
        markerFlags = 0;
        pinnedItem = null;
        draggedItem = null;

        this.pendingTapItem = null;
        this.pendingEvent = null;
        
        super.populateItems();
        super.deselectItem(-1);
    }
    
    /**
     * programmatic is true only while selectIndex runs, so code reached from it can tell the
     * selection did not come from a tap. A null item is ignored.
     */
    private void selectItem(OverlayItem item, int idx, final boolean panMap, boolean markProgrammatic) {
        if (item != null) {
        
            if (overlayManager != null) {
                // Closes any open list panel before the selection changes.
                overlayManager.hideBalloon();
            }
            programmatic = markProgrammatic;
            selectIndex(idx);
            programmatic = false;

            if (panMap) {
                // Pans only after the selection is set, and passes autoPan along.
                controller.showOverlayItem(item, autoPan);
            }
        }
    }
    
    /**
     * selectedIndex is the base class's current index; -1 means nothing is selected.
     */
    private void deselectCurrent() {
        if (selectedIndex > -1) {
            selectIndex(-1);
        }
    }
    
    /**
     * An index with no item, including -1, clears the selection. A real item sets animating for
     * drawFocusHighlight().
     */
    private void selectIndex(int index) {
        OverlayItem newSelected = itemSource.getItem(index);

        if (newSelected != null) {
            super.setSelectedItem(newSelected);
            animating = true;
        } else {
            deselectItem(-1);
        }
    }
    
    @Override
    protected com.nhn.android.maps.OverlayItem createItem(int index) {
        OverlayItem item = itemSource.getItem(index);

        if (item != null) {
            markerFlags |= item.getMarkerFlags();
        
            if (item.isPinned()) {
                // With several pinned items, the last one fetched wins.
                pinnedItem = item;
            }
        }
        
        return item;
    }
    
    @Override
    protected void drawFocusedItem(Canvas canvas, MapView mapView, boolean shadow, Drawable itemDrawable,
            com.nhn.android.maps.OverlayItem item) {
        // The dragged item is drawn at the finger position, not at its stored position. When
        // mapView.isRotated() is true, the canvas is turned back by getRotateAngle() around that point and
        // restored afterwards.
        if (item == draggedItem) {
            if (mapView.isRotated()) {
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                Matrix matrix = canvas.getMatrix();
                matrix.preRotate(-mapView.getRotateAngle(), dragPoint.x, dragPoint.y);
                canvas.setMatrix(matrix);
            }
            // The drawable is drawn at dragPoint with the shadow flag passed through.
            com.nhn.android.maps.Overlay.drawDrawable(canvas, itemDrawable, dragPoint.x, dragPoint.y, shadow);
            
            if (mapView.isRotated()) {
                canvas.restore();
            }
        } else {
            super.drawFocusedItem(canvas, mapView, shadow, itemDrawable, item);
        }
    }

    public OverlayItemBuilder getItemSource() {
        return itemSource;
    }
    
    public void reload() {
        // The source is reset before resetState, so populateItems fetches the reloaded items.
        itemSource.reset();
        resetState();
    }

    public void selectItemAt(int index, boolean panMap) {
        // Passes true for markProgrammatic, which updateBalloon reads to skip the overlap list and
        // the pan when it runs during this selection.
        selectItem(itemSource.getItem(index), index, panMap, true);
    }
    
    public void selectItemByIdentifier(int identifier, boolean panMap) {
        int index = itemSource.indexOf(identifier);
        
        // An unknown identifier gives an index of -1 and is ignored.
        if (index > -1) {
            selectItemAt(index, panMap);
        }
    }
    
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    protected void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    protected boolean onItemTapped(int itemIndex) {
        // Tapping the selected item again deselects it.
        selectIndex(selectedIndex == itemIndex ? -1 : itemIndex);
        return true;
    }

    /**
     * After a selection, a highlight without animatedIn just ends. With it, a hardware-accelerated
     * canvas also ends at once. Otherwise a 300 ms linear tween scales the canvas from 0.5 to 1.0
     * around the item's screen point and requests a redraw each frame until the time has passed.
     */
    @Override
    protected void drawFocusHighlight(Canvas canvas, MapView mapView, long drawingTime, int screenX, int screenY) {
        if (animating) {
            if (animatedIn) {
                if (MultiTouchSupport.getInstance().isHardwareAccelerated(canvas)) {
                    animating = false;
                } else {
                    if (fadeAnimation == null) {
                        fadeAnimation = new Tween(new LinearInterpolator(), 300);
                        fadeAnimation.setRange(0.5f, 1.0f);
                        fadeAnimation.start(true);
                    }

                    if (fadeAnimation.hasElapsed(drawingTime)) {
                        animating = false;
                        
                        // An unstopped tween is stopped and released, so the next highlight builds
                        // a new one.
                        if (!fadeAnimation.isStopped()) {
                            fadeAnimation.stop();
                            fadeAnimation = null;
                        }
                    } else {
                        float scale = fadeAnimation.getValueAt(drawingTime); 
                        Matrix matrix = canvas.getMatrix();

                        matrix.preScale(scale, scale, screenX, screenY);
                        canvas.setMatrix(matrix);

                        mapView.postInvalidate();
                    }
                }
            } else {
                animating = false;
            }
        }
    }
    
    @Override
    public int getItemCount() {
        // The count comes from the builder, not from the items the base class holds.
        return itemSource.getCount();
    }

    public void zoomToItems(int zoomLevel) {
        if (overlayManager != null) {
            overlayManager.hideBalloon();
        }
        
        // Zooms to the bounding rect of the overlay's items at the level given, after closing any
        // list panel.
        controller.zoomToGeoRectAtLevel(super.getBoundingRect(), zoomLevel);
    }
    
    protected void dispatchLongPress(OverlayItem item, MotionEvent event) {
        if (tapInterceptor != null && tapInterceptor.onTap(this, item, event)) {
            // Sets marker flags 8 on the item, the bit that createItem folds into markerFlags to
            // allow drags.
            item.setMarkerFlags(8);
            overlayManager.refresh();
        }
    }
    
    protected void notifyMoved(OverlayItem itemMoved) {
        if (selectionListener != null) {
            selectionListener.onMoved(PoiOverlay.this, itemMoved);
        }
    }

    protected void notifyInfoTapped(OverlayItem itemTapped) {
        if (eventListener != null) {
            eventListener.onItemInfoTap(PoiOverlay.this, itemTapped);
        }
    }
    
    protected void notifyTapped(OverlayItem itemTapped) {
        if (eventListener != null) {
            eventListener.onItemTap(PoiOverlay.this, itemTapped);
        }
    }
    
    protected void notifyDeselected() {
        if (deselectListener != null) {
            deselectListener.onDeselected(PoiOverlay.this);
        }
    }
    
    @Override
    public boolean onTouchDown(MotionEvent event, MapView mapView) {
        // An active drag takes the event before the base class sees it.
        if (handleDrag(event, mapView)) {
            return true;
        }

        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The base class decides whether the touch hit an item; a miss cancels any pending long
        // press below.
        final boolean handled = super.onTouchDown(event, mapView);
        if (handled) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    downX = x;
                    downY = y;
                    OverlayItem selected = (OverlayItem) super.getFocusedItem();

                    // Schedule a long press action
                    if (pendingTapItem == null) {
                        if (selected != null && selected.isLongPressable()) {
                            scheduleLongPress(mapView, selected, event);
                        }
                    } else {
                        // A second down while one is pending cancels it instead of scheduling
                        // another.
                        cancelLongPress(mapView);
                    }

                    // A drag can start only after some item fetched through createItem carried
                    // flag 8, and beginDrag also requires the focused item to be draggable.
                    if ((markerFlags & 8) != 0) {
                        beginDrag(mapView, (OverlayItem) super.getFocusedItem());
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (pendingTapItem != null) {
                        // Releasing before 250 ms cancels the long press.
                        cancelLongPress(mapView);
                    }
                    break;
                }
            }
        } else {
            if (pendingTapItem != null) {
                cancelLongPress(mapView);
            }
        }
        return handled;
    }

    private boolean handleDrag(MotionEvent event, MapView mapView) {
        if (draggedItem == null) {
            return false;
        }

        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // For example, an item at (100,200), a down at (50,60) and a finger at (70,50) give a
        // dragPoint of (120,190).
        dragPoint.x = projectedPoint.x + (x - downX);
        dragPoint.y = projectedPoint.y + (y - downY);

        if (action == MotionEvent.ACTION_MOVE) {
            // The union of the old and new rect is invalidated so the previous image is erased.
            // When mapView.isRotated() is true the whole view is redrawn instead.
            dirtyRect.set(markerRect);

            computeMarkerRect(draggedItem, dragPoint.x, dragPoint.y, markerRect);
            dirtyRect.union(markerRect);

            if (mapView.isRotated()) {
                mapView.postInvalidate();
            } else {
                mapView.postInvalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
            }

            return true;
        } else {
            GeoPoint geoPoint = mapView.getMapProjection().getGeoPoint(dragPoint.x, dragPoint.y);
            draggedItem.setGeoPoint(geoPoint);

            // Notify listeners of the dragged item's new position

            notifyMoved(draggedItem);
            if (dragListener != null) {
                dragListener.onDragEnd(PoiOverlay.this, draggedItem);
            }
            
            draggedItem = null;
        }

        // Returning false after a drag ends lets onTouchDown pass the same event on to the base
        // class.
        return false;
    }

    @Override
    public boolean onTap(int x, int y, MapView mapView) {
        boolean handled = super.onTap(x, y, mapView);
        if (!handled) {
            // A tap that hits no item moves the pinned item, if there is one, to the tapped point.
            movePinned(x, y, mapView);
        }
        return handled;
    }

    public void clearSelection() {
        // Does nothing when no item is selected.
        deselectCurrent();
    }
    
    public EventListener getEventListener() {
        return eventListener;
    }
}
