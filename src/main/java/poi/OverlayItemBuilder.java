/*
 * Collects one overlay's OverlayItem objects in an ArrayList that is rebuilt in batches.
 * beginItems empties the list and reserves room. addItem builds each item with the shared style
 * provider and appends it. endItems trims the spare capacity. Items are looked up by list position
 * with getItem or by item id with indexOf.
 */
package poi;

import java.util.ArrayList;

import geo.GeoPoint;

/**
 * The items of one POI overlay, added in a batch: beginItems, addItem for each item, endItems.
 */
public class OverlayItemBuilder {
	private final ArrayList<OverlayItem> items;
	private final OverlayItem.StyleProvider styleProvider;

	public OverlayItemBuilder(int capacity, OverlayItem.StyleProvider styleProvider) {
		this.items = new ArrayList<OverlayItem>(capacity);
		this.styleProvider = styleProvider;
	}

	/**
	 * Starts a new batch of count items.
	 */
	public void beginItems(int count) {
		items.clear();
		// ensureCapacity only reserves room, so a count lower than the number of items actually
		// added just lets the list grow again.
		items.ensureCapacity(count);
	}

	/**
	 * The item stays hidden until it has a point (here or through setPoint).
	 */
	public OverlayItem addItem(GeoPoint point, String title, int markerId, int id) {
		OverlayItem item = new OverlayItem(point, title, markerId, id, styleProvider);
		items.add(item);
		return item;
	}

	/**
	 * Ends the batch; calling it again, or adding more items after it, is harmless.
	 */
	public void endItems() {
		items.trimToSize();
	}

	/**
	 * null for an index out of range, -1 included.
	 */
	public OverlayItem getItem(int index) {
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * The index of the item with this id, or -1.
	 */
	public int indexOf(int id) {
		// This is a linear scan, so the first match wins on duplicate ids; for ids 7, 9, 7,
		// indexOf(7) returns 0.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	public void reset() {
		items.clear();
	}
}
