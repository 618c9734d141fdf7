/*
 * Keeps the map view's overlay list in order and turns item taps into one balloon or, when several
 * items overlap, a list panel. Each PoiOverlay created here gets the shared tap and drag
 * listeners. On a tap, the listener removes the old balloon, closes an open list and calls
 * updateBalloon. It then moves selectedOverlay to the tapped overlay and clears the selection of
 * the overlay that held it before. At most one balloon exists at a time, either an overlay in
 * pendingBalloon or a child view in balloonView. The list panel is shown only after the map has
 * panned to make room for it, and pendingCenter guards that wait.
 */
package callout;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

import com.nhn.android.maps.ItemOverlay;
import com.nhn.android.maps.MapView;
import com.nhn.android.maps.Overlay;
import geo.GeoPoint;
import poi.OverlayItem;
import poi.OverlayItemBuilder;
import util.Guard;

/**
 * Manages the overlays of a map view and the callout (balloon) shown for a
 * tapped item of a {@link PoiOverlay}.
 *
 * <p>Balloons come from a {@link BalloonFactory}, {@link ViewFactory}, or the
 * bundled {@link CalloutOverlay}. Overlapping items are listed in a
 * {@link CalloutListPanel}; a {@link ClickFilter} can keep that list from opening.
 */

public class OverlayManager {
    private final Context context;
    private final MapView mapView;
    /**
     * The list returned by mapView.getOverlays(). Every insert and removal in this class goes
     * through it.
     */
    private final List<Overlay> overlays;

    /**
     * Fixed at construction. When false, touchHelper and balloonOpener stay null, legacyMode is
     * true and updateBalloon skips the overlap list.
     */
    private final boolean supportsCallout;
    private final DrawableProvider resourceProvider;
    
    /**
     * Builds the list panel and works out the screen point above the marker where the panel must
     * anchor. It then pans the map so that point becomes the center and shows the panel only when
     * the pan ends.
     */
    private final BalloonOpener balloonShower = new BalloonOpener() {
        @Override
        public void openBalloon(final ItemSource itemSource, final PoiOverlay overlay,
                final OverlayItem tappedItem) {
            Rect markerBounds = overlay.getItemBounds(tappedItem);

            listPanel = new CalloutListPanel(mapView.getContext(), mapView,
                    itemSource, resourceProvider, OverlayManager.this);

            Point offset = mapView.getMapProjection().toScreenPointFromMap(
                    tappedItem.getMapPoint(), null);
            // The vertical offset is applied in unrotated screen space, so the point is turned
            // back here and turned forward again after.
            if (mapView.isRotated()) {
                mapView.inverseTransformPoint(offset);
            }
            
            // Lifts the point by the marker part above its anchor: a 40 px tall marker with
            // anchorY 1.0 moves it up 40 px. The panel's own anchor offset is then subtracted on
            // the next line.
            offset.y = (int) (offset.y - markerBounds.height() * tappedItem.getAnchorY());
            offset.y -= listPanel.getAnchorOffset();

            if (mapView.isRotated()) {
                mapView.transformPoint(offset);
            }
            
            // The adjusted screen point becomes the geo point the map centers on.
            GeoPoint toCenter = mapView.getMapProjection().getGeoPoint(offset.x, offset.y);
            // Set before the pan starts. A hideBalloon call made during the pan then only
            // clears this flag, so the callback finds it false and never shows the panel.
            pendingCenter = true;

            mapView.getMapController().animateTo(toCenter, new Runnable() {
                @Override
                public void run() {
                    if (pendingCenter) {
                        pendingCenter = false;
                        if (listPanel != null) {
                            listPanel.show();
                        }
                    }
                }
            });
        }
    };
    
    /**
     * Checked first by createBalloon; when set, its result is used even if it is null.
     */
    private BalloonFactory balloonFactory;
    /**
     * When set, createBalloon builds no default CalloutOverlay, and a null view from it leaves a
     * tap without a balloon unless balloonFactory is set.
     */
    private ViewFactory viewFactory;
    private BalloonOpener balloonOpener;
    
    /**
     * Set false in the constructor. It is passed to setCenterOnItem and updatePosition and gates
     * showOverlayItem when a custom overlay is active.
     */
    private boolean bounceEnabled;

    private final ItemOverlay.ItemSelectionListener overlayTapListener = new ItemOverlay.ItemSelectionListener() {
        @Override
        public void onSelectionChanged(final ItemOverlay overlay, final com.nhn.android.maps.OverlayItem tappedItem) {
            // Taken when a tap hits an item, or when the overlay that is currently selected
            // changes its selection, including to null. Other null-item changes only forward the
            // tap.
            if (selectedOverlay == overlay || tappedItem != null) {
                // Any old balloon goes first, so the checks in updateBalloon find no balloon and
                // can build one for the new item.
                boolean hasBalloonRemoved = removeBalloons();
                
                if (listPanel != null) {
                    // When the same overlay reports a new item while the list is open,
                    // selectedOverlay is dropped before the list closes; it is set again below.
                    if (selectedOverlay == overlay && tappedItem != null) {
                        selectedOverlay = null;
                    }
                    hideBalloon();
                }
                
                // Items of this package's OverlayItem type can opt out through hasCallout(); any
                // other item type gets a balloon. An opted-out tap is still reported, and its
                // selection is then cleared below.
                boolean needToCreateBalloon = tappedItem instanceof OverlayItem ? ((OverlayItem)tappedItem).hasCallout() : true;
                boolean balloonWillBeShown = true;
                
                if (needToCreateBalloon && tappedItem != null) {
                    balloonWillBeShown = updateBalloon(overlay, tappedItem, hasBalloonRemoved);
                }

                PoiOverlay selectedBefore = selectedOverlay;
                
                // The overlay stays selected while it has a tapped item or the list panel is still
                // open.
                if (tappedItem != null || listPanel != null) {
                    selectedOverlay = (PoiOverlay) overlay;
                } else {
                    selectedOverlay = null;
                }
                
                // Only one overlay keeps a selection: the one that held it before is cleared when
                // another takes over.
                if (selectedBefore != null && selectedBefore != overlay) {
                    selectedBefore.clearSelection();
                }
                
                if (balloonWillBeShown) {
                    if (overlay instanceof PoiOverlay) {
                        ((PoiOverlay) overlay).notifyTapped((OverlayItem) tappedItem);
                        if (!needToCreateBalloon) {
                            ((PoiOverlay) overlay).clearSelection();
                        }
                    }

                    mapView.invalidate();
                }
            } else {
                if (overlay instanceof PoiOverlay) {
                    ((PoiOverlay) overlay).notifyTapped((OverlayItem) tappedItem);
                }
            }
        }
    };
    
    private ClickFilter clickFilter;
    /**
     * Set true when clickFilter declines to open the overlap list.
     */
    private boolean filterRejected;
    private TouchHelper touchHelper;

    /**
     * The balloon overlay that is in the overlay list now. It is set only when balloonView is
     * null, so at most one of the two exists.
     */
    private BaseCalloutOverlay pendingBalloon;
    private CalloutListPanel listPanel;
    /**
     * The balloon as a child view of mapView, from the ViewFactory.
     */
    private View balloonView;
    
    /**
     * True from the start of the pan in balloonShower until its callback runs or hideBalloon
     * clears it.
     */
    private boolean pendingCenter;
    private PoiOverlay selectedOverlay;
    /**
     * Equal to !supportsCallout. It only changes what updateBalloon returns when there is no
     * balloon and no item.
     */
    private boolean legacyMode;
    
    /**
     * When true, updateBalloon builds no balloon and at most pans to the item when bounce is
     * enabled.
     */
    private boolean customOverlayActive;
    private boolean suppressCallout;
    
    /**
     * While an item is dragged its balloon is removed. When the drag ends, a new balloon is built
     * at the new spot if the item has a title and no balloon exists yet.
     */
    private final PoiOverlay.DragListener itemEventListener = new PoiOverlay.DragListener() {
        @Override
        public void onDragStart(final PoiOverlay overlay, final OverlayItem item) {
            if (pendingBalloon != null) {
                if (removeOverlay(pendingBalloon)) {
                    // Redraws only when the balloon was actually found in the overlay list.
                    mapView.postInvalidate();
                }
                
                pendingBalloon = null;
            }
            
            removeBalloonView();
        }
        
        @Override
        public void onDragEnd(final PoiOverlay overlay, final OverlayItem item) {
            if ((pendingBalloon == null) && (balloonView == null) && (item != null)) {
                Rect markerBounds = overlay.getItemBounds(item);

                if (!item.isTitleEmpty()) {
                    balloonView = createBalloonView(overlay, item, markerBounds);

                    // An overlay balloon is tried only when the view factory gave no view, which
                    // keeps a single balloon.
                    if (balloonView == null) {
                        pendingBalloon = createBalloon(overlay, item, markerBounds);
                    }
                    
                    mapView.postInvalidate();
                }
            }
        }
    };

    /**
     * Forwards a balloon click to the item's overlay as an info tap. A click without an item is
     * rejected with an exception.
     */
    private final BaseCalloutOverlay.OnCalloutClickListener balloonClickListener = new BaseCalloutOverlay.OnCalloutClickListener() {
        @Override
        public void onCalloutClick(final BaseCalloutOverlay overlay,
                final Overlay itemOverlay, final com.nhn.android.maps.OverlayItem item) {
            if (item == null) {
                throw new IllegalArgumentException("NMapCalloutOverlay.OnClickListener should have a valid overlayItem.");
            }

            if (itemOverlay instanceof PoiOverlay) {
                ((PoiOverlay) itemOverlay).notifyInfoTapped((OverlayItem) item);
            }
        }
    };
    
    /**
     * Shared by all managers. When true, addOverlay ignores duplicates and inserts by
     * getZOrder() order. When false, new overlays go just below an open balloon overlay.
     */
    public static boolean keepSorted = true;
    
    /**
     * Returning false keeps the overlap list closed. The tap then shows neither the list nor a
     * single balloon.
     */
    public interface ClickFilter {
        boolean accept(PoiOverlay overlay, OverlayItem tappedItem);
    }
    
    /**
     * Views from a ViewFactory that implement this get the click listener and are placed through
     * updatePosition after layout.
     */
    public interface BalloonView {
        void updatePosition(MapView mapView, boolean shown, boolean bounceEnabled);
        void setClickListener(BaseCalloutOverlay.OnCalloutClickListener listener);
    }
    
    private interface BalloonOpener {
        void openBalloon(ItemSource provider, PoiOverlay overlay, OverlayItem tappedItem);
    }

    /**
     * A null result means no balloon for that tap, since createBalloon then falls back to nothing.
     */
    public interface BalloonFactory {
        BaseCalloutOverlay createBalloon(Overlay overlay, com.nhn.android.maps.OverlayItem item, Rect bounds);
    }
    
    /**
     * A null result makes the caller try createBalloon instead.
     */
    public interface ViewFactory {
        View createView(Overlay overlay, com.nhn.android.maps.OverlayItem item, Rect bounds);
    }
    
    public OverlayManager(final Context context, final MapView mapView, DrawableProvider resourceProvider) {
        this.context = context;
        this.mapView = mapView;
        overlays = mapView.getOverlays();
        pendingBalloon = null;
        selectedOverlay = null;
        this.resourceProvider = resourceProvider;
        
        bounceEnabled = false;
        customOverlayActive = false;
        suppressCallout = false;

        // Decided once per manager. Without support the overlap list is never offered.
        supportsCallout = TouchHelper.isSupported(context);
        
        if (supportsCallout) {
            touchHelper = new TouchHelper();
            setBalloonOpener(balloonShower);
        }
        
        legacyMode = !supportsCallout;
    }
    
    private BaseCalloutOverlay createBalloon(Overlay overlay, com.nhn.android.maps.OverlayItem forItem, Rect bounds) {
        BaseCalloutOverlay balloon = null;
        
        if (balloonFactory != null) {
            balloon = balloonFactory.createBalloon(overlay, forItem, bounds);
        } else if (viewFactory == null) {
            balloon = new CalloutOverlay(overlay, forItem, bounds, resourceProvider);
        }
        
        if (balloon == null) {
            return null;
        }
        
        // With keepSorted, findInsertIndex finds no greater z-order, so the balloon is appended to
        // the end of the overlay list.
        balloon.setZOrder(Integer.MAX_VALUE);
        addOverlay(balloon);
        balloon.setClickListener(balloonClickListener);
        
        return balloon;
    }
    
    private View createBalloonView(Overlay overlay, com.nhn.android.maps.OverlayItem forItem, Rect bounds) {
        View view = null;
        
        if (viewFactory != null) {
            view = viewFactory.createView(overlay, forItem, bounds);
        }
        
        if (view == null) {
            return null;
        }
        
        // A view that already has a parent is reused as it is instead of being added a second
        // time.
        if (view.getParent() == null) {
            mapView.addView(view);
        }

        if (view instanceof BalloonView) {
            ((BalloonView) view).setClickListener(balloonClickListener);
        }
        
        return view;
    }
    
    /**
     * Only overlays with isShowAll() true get the deselect notice when an overlay is removed.
     */
    private void clearBalloonOf(Overlay overlay) {
        if (overlay instanceof PoiOverlay && ((PoiOverlay) overlay).isShowAll()) {
            ((PoiOverlay) overlay).notifyDeselected();
        }
    }
    
    private void setBalloonOpener(BalloonOpener balloonOpener) {
        this.balloonOpener = balloonOpener;
    }
    
    /**
     * Index of the first overlay with a greater getZOrder(), so equal values keep their
     * insertion order. For values 1, 3, 3, 5, a new 3 gets index 3. Returns -1 when none is
     * greater, and the caller then appends.
     */
    private int findInsertIndex(Overlay overlay) {
        int count = overlays.size();

        for (int i = 0; i < count; i++) {
            Overlay other = overlays.get(i);

            if (overlay.getZOrder() < other.getZOrder()) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * The same two listener instances serve every overlay; each callback receives the overlay it
     * concerns.
     */
    private void registerListeners(final PoiOverlay overlay) {
        overlay.setSelectionListener(overlayTapListener);
        overlay.setDragListener(itemEventListener);
    }
    
    /**
     * Picks what a tap shows. With no balloon, an item and a title, and a map that has a width, it
     * opens the overlap list if more than one item is counted. Otherwise it builds a balloon view
     * or overlay and pans to it, returning true. With a balloon open or no item, it returns
     * shouldRepositionBalloonView, except in legacy mode with nothing open, where it returns true.
     */
    private boolean updateBalloon(ItemOverlay tappedOverlay, com.nhn.android.maps.OverlayItem tappedItem,
            boolean shouldRepositionBalloonView) {
        
        if (pendingBalloon == null && balloonView == null && tappedItem != null) {
            Rect markerBounds = tappedOverlay.getItemBounds(tappedItem);
            
            if (!tappedItem.isTitleEmpty() && mapView.getWidth() > 0) {
                boolean listOpened = false;
                
                // The overlap check runs only on an unrotated map, for PoiOverlay taps that did
                // not come from selectItemAt.
                if (supportsCallout && !mapView.isRotated() && tappedOverlay instanceof PoiOverlay) {
                    PoiOverlay poiOverlay = (PoiOverlay) tappedOverlay;
                    OverlayItem poi = (OverlayItem) tappedItem;

                    if (!poiOverlay.isProgrammatic()) {
                        final int overlapCount = touchHelper.countOverlaps(overlays, poiOverlay, poi);

                        // With two or more items counted, the list takes the place of a single
                        // balloon, whether or not the filter lets it open.
                        if (overlapCount > 1) {
                            if (clickFilter == null || clickFilter.accept(poiOverlay, poi)) {
                                balloonOpener.openBalloon(touchHelper.getItemSource(), poiOverlay, poi);
                            } else {
                                filterRejected = true;
                            }
                            
                            listOpened = true;
                            tappedItem = null;
                        }
                    }
                }
                
                if (listOpened) {
                    shouldRepositionBalloonView = true;
                } else {
                    if (!customOverlayActive) {
                        balloonView = createBalloonView(tappedOverlay, tappedItem, markerBounds);

                        if (balloonView == null) {
                            pendingBalloon = createBalloon(tappedOverlay, tappedItem, markerBounds);
                        }
                    } else {
                        if (tappedOverlay instanceof PoiOverlay) {
                            PoiOverlay tappedPoiOverlay = (PoiOverlay) tappedOverlay;
                            // No balloon is built while a custom overlay is active; with bounce
                            // enabled, the map only brings the tapped item into view.
                            if (bounceEnabled && !tappedPoiOverlay.isProgrammatic()) {
                                mapView.getMapController().showOverlayItem(tappedItem, true);
                            }
                        }
                        return true;
                    }
                    
                    // Programmatic selections are not panned here, because selectItem pans them
                    // itself when asked.
                    if ((tappedOverlay instanceof PoiOverlay) && !((PoiOverlay) tappedOverlay).isProgrammatic()) {
                        if (pendingBalloon != null) {
                            // Only the overlay balloon is panned here; a balloon view is placed by
                            // its posted runnable below.
                            pendingBalloon.setCenterOnItem(bounceEnabled);
                            pendingBalloon.panMapToCallout(mapView, true);
                        }
                        
                        if (balloonView != null) {
                            if (balloonView instanceof BalloonView) {
                                if (!mapView.isRotated()) {
                                    // The view stays hidden until the posted runnable positions it
                                    // after layout, unless mapView.isRotated() is true. The null check
                                    // inside covers removal before the runnable runs.
                                    balloonView.setVisibility(View.INVISIBLE);    
                                }
                                
                                balloonView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (balloonView != null) {
                                            balloonView.setVisibility(View.VISIBLE);
                                            ((BalloonView) balloonView).updatePosition(mapView,
                                                    !mapView.isRotated(), bounceEnabled);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
            
            return true;
        } else if (pendingBalloon != null || balloonView != null || tappedItem != null || !legacyMode) {
            return shouldRepositionBalloonView;
        }

        return true;
    }
    
    /**
     * Removes only the view balloon; an overlay balloon in pendingBalloon is left as it is.
     */
    private void removeBalloonView() {
        if (balloonView != null) {
            if (balloonView.getParent() != null) {
                mapView.removeView(balloonView);
            }
            
            balloonView = null;
        }
    }
    
    /**
     * Returns true only when something was actually taken off the map: the overlay was in the
     * list, or the view had a parent.
     */
    private boolean removeBalloons() {
        boolean removed = false;
        
        if (pendingBalloon != null) {
            removed = removeOverlay(pendingBalloon);                
            pendingBalloon = null;
        }
        
        if (balloonView != null) {
            if (balloonView.getParent() != null) {
                mapView.removeView(balloonView);
                removed = true;
            }

            balloonView = null;
        }

        return removed;
    }
    
    public boolean contains(Overlay overlay) {
        return overlays.indexOf(overlay) >= 0;
    }
    
    /**
     * Closes the list panel first, then drops the selected overlay's selection.
     */
    public void dismissSelected() {
        hideBalloon();
        clearSelection();
    }
    
    public void hideBalloon() {
        hideBalloon(true);
    }
    
    /**
     * While the pan to the list is running, the panel is not hidden; the call only clears
     * pendingCenter so the panel is never shown. listPanel is nulled before hide, so any call made
     * from inside hide finds no panel.
     */
    public void hideBalloon(boolean clearSelection) {
        if (listPanel != null && !pendingCenter) {
            CalloutListPanel temp = listPanel;
            listPanel = null;
            temp.hide(clearSelection);
        }
        
        pendingCenter = false;
    }
    
    /**
     * An index outside 0 to size()-1, including a negative one, appends. No duplicate check or
     * sorting happens here.
     */
    @Deprecated
    public void addOverlayAt(final Overlay overlay, final int index) {
        if (index >= 0 && index < overlays.size()) {
            overlays.add(index, overlay);
        } else {
            overlays.add(overlay);
        }
        
        mapView.invalidate();
    }
    
    public void refresh() {
        mapView.invalidate();
    }
    
    /**
     * Dismisses the balloon and selection when this overlay owns them, notifies show-all overlays,
     * then removes. It returns whether the list held the overlay; null returns false.
     */
    public boolean removeOverlay(Overlay overlay) {
        if (overlay != null) {
            if (selectedOverlay == overlay) {
                dismissSelected();
                selectedOverlay = null;
            }
            
            clearBalloonOf(overlay);
            return overlays.remove(overlay);
        }
        
        return false;
    }
    
    public void setBalloonFactory(BalloonFactory balloonFactory) {
        this.balloonFactory = balloonFactory;
    }
    
    public void addOverlay(Overlay overlay) {
        if (!Guard.isValid(overlay)) {
            return;
        }
        
        if (keepSorted) {
            // Duplicates are ignored only in sorted mode; unsorted adds can insert the same
            // overlay twice.
            if (contains(overlay)) {
                return;
            }
            
            final int count = overlays.size();
            int index = findInsertIndex(overlay);
            
            if (index >= 0 && index < count) {
                addOverlayAt(overlay, index);
                return;
            }
        } else if (pendingBalloon != null) {
            // Unsorted adds go just before an open balloon overlay so the balloon stays after
            // them; otherwise they are appended.
            final int index = overlays.indexOf(pendingBalloon);
            
            if (index > -1) {
                addOverlayAt(overlay, index);
                return;
            }
        }
        
        overlays.add(overlay);
        mapView.invalidate();
    }
    
    /**
     * Listeners are registered even when addOverlay skips the overlay as invalid or already
     * present.
     */
    public void addOverlayWithListeners(PoiOverlay overlay) {
        addOverlay(overlay);
        registerListeners(overlay);
    }

    /**
     * selectedOverlay is nulled before the overlay clears itself, so any selection-change callback
     * reached from temp.clearSelection no longer matches it as the selected overlay.
     */
    public void clearSelection() {
        if (selectedOverlay != null) {
            removeBalloons();
            PoiOverlay temp = selectedOverlay;
            selectedOverlay = null;
            temp.clearSelection();
        }
    }

    public PoiOverlay createPoiOverlay(OverlayItemBuilder poiSource, Drawable defaultOverlayDrawable) {
        // 7000 is the default z-order for overlays made here.
        return createPoiOverlayAt(poiSource, defaultOverlayDrawable, 7000);
    }
    
    public PoiOverlay createPoiOverlayAt(OverlayItemBuilder poiSource,
            Drawable defaultOverlayDrawable, int zOrder) {
        PoiOverlay overlay = new PoiOverlay(
                poiSource, defaultOverlayDrawable, mapView.getMapController(), this
        );

        // Set before adding, so sorted insertion places the overlay by this value.
        overlay.setZOrder(zOrder);
        addOverlayWithListeners(overlay);
        
        return overlay;
    }
}
