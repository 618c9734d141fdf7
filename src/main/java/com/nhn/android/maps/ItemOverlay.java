/*
 * Keeps the items a subclass supplies, draws them as markers at their screen positions and turns
 * taps and touches into selection, press and focus changes. populateItems must run first: it
 * builds the item list from getItemCount and createItem, computes their geographic extent and
 * allocates itemStates, which holds one bit set per item. draw walks the items each frame and
 * holds the selected one back for drawOnTop so it lands above the others. Taps and touches
 * hit-test every visible item against its marker bounds and pick the candidate whose marker center
 * is closest to the finger. All methods share the scratch rects and points.
 */
package com.nhn.android.maps;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import geo.GeoPoint;
import geo.GeoProjection;
import geo.PixelPoint;
import util.Guard;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ItemOverlay extends Overlay {
	public static interface ItemSelectionListener {
		void onSelectionChanged(ItemOverlay overlay, OverlayItem newSelection);
	};

	private final Drawable defaultMarker;
	private final Rect boundingRect = new Rect();
	private ItemSelectionListener selectionListener;

	private int latitudeSpanE6;
	private int longitudeSpanE6;

	/**
	 * Per-item state bits, indexed like items: 1 focused, 2 pressed, 4 selected, the same layout
	 * OverlayItem.setDrawableState expects; populateItems allocates it with one slot per item.
	 */
	private int itemStates[];

	/**
	 * Index of the pressed item, or -1; it changes only through updateItemState, which keeps it in
	 * step with bit 2 of itemStates.
	 */
	private int pressIndex;

	/**
	 * Index of the focused item, or -1, kept in step with bit 1 of itemStates.
	 */
	private int focusIndex;

	/**
	 * Holds the stateBit of a gesture that began on an item: 2 for onTouchDown, 1 for onTouchUp.
	 */
	private int touchState;

	/**
	 * Index of the selected item found by the last draw, which drawOnTop paints afterwards; it is
	 * reset to -1 at the start of every draw.
	 */
	private int deferredIndex = -1;
	/**
	 * Scratch objects reused by drawing and hit testing, so their contents only last until the
	 * next such call.
	 */
	private final Rect tempRect = new Rect();
	private final RectF viewRect = new RectF();
	private final Point tempPoint = new Point();
	private final Point offsetPoint = new Point();
	private final Rect itemRect = new Rect();

	private ArrayList<OverlayItem> items = null;

	private boolean highlightEnabled = true;

	private boolean showAll;

	/**
	 * Result of the last findNearestItem call, -1 when nothing was hit.
	 */
	private int nearestIndex = -1;

	private OverlayItem selectedItem = null;

	/**
	 * Index of the selected item, or -1, kept in step with bit 4 of itemStates by changeSelection.
	 */
	protected int selectedIndex = -1;

	public ItemOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	public abstract int getItemCount();

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn when Guard.check rejects itemStates, which includes the state before
		// populateItems has run.
		if (!Guard.check(itemStates)) {
			return;
		}
		int itemCount = getItemCount();
		deferredIndex = -1;
		if (itemCount < 1) {
			return;
		}

		// Preview markers go down first, under the normal pass, for at most the first 10 indices;
		// with 25 items only indices 0 to 9 are mapped and previewed.
		if (showAll) {
			int maxItems = Math.min(10, itemCount);
			for (int i = 0; i < maxItems; i++) {
				int drawIndex = mapDrawIndex(i);
				drawPreviewItem(canvas, mapView, shadow, drawIndex);
			}
		}

		// The loop runs from last to first, so lower indices are painted later and end up on top
		// of higher ones.
		for (int i = itemCount - 1; i >= 0; i--) {
			int index = mapDrawIndex(i);
			// selected items are drawn last, on top
			if ((itemStates[index] & 4) != 0) {
				deferredIndex = index;
			} else {
				drawItem(canvas, mapView, shadow, index);
			}
		}
	}

	@Override
	public void drawOnTop(Canvas canvas, MapView mapView, boolean shadow) {
		// Highlight off means the selected item is held back in draw but never painted.
		if (highlightEnabled && (deferredIndex >= 0)) {
			drawItem(canvas, mapView, shadow, deferredIndex);
		}
	}

	@Override
	protected void setViewSize(int width, int height) {
		viewRect.set(0, 0, width, height);
	}

	/**
	 * Subclasses may reorder drawing here, but the result indexes items and itemStates, so it must
	 * stay within 0 to getItemCount() - 1.
	 */
	protected int mapDrawIndex(int i) {
		return i;
	}

	@Override
	public boolean onTap(int x, int y, MapView mapView) {
		// A miss gives -1, which clears the selection and the press and returns false; a hit
		// selects and presses the item and returns onItemTapped's answer.
		int hitIndex = findNearestItem(x, y, mapView);
		boolean matched = selectItem(hitIndex);
		if (!matched) {
			return false;
		}
		setPressIndex(hitIndex);
		if (hitIndex != -1) {
			return onItemTapped(hitIndex);
		}
		return false;
	}

	@Override
	public boolean onTouchDown(MotionEvent event, MapView mapView) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		return handleTouch(false, 2, event, mapView, x, y);
	}

	@Override
	public boolean onTouchUp(MotionEvent event, MapView mapView) {
		// Hit-tests at the view's center rather than at the event's position.
		int x = mapView.getWidth() / 2;
		int y = mapView.getHeight() / 2;
		return handleTouch(true, 1, event, mapView, x, y);
	}

	/**
	 * Falls back from the item's own drawable to the default marker, then to the item's
	 * normal-state drawable, and returns that drawable's bounds.
	 */
	public Rect getItemBounds(OverlayItem item) {
		Drawable drawable = item.getDrawable();
		if (drawable == null) {
			drawable = defaultMarker;
		}
		if (drawable == null) {
			drawable = item.getDrawableForState(0); // normal state
		}
		return drawable.getBounds();
	}

	protected final OverlayItem getFocusedItem() {
		if (focusIndex > -1) {
			return items.get(focusIndex);
		}
		return null;
	}

	public OverlayItem getSelectedItem() {
		return selectedItem;
	}

	public void setSelectionListener(ItemSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public boolean isShowAll() {
		return showAll;
	}

	protected abstract OverlayItem createItem(int i);

	protected Rect getBoundingRect() {
		return boundingRect;
	}

	protected boolean onItemTapped(int itemIndex) {
		return false;
	}

	/**
	 * Items flagged View.GONE are stored but left out of the extent.
	 */
	protected final void populateItems() {
		int count = getItemCount();
		// Each minimum starts at the largest geo value and each maximum at the smallest, so the
		// first visible item sets them; with no visible item the spans come out negative.
		int minY = GeoProjection.maxGeo.getLatitudeE6();
		int maxY = GeoProjection.minGeo.getLatitudeE6();
		int minX = GeoProjection.maxGeo.getLongitudeE6();
		int maxX = GeoProjection.minGeo.getLongitudeE6();

		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>(count);
		for (int i = 0; i < count; i++) {
			OverlayItem item = createItem(i);
			items.add(item);
			if (item.getVisibility() == View.GONE) {
				continue;
			}
			GeoPoint point = item.getGeoPoint();
			minY = Math.min(minY, point.getLatitudeE6());
			maxY = Math.max(maxY, point.getLatitudeE6());
			minX = Math.min(minX, point.getLongitudeE6());
			maxX = Math.max(maxX, point.getLongitudeE6());
		}

		latitudeSpanE6 = maxY - minY;
		longitudeSpanE6 = maxX - minX;
		// The rect is stored as (left=minLon, top=maxLat, right=maxLon, bottom=minLat), so the
		// northern edge is the top.
		boundingRect.set(minX, maxY, maxX, minY);

		// Replacing the list drops every old state bit; press, focus and touch tracking start
		// again from nothing.
		this.items = items;
		this.itemStates = new int[count];
		pressIndex = -1;
		focusIndex = -1;
		touchState = 0;
	}

	/**
	 * Matches by identity, not equals; an item not in the list leaves the selection and listener
	 * untouched.
	 */
	protected void setSelectedItem(OverlayItem selected) {
		if (selected == null) {
			changeSelection(-1, null);
		} else {
			int i = 0;
			for (OverlayItem item : items) {
				if (item == selected) {
					changeSelection(i, item);
					break;
				}
				i++;
			}
		}
	}

	protected final OverlayItem getItem(int index) {
		return items.get(index);
	}

	protected void drawFocusedItem(Canvas canvas, MapView mapView, boolean shadow, Drawable marker,
			OverlayItem item) {
		// On a rotated map the canvas is turned back by the map's angle around the item's screen
		// point, so the marker keeps its screen orientation; the save pairs with the restore at
		// the end.
		boolean rotate = mapView.isRotated();
		if (rotate) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			Matrix matrix = canvas.getMatrix();
			matrix.preRotate(-mapView.getRotateAngle(), tempPoint.x, tempPoint.y);
			canvas.setMatrix(matrix);
		}
		// If no view size has been set yet, the map view's current size is used.
		if (viewRect.isEmpty()) {
			setViewSize(mapView.getWidth(), mapView.getHeight());
		}

		Rect bounds = item.computeBounds(marker.getBounds(), tempPoint);
		if (!Guard.check(bounds)) {
			return;
		}

		// check overlap edge
		if (viewRect.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
			// The highlight is drawn before the marker, so the marker sits above it.
			if (highlightEnabled && (selectedItem == item)) {
				long when = mapView.getDrawingTime();
				drawFocusHighlight(canvas, mapView, when, tempPoint.x, tempPoint.y);
			}
			drawDrawable(canvas, marker, tempPoint.x, tempPoint.y, shadow);
		}

		if (rotate) {
			canvas.restore();
		}
	}

	protected void drawFocusHighlight(Canvas canvas, MapView mapView, long when, int x, int y) {
	}

	/**
	 * Expects tempPoint to receive the item's screen position here; drawFocusedItem and
	 * drawDrawable read it afterwards.
	 */
	private void drawItem(Canvas canvas, MapView mapView, boolean shadow, int index) {
		OverlayItem item = getItem(index);
		if (item.getVisibility() != View.VISIBLE) {
			return; // gone
		}

		PixelPoint center = item.getMapPoint();
		mapView.getMapProjection().toScreenPointFromMap(center, tempPoint);
		if (viewRect.isEmpty()) {
			setViewSize(mapView.getWidth(), mapView.getHeight());
		}

		// Even off screen, the item's stored bounds are refreshed at its screen point; itemRect is
		// never filled, so they collapse to a zero-size rect there.
		if (!viewRect.contains(tempPoint.x, tempPoint.y)) {
			item.computeBounds(itemRect, tempPoint);
			return; // not in view
		}

		Drawable drawable = getItemDrawable(item, index);
		drawFocusedItem(canvas, mapView, shadow, drawable, item);
	}

	private void drawPreviewItem(Canvas canvas, MapView mapView, boolean shadow, int index) {
		OverlayItem item = getItem(index);
		// Preview only covers visible items whose flags are 0 and that carry a marker.
		if (item.getVisibility() != View.VISIBLE || item.getFlags() != 0) {
			return;
		}

		PixelPoint center = item.getMapPoint();
		mapView.getMapProjection().toScreenPointFromMap(center, tempPoint);
		if (viewRect.isEmpty()) {
			setViewSize(mapView.getWidth(), mapView.getHeight());
		}

		if (!viewRect.contains(tempPoint.x, tempPoint.y)) {
			return;
		}
		Drawable drawable = item.getMarker();
		if (drawable != null) {
			drawItemDrawable(canvas, mapView, shadow, drawable, item);
		}
	}

	private void drawItemDrawable(Canvas canvas, MapView mapView, boolean shadow, Drawable marker, OverlayItem item) {
		boolean rotate = mapView.isRotated();
		if (rotate) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			Matrix matrix = canvas.getMatrix();
			matrix.preRotate(-mapView.getRotateAngle(), tempPoint.x, tempPoint.y);
			canvas.setMatrix(matrix);
		}
		if (viewRect.isEmpty()) {
			setViewSize(mapView.getWidth(), mapView.getHeight());
		}

		Rect bounds = item.computeOffsetRect(marker.getBounds(), tempPoint);
		if (!Guard.check(bounds)) {
			return;
		}

		// check overlap edge
		if (viewRect.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
			drawDrawable(canvas, marker, tempPoint.x, tempPoint.y, shadow);
		}

		if (rotate) {
			canvas.restore();
		}
	}

	/**
	 * The item's state bits choose which drawable state is applied, so one drawable can show
	 * normal, pressed, focused or selected looks.
	 */
	private Drawable getItemDrawable(OverlayItem item, int index) {
		if (!Guard.check(itemStates)) {
			return null;
		}
		int state = itemStates[index];
		Drawable drawable = item.getDrawableForState(state);
		// The default marker is shared by every item that lacks its own drawable, so its state is
		// reset on each use; with neither drawable present drawing stops with an exception.
		if (drawable == null) {
			drawable = defaultMarker;
			if (drawable == null) {
				throw new IllegalStateException("You should provide a Drawable for NMapOverlayItem.");
			} else {
				OverlayItem.setDrawableState(drawable, state);
			}
		}
		return drawable;
	}

	private boolean changeSelection(int itemIndex, OverlayItem selected) {
		// The listener hears only a change of item object; the index bits are updated either way.
		boolean changed = (selectedItem != selected) && (selectionListener != null);
		selectedIndex = updateItemState(selectedIndex, itemIndex, 4);
		selectedItem = selected;
		if (changed) {
			selectionListener.onSelectionChanged(ItemOverlay.this, selected);
		}
		return true;
	}

	private boolean selectItem(int itemIndex) {
		return changeSelection(itemIndex, (itemIndex == -1) ? null : getItem(itemIndex));
	}

	/**
	 * Moves one state bit from oldIndex to newIndex: old 3, new 5, bit 4 clears the bit on item 3,
	 * sets it on item 5 and returns 5. Equal indices change nothing, and -1 on either side skips
	 * that side.
	 */
	private int updateItemState(int oldIndex, int newIndex, int state) {
		if (oldIndex != newIndex) {
			if (!Guard.check(itemStates)) {
				return newIndex;
			}
			if (oldIndex != -1) {
				itemStates[oldIndex] &= ~state; // clear old bit
			}
			if (newIndex != -1) {
				itemStates[newIndex] |= state;
			}
		}
		return newIndex;
	}

	private void setPressIndex(int newIndex) {
		pressIndex = updateItemState(pressIndex, newIndex, 2);
	}

	private void setFocusIndex(int newIndex) {
		focusIndex = updateItemState(focusIndex, newIndex, 1);
	}

	/**
	 * Collects the indices of visible, on-screen items whose marker contains the point, scanning
	 * from last to first.
	 */
	private ArrayList<Integer> findItemsAt(int x, int y, MapView mapView) {
		ArrayList<OverlayItem> items = this.items;
		int count = items.size();
		ArrayList<Integer> itemsAt = new ArrayList<Integer>(count);

		Point offset = this.offsetPoint;
		if (!Guard.check(itemStates)) {
			return itemsAt;
		}

		MapProjection proj = mapView.getMapProjection();
		if (viewRect.isEmpty()) {
			setViewSize(mapView.getWidth(), mapView.getHeight());
		}
		for (int i = count - 1; i >= 0; i--) {
			int state = itemStates[i];
			// With highlight off, the selected item is not hit-testable.
			if (this.highlightEnabled || ((state & 4) == 0)) {
				OverlayItem item = items.get(i);
				if (item.getVisibility() != View.VISIBLE) {
					continue; // gone
				}
				PixelPoint point = item.getMapPoint();
				proj.toScreenPointFromMap(point, tempPoint);
				if (!viewRect.contains(tempPoint.x, tempPoint.y)) {
					continue; // not in view
				}
				// The touch is made relative to the item's anchor, so it can be compared with
				// marker bounds, which are anchor-relative.
				offset.x = x - tempPoint.x;
				offset.y = y - tempPoint.y;
				if (mapView.isRotated()) {
					mapView.rotatePoint(offset);
				}

				Drawable drawable = getItemDrawable(item, i);
				if (hitTest(item, drawable, offset.x, offset.y)) {
					itemsAt.add(i);
				}
			}
		}
		return itemsAt;
	}

	/**
	 * Widens a rect smaller than 10×10 about its center: (-3,-20,3,0) is 6 wide, centered at
	 * (0,-10), so it becomes (-5,-20,5,0). The result may be tempRect, which the next call
	 * overwrites.
	 */
	private Rect expandTouchRect(Rect touchRect) {
		int minWidth = 10;
		int minHeight = 10;
		int width = touchRect.width();
		int height = touchRect.height();
		if ((width >= minWidth) && (height >= minHeight)) {
			return touchRect;
		}

		int cx = touchRect.centerX();
		int cy = touchRect.centerY();
		width = Math.max(minWidth, width);
		int left = cx - width / 2;
		height = Math.max(minHeight, height);
		int top = cy - height / 2;
		this.tempRect.set(left, top, left + width, top + height);
		return tempRect;
	}

	/**
	 * Subclasses may override this for another hit shape; x and y are relative to the item's
	 * anchor.
	 */
	protected boolean hitTest(OverlayItem item, Drawable marker, int x, int y) {
		Rect bounds = expandTouchRect(marker.getBounds());
		return bounds.contains(x, y);
	}

	/**
	 * Among the hits, picks the one whose (expanded) marker center is closest to the touch,
	 * measured as a squared distance in anchor-relative pixels.
	 */
	private int findNearestItem(int x, int y, MapView mapView) {
		ArrayList<Integer> itemsAt = findItemsAt(x, y, mapView);
		Point offset = this.offsetPoint;
		int minDistanceIndex = -1;
		int minDistanceSquare = Integer.MAX_VALUE;
		Iterator<Integer> iterator = itemsAt.iterator();
		MapProjection proj = mapView.getMapProjection();
		while (iterator.hasNext()) {
			int index = iterator.next();
			OverlayItem item = items.get(index);
			PixelPoint point = item.getMapPoint();
			proj.toScreenPointFromMap(point, tempPoint);
			offset.x = x - tempPoint.x;
			offset.y = y - tempPoint.y;
			if (mapView.isRotated()) {
				mapView.rotatePoint(offset);
			}

			Drawable drawable = getItemDrawable(item, index);
			if (drawable == null) {
				continue;
			}
			Rect rect = expandTouchRect(drawable.getBounds());
			// For example, a center at (0,-10) and a touch offset of (2,-4) give dx = -2 and dy =
			// -6, a squared distance of 40; ties keep the earlier index found.
			int offsetX = rect.centerX() - offset.x;
			int offsetY = rect.centerY() - offset.y;
			int distanceSquare = offsetX * offsetX + offsetY * offsetY;
			if (distanceSquare < minDistanceSquare) {
				minDistanceSquare = distanceSquare;
				minDistanceIndex = index;
			}
		}
		nearestIndex = minDistanceIndex;
		return minDistanceIndex;
	}

	protected void deselectItem(int index) {
		changeSelection(-1, null);
	}

	/**
	 * Returns whether the current gesture began on an item, which lets the caller claim the event;
	 * stateBit keeps the touch-down and touch-up paths apart in touchState.
	 */
	private boolean handleTouch(boolean keepPressed, int stateBit, MotionEvent event, MapView mapView, int x, int y) {
		int action = event.getAction();
		boolean down = action == MotionEvent.ACTION_DOWN;
		boolean notifyTouch = down || (action == MotionEvent.ACTION_MOVE);

		int nearestIndex = findNearestItem(x, y, mapView);
		boolean isTouch = (nearestIndex != -1);

		// Only the keepPressed path keeps a pressed item; the other always clears the press.
		int index = keepPressed ? nearestIndex : -1;
		setPressIndex(index);

		if (down) {
			// Only ACTION_DOWN decides whether a gesture started on an item; later events just
			// read that bit.
			touchState = isTouch ? (touchState | stateBit) : (touchState & ~stateBit);
		}

		boolean startedOnItem = (touchState & stateBit) != 0;
		if (startedOnItem) {
			if (notifyTouch) {
				setFocusIndex(nearestIndex);
				// When the map pans with move events and the finger has left every item, focus and
				// the gesture bit are dropped and the event is handed back to the map.
				if (mapView.getPanWithTouchMoveEvent() && !isTouch && (action == MotionEvent.ACTION_MOVE)) {
					setFocusIndex(-1);
					touchState &= ~stateBit;
					return false;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				// On release, the tap fires only if the finger is still over an item.
				setFocusIndex(-1);
				if (isTouch) {
					onItemTapped(nearestIndex);
				}
				touchState &= ~stateBit;
			}
		}
		return startedOnItem;
	}
}
