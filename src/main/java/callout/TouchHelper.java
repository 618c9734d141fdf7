/*
 * Builds the overlap list for one tap: countOverlaps clears the shared ItemSource, walks every
 * PoiOverlay in the given overlay list and adds a DefaultProvider row for each matching item.
 * getItemSource returns that same list, so its contents hold only until the next countOverlaps
 * call.
 */
package callout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

import com.nhn.android.maps.Overlay;
import poi.OverlayItem;
import poi.OverlayItemBuilder;

/**
 * Finds the markers drawn over a tapped marker, for the overlap list panel.
 */
public class TouchHelper {
    private final ItemSource itemSource = new ItemSource();

    /**
     * The overlap list is built from the list layouts of the style provider (ListStyleProvider);
     * the providers of this app supply none (layout id 0), so it stays off.
     */
    public static boolean isSupported(Context context) {
        return false;
    }

    /**
     * Collects every visible item whose marker, as last drawn, overlaps the tapped item's, the
     * tapped item included, and returns how many there are.
     */
    public int countOverlaps(List<Overlay> overlays, PoiOverlay tappedOverlay, OverlayItem tappedItem) {
        // Clearing first keeps rows from an earlier tap out of this count.
        itemSource.clear();
        Rect tapped = tappedItem.getBounds();
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof PoiOverlay)) {
                continue;
            }
            OverlayItemBuilder items = ((PoiOverlay) overlay).getItemSource();
            for (int i = 0; i < items.getCount(); i++) {
                OverlayItem item = items.getItem(i);
                // The tapped item is added by identity even when hidden, so the count is at least
                // 1 if it sits in one of the overlays; others need to be visible and intersecting.
                // With tapped bounds (0,0,10,10), an item at (5,5,15,15) counts, but one at
                // (10,0,20,10) only shares an edge and does not.
                if (item == tappedItem || (item.getVisibility() == View.VISIBLE && Rect.intersects(item.getBounds(), tapped))) {
                    itemSource.add(new DefaultProvider((PoiOverlay) overlay, item));
                }
            }
        }
        return itemSource.getItemCount();
    }

    public ItemSource getItemSource() {
        return itemSource;
    }
}
