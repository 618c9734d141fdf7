/*
 * Pairs one overlay item with the PoiOverlay that holds it, so a row picked from the overlap list
 * leads back to its overlay; both are fixed at construction.
 */
package callout;

import poi.OverlayItem;

/**
 * One row of the overlap list: an item and the overlay holding it.
 */
public class DefaultProvider {
    private final PoiOverlay overlay;
    private final OverlayItem item;

    public DefaultProvider(PoiOverlay overlay, OverlayItem item) {
        this.overlay = overlay;
        this.item = item;
    }

    public OverlayItem getItem() {
        return item;
    }

    public PoiOverlay getOverlay() {
        return overlay;
    }
}
