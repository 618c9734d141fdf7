/*
 * Keeps a cache of map tiles around a movable viewport and decides which tiles to request, keep or
 * drop as the view pans, zooms and resizes. Placement calls such as centerOn, setZoom,
 * setViewSize, setBounds and clampToView end in updateViewBounds, which clamps the viewport and
 * recomputes the center tile and the visible tile range. Callers fetch tiles through
 * getOrCreateTile. New tiles are requested from the listener only when they overlap the viewport
 * and loading is not suspended; otherwise they are parked in state 1 until endSuspend. The
 * listener receives requests and cancellations, and releaseView drops the whole cache once the
 * last attachment goes.
 */
package app.map;

import android.graphics.Bitmap;

import geo.Flags;
import geo.GeoPoint;
import geo.GeoProjection;
import geo.PixelPoint;
import geo.PixelRect;
import geo.Size;
import geo.TileIndex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class MapEngine {
	
	/**
	 * Pixel size of the whole map at the current zoom; set by setZoom and used to clamp the
	 * viewport when no bounds are set.
	 */
	private Size mapSize;
	private final PixelRect viewport;
	private int zoom = 10;

	/**
	 * Tile cache keyed by Tile.getKey(). Entries are removed through the values iterator while
	 * walking it, which avoids the fail-fast error a direct remove would raise.
	 */
	private final Hashtable<Integer, Tile> mTiles;
	/**
	 * Stays (0, 0) until setViewSize accepts a new size; with a zero range, pruneTile keeps no
	 * tile on distance alone.
	 */
	private final PixelPoint pruneRange;

	private int gridRows;
	private int gridCols;

	private int minZoom;
	private int maxZoom;
	private int lastZoom;

	private PixelPoint center;
	/**
	 * Tile column and row holding center, and below, the inclusive first and last visible tile
	 * indices; all three are refreshed only by updateViewBounds.
	 */
	private final PixelPoint centerTile;
	private final PixelPoint visibleMin;
	private final PixelPoint visibleMax;

	/**
	 * Set in the constructor to 6 or 0. getModeState maps it to the load state sent with
	 * cancellations, and reloadTileCurrentMode loads with it.
	 */
	private int mode;
	private boolean enabled;
	private final Flags session;
	private int pendingCount;

	private boolean showSatellite;
	private boolean showTraffic;
	private boolean showLabel;

	private boolean nightMode;
	private boolean hiDpi;

	private boolean highlighted;

	/**
	 * Nesting depth of suspend calls; while above zero, createTile parks new tiles in state 1
	 * instead of requesting them.
	 */
	private int suspendCount;
	private int attachCount;
	/**
	 * Zero means no bounds; above zero, updateViewBounds clamps to clipMin and clipMax instead of
	 * the map size.
	 */
	private int boundsZoom;

	private PixelPoint boundsMin, boundsMax;
	private PixelPoint clipMin, clipMax;

	private TileItem.TileListener listener;
	private BaseRenderer attachedView;
	private TileItem.TileStreamCallback callback;

	/**
	 * A targetIndex of zero or more sends requests through onTileUpdated and drops the stretched
	 * flag from tile keys; both indices start at -1.
	 */
	int sourceIndex;
	int targetIndex;

	private static MapEngine instance;

	/**
	 * Builds an engine at zoom 10 over a 320 by 480 viewport; until a listener is set, requestTile
	 * and the notify methods do nothing.
	 */
	protected MapEngine(TileItem.TileListener tileListener) {
		this.mapSize = new Size();
		this.viewport = new PixelRect();
		this.center = new PixelPoint();
		this.centerTile = new PixelPoint();
		this.visibleMin = new PixelPoint();
		this.visibleMax = new PixelPoint();
		this.mTiles = new Hashtable<>(25);
		this.pruneRange = new PixelPoint();
		// Must precede centerOn, whose setZoom clamps against minZoom and maxZoom.
		initZoomRange();
		// Flags.defaultEnabled picks mode 6, whose load state comes from getIdleState; otherwise
		// mode 0, which getModeState reports as 0.
		if (Flags.defaultEnabled) {
			this.mode = 6;
			this.enabled = true;
		} else {
			this.mode = 0;
			this.enabled = false;
		}
		this.session = new Flags(this.mode);
		this.pendingCount = 0;
		this.showTraffic = false;
		this.showLabel = false;
		this.showSatellite = false;
		this.hiDpi = false;
		this.nightMode = false;
		this.suspendCount = 0;
		this.listener = tileListener;
		this.callback = null;
		this.attachedView = null;
		this.attachCount = 0;
		this.viewport.setSize(320, 480);
		this.boundsZoom = 0;
		this.sourceIndex = -1;
		this.targetIndex = -1;
		// default map center as (longitude, latitude)
		centerOn(126.978374d, 37.5670135d, this.zoom);
	}

	/**
	 * Returns true when the tile should leave the cache. State 0 is dropped with no other work.
	 * State 2 is always dropped after a cancellation carrying the current mode state. States 3, 4,
	 * 6 and 5 off screen are dropped after a cancellation with load state 2, 3, 4 or 5. Any other
	 * tile is kept only while its column and row are both strictly within rangeX and rangeY of the
	 * center tile. Example: center (10, 7) with range (4, 3) keeps a tile at (13, 9) but drops one
	 * at (14, 9).
	 */
	private boolean pruneTile(Tile tile, int centerX, int centerY, int rangeX, int rangeY) {
		int loadState = 0;
		if (tile != null) {
			if (tile.isStateZero()) {
				return true;
			}
			if (tile.isStateTwo()) {
				// abortInFlight is true when the tile no longer overlaps the viewport.
				notifyListener(getModeState(), tile.getKey(), !hasOverlap(tile));
			} else if ((tile.isStateThree() || tile.isStateFour() || tile.isStateSix() || tile.isStateFive()) && !hasOverlap(tile)) {
				if (tile.isStateThree()) {
					loadState = 2;
				} else if (tile.isStateFour()) {
					loadState = 3;
				} else if (tile.isStateSix()) {
					loadState = 4;
				} else if (tile.isStateFive()) {
					loadState = 5;
				}
				notifyListener(loadState, tile.getKey(), true);
			} else if (Math.abs(tile.getTileX() - centerX) < rangeX && Math.abs(tile.getTileY() - centerY) < rangeY) {
				return false;
			}
			// Dropped tiles recycle both bitmaps here; pruneTiles then resets the state and
			// removes the entry.
			tile.releaseBitmaps();
			return true;
		}
		return false;
	}

	/**
	 * Returns a viewport-sized rectangle centered where the projection puts (centerX, centerY) at
	 * the clamped zoom, pushed inside that zoom's map size; findZoomForBounds tests the fit
	 * against it.
	 */
	private PixelRect makeViewport(int centerX, int centerY, int zoom) {
		zoom = GeoProjection.clampZoom(zoom);
		Size mapSize = GeoProjection.mapSizeForZoom(zoom);
		PixelPoint viewportCenter = GeoProjection.tileIndexToPixel(GeoProjection.computeTileIndex(new TileIndex(zoom, centerX, centerY), null));
		PixelRect viewportRect = this.viewport.centeredAt(viewportCenter);
		viewportRect.clampTo(mapSize);
		return viewportRect;
	}

	/**
	 * Walks the whole cache and removes each tile pruneTile rejects. Nothing is pruned when the
	 * center tile lies outside the current grid or the zoom is invalid.
	 */
	private void pruneTiles(int centerX, int centerY, int rangeX, int rangeY) {
		if (!isInBounds(centerX, centerY)) {
			return;
		}
		boolean zoomValid = GeoProjection.isValidZoom(this.zoom);
		if (zoomValid) {
			Iterator<Tile> it = this.mTiles.values().iterator();
			while (it.hasNext()) {
				Tile tile = it.next();
				if (pruneTile(tile, centerX, centerY, rangeX, rangeY)) {
					tile.resetState();
					it.remove();
				}
			}
		}
	}

	/**
	 * Combines the load state and the tile key into the id passed to onTileCancelled.
	 */
	private void notifyListener(int loadState, int tileKey, boolean abortInFlight) {
		if (this.listener != null) {
			this.listener.onTileCancelled(TileItem.hashOf(loadState, tileKey), abortInFlight);
		}
	}

	/**
	 * The URL depends on the session's current mode, so loadTileWithMode switches the mode around
	 * this call to get a URL for another mode.
	 */
	private String buildTileUrl(int tileX, int tileY, int zoom) {
		TileIndex tileIndex = GeoProjection.tileIndexToGlobalPixel(new TileIndex(zoom, tileX, tileY, 0, 0));
		return GeoProjection.computeTileIndex(tileIndex, this.session).url;
	}

	/**
	 * Builds the key from the given zoom and the same stretched rule used in getOrCreateTile, so
	 * later lookups find it.
	 */
	private Tile createTile(int tileX, int tileY, int zoom) {
		Tile tile = new Tile(zoom, tileX, tileY, this.session.isStretched() && !isTargeting());
		// While suspended, the tile is cached in state 1 with no request; endSuspend later
		// requests those that overlap the viewport then.
		if (this.suspendCount == 0) {
			int overlap = countOverlap(tile);
			// A tile that does not overlap the viewport is neither cached nor requested, so the
			// caller gets null.
			if (overlap <= 0) {
				return null;
			}
			String url = buildTileUrl(tileX, tileY, zoom);
			tile.setState(2);
			this.mTiles.put(tile.getKey(), tile);
			requestTile(tile.getKey(), url, overlap);
		} else {
			tile.setState(1);
			this.mTiles.put(tile.getKey(), tile);
		}
		return tile;
	}

	/**
	 * Converts the pixel position at the current zoom into the new center, then reapplies the
	 * bounds at this zoom so clipMin and clipMax match the pixel scale before clamping.
	 */
	private void recenter(int pixelX, int pixelY) {
		TileIndex tileIndex = GeoProjection.computeTileIndex(new TileIndex(this.zoom, pixelX, pixelY), null);
		this.center = GeoProjection.tileIndexToPixel(tileIndex);
		this.viewport.setCenter(this.center);
		if (this.boundsZoom > 0) {
			setBounds(this.boundsMin, this.boundsMax, this.zoom);
		}
		updateViewBounds();
	}

	/**
	 * Zoom 0 acts as a wildcard and clears every tile; bitmaps are recycled before removal.
	 */
	private void clearTilesAtZoom(int zoom) {
		Iterator<Tile> it = this.mTiles.values().iterator();
		while (it.hasNext()) {
			Tile tile = it.next();
			if (zoom == 0 || zoom == tile.getZoom()) {
				tile.releaseBitmaps();
				tile.resetState();
				it.remove();
			}
		}
	}

	/**
	 * Runs only under low memory, from getOrCreateTile. With labels on, a state 7 tile without a
	 * spare bitmap moves to state 6 and is reloaded in mode 4. With labels off, a state 6 tile
	 * moves to state 7 and a cancellation with load state 4 is sent, while a state 7 tile holding
	 * a spare bitmap swaps it in.
	 */
	private void updateTileState(Tile tile) {
		if (isShowLabel()) {
			if (tile.isStateSeven() && tile.getSpareBitmap() == null) {
				tile.setState(6);
				// reloadTileMode4 checks showLabel and state 6, both just made true, so its own
				// checks pass here.
				reloadTileMode4(tile);
			}
		} else if (tile.isStateSix()) {
			tile.setState(7);
			notifyListener(4, tile.getKey(), true);
		} else if (tile.isStateSeven() && tile.getSpareBitmap() != null) {
			tile.swapBitmaps();
		}
	}

	/**
	 * Checks a tile column and row against the grid for the current zoom.
	 */
	private boolean isInBounds(int tileX, int tileY) {
		return tileX >= 0 && tileX < this.gridCols && tileY >= 0 && tileY < this.gridRows;
	}

	private void discardTile(Tile tile) {
		if (tile != null) {
			tile.releaseBitmaps();
			tile.resetState();
			this.mTiles.remove(Integer.valueOf(tile.getKey()));
		}
	}

	private int countOverlap(Tile tile) {
		return this.viewport.intersectionArea(tile.getExtent());
	}

	/**
	 * Night mode returns 30 regardless of the other flags. Otherwise the base is 6, or 18 with
	 * hiDpi, plus 1 for satellite, 2 for traffic and 3 for both; for example, hiDpi with traffic
	 * only gives 20.
	 */
	private int getIdleState() {
		if (this.nightMode) {
			return 30;
		}
		if (this.hiDpi) {
			int state = 18;
			if (this.showTraffic && this.showSatellite) {
				state = 21;
			} else if (this.showTraffic) {
				state = 20;
			} else if (this.showSatellite) {
				state = 19;
			}
			return state;
		}
		int state = 6;
		if (this.showTraffic && this.showSatellite) {
			state = 9;
		} else if (this.showTraffic) {
			state = 8;
		} else if (this.showSatellite) {
			state = 7;
		}
		return state;
	}

	/**
	 * Same scheme as getIdleState with base 10, or 22 with hiDpi, and 31 in night mode; satellite
	 * and traffic together give 13 or 25.
	 */
	private int getLoadingState() {
		if (this.nightMode) {
			return 31;
		}
		if (this.hiDpi) {
			int state = 22;
			if (this.showTraffic && this.showSatellite) {
				state = 25;
			} else if (this.showTraffic) {
				state = 24;
			} else if (this.showSatellite) {
				state = 23;
			}
			return state;
		}
		int state = 10;
		if (this.showTraffic && this.showSatellite) {
			state = 13;
		} else if (this.showTraffic) {
			state = 12;
		} else if (this.showSatellite) {
			state = 11;
		}
		return state;
	}

	/**
	 * Same scheme with base 14, or 26 with hiDpi, and 32 in night mode.
	 */
	private int getErrorState() {
		if (this.nightMode) {
			return 32;
		}
		if (this.hiDpi) {
			int state = 26;
			if (this.showTraffic && this.showSatellite) {
				state = 29;
			} else if (this.showTraffic) {
				state = 28;
			} else if (this.showSatellite) {
				state = 27;
			}
			return state;
		}
		int state = 14;
		if (this.showTraffic && this.showSatellite) {
			state = 17;
		} else if (this.showTraffic) {
			state = 16;
		} else if (this.showSatellite) {
			state = 15;
		}
		return state;
	}

	private void notifyRefresh() {
		if (this.listener != null) {
			this.listener.onTilesCleared();
		}
	}

	/**
	 * Requests each parked state-1 tile that now overlaps the viewport and moves it to state 2.
	 * Parked tiles off screen stay in state 1 until getOrCreateTile replaces them under forceNew.
	 */
	private void reloadStaleTiles() {
		boolean zoomValid = GeoProjection.isValidZoom(this.zoom);
		if (zoomValid) {
			Enumeration<Tile> tileElements = this.mTiles.elements();
			while (tileElements.hasMoreElements()) {
				Tile tile = tileElements.nextElement();
				if (tile.isStateOne()) {
					int overlap = countOverlap(tile);
					if (overlap > 0) {
						String url = buildTileUrl(tile.getTileX(), tile.getTileY(), tile.getZoom());
						tile.setState(2);
						requestTile(tile.getKey(), url, overlap);
					}
				}
			}
		}
	}

	/**
	 * With bounds, the origin is first pushed right and down to clipMin, then left and up so the
	 * far edges sit at clipMax; the second pair wins when the viewport is larger than the clip
	 * area. The visible maxima use the edge minus one, so with 256-pixel tiles and a right edge of
	 * 512 the last visible column is 1, not 2.
	 */
	private void updateViewBounds() {
		if (this.boundsZoom > 0) {
			if (this.viewport.origin.pixelX < this.clipMin.pixelX) {
				this.viewport.origin.pixelX = this.clipMin.pixelX;
			}
			if (this.viewport.origin.pixelY < this.clipMin.pixelY) {
				this.viewport.origin.pixelY = this.clipMin.pixelY;
			}
			if (this.viewport.origin.pixelX + this.viewport.size.width >= this.clipMax.pixelX) {
				this.viewport.origin.pixelX = this.clipMax.pixelX - this.viewport.size.width;
			}
			if (this.viewport.origin.pixelY + this.viewport.size.height >= this.clipMax.pixelY) {
				this.viewport.origin.pixelY = this.clipMax.pixelY - this.viewport.size.height;
			}
		} else {
			this.viewport.clampTo(this.mapSize);
		}
		this.center.pixelX = this.viewport.getCenterX();
		this.center.pixelY = this.viewport.getCenterY();
		Size tileUnit = GeoProjection.getTileSize();
		this.centerTile.pixelX = this.center.pixelX / tileUnit.width;
		this.centerTile.pixelY = this.center.pixelY / tileUnit.height;
		this.visibleMin.pixelX = this.viewport.getLeft() / tileUnit.width;
		this.visibleMin.pixelY = this.viewport.getTop() / tileUnit.height;
		this.visibleMax.pixelX = (this.viewport.getRightEdge() - 1) / tileUnit.width;
		this.visibleMax.pixelY = (this.viewport.getBottomEdge() - 1) / tileUnit.height;
	}

	/**
	 * Lazily builds the shared engine with no listener; no tile is requested until setListener
	 * supplies one.
	 */
	public static MapEngine getInstance() {
		if (instance == null) {
			instance = new MapEngine(null);
		}
		return instance;
	}

	/**
	 * Converts the pixel point at the current zoom to its tile index and prunes around it. setZoom
	 * calls this before changing the zoom, so tiles are judged in the old zoom's grid.
	 */
	private void pruneAtPoint(int targetX, int targetY, int rangeX, int rangeY) {
		boolean zoomValid = GeoProjection.isValidZoom(this.zoom);
		if (zoomValid) {
			TileIndex tileIndex = GeoProjection.computeTileIndex(new TileIndex(this.zoom, targetX, targetY), null);
			pruneTiles(tileIndex.tileX, tileIndex.tileY, rangeX, rangeY);
		}
	}

	/**
	 * Sends nothing without a listener or when the session rejects the URL. The TileItem carries
	 * the session mode at call time, which loadTileWithMode may have switched, and the attached
	 * view's callback, which is null when no view is attached.
	 */
	private void requestTile(int tileKey, String url, int overlap) {
		if (this.listener != null) {
			boolean isLoadable = this.session.isLoadable(url);
			if (isLoadable) {
				TileItem tileItem = new TileItem(url, this.session.getMode(), tileKey, overlap, callback);
				if (this.targetIndex >= 0) {
					this.listener.onTileUpdated(this.sourceIndex, this.targetIndex, tileItem);
				} else {
					this.listener.onTileLoaded(tileItem);
				}
			}
		}
	}

	/**
	 * Switches the session mode only for building and sending this request, then restores it;
	 * tiles with no viewport overlap are skipped.
	 */
	private void loadTileWithMode(Tile tile, int loadMode) {
		int overlap;
		if (tile != null && (overlap = countOverlap(tile)) > 0) {
			int orig = this.session.getMode();
			this.session.setMode(loadMode);
			String url = buildTileUrl(tile.getTileX(), tile.getTileY(), tile.getZoom());
			requestTile(tile.getKey(), url, overlap);
			this.session.setMode(orig);
		}
	}

	/**
	 * Converts both corners to pixels at zoom and widens the clip area by 512 pixels per axis,
	 * half on each side, or by more when the span plus 512 is narrower than the viewport. Example:
	 * a span of 200 with a viewport width of 1080 gives an expansion of 882, moving each side out
	 * by 441 so the clip width of 1082 exceeds the viewport. A zoom of zero or less, or a null
	 * corner, clears the bounds.
	 */
	public void setBounds(PixelPoint min, PixelPoint max, int zoom) {
		if (zoom > 0 && min != null && max != null) {
			this.boundsMin = min;
			this.boundsMax = max;
			this.boundsZoom = zoom;
			TileIndex tileIndex = GeoProjection.computeTileIndex(new TileIndex(zoom, min.pixelX, min.pixelY), null);
			this.clipMin = GeoProjection.tileIndexToPixel(tileIndex);
			tileIndex.setFromPixel(zoom, max.pixelX, max.pixelY);
			TileIndex endIndex = GeoProjection.computeTileIndex(tileIndex, null);
			this.clipMax = GeoProjection.tileIndexToPixel(endIndex);
			Size expansion = new Size(512, 512);
			if (this.clipMax.pixelX - this.clipMin.pixelX + expansion.width < this.viewport.getWidth()) {
				expansion.width = (this.viewport.getWidth() - (this.clipMax.pixelX - this.clipMin.pixelX)) + 2;
			}
			if (this.clipMax.pixelY - this.clipMin.pixelY + expansion.height < this.viewport.getHeight()) {
				expansion.height = (this.viewport.getHeight() - (this.clipMax.pixelY - this.clipMin.pixelY)) + 2;
			}
			this.clipMin.pixelX -= expansion.width / 2;
			this.clipMax.pixelX += expansion.width / 2;
			this.clipMin.pixelY -= expansion.height / 2;
			this.clipMax.pixelY += expansion.height / 2;
		} else {
			this.boundsMin = null;
			this.boundsMax = null;
			this.boundsZoom = 0;
			this.clipMin = null;
			this.clipMax = null;
		}
		updateViewBounds();
	}

	/**
	 * Returns false and changes nothing for an invalid zoom or an unchanged size. The prune range
	 * is (tiles across + 4) / 2, so a width of 1080 with 256-pixel tiles gives (4 + 4) / 2 = 4.
	 * The view is then recentered on its current center so clamping matches the new size.
	 */
	public boolean setViewSize(int width, int height) {
		boolean zoomValid = GeoProjection.isValidZoom(this.zoom);
		if (!zoomValid) {
			return false;
		}
		if (this.viewport.sizeEquals(width, height)) {
			return false;
		}
		this.viewport.setSize(width, height);
		Size tileUnit = GeoProjection.getTileSize();
		this.pruneRange.pixelX = (width / tileUnit.width + 4) / 2;
		this.pruneRange.pixelY = (height / tileUnit.height + 4) / 2;
		PixelPoint center = getCenterPoint();
		recenter(center.pixelX, center.pixelY);
		return true;
	}

	public int getTrafficVersion() {
		return this.session.getTrafficVersion();
	}

	public PixelPoint toZoomedPoint(PixelPoint point) {
		return GeoProjection.localPixelToGlobal(point, this.zoom);
	}

	/**
	 * Reloads a state-4 tile in mode 3 only while traffic is shown; reloadTileMode4 and
	 * reloadTileMode5 follow the same pattern for labels with state 6 and satellite with state 5.
	 */
	public void reloadTileMode3(Tile tile) {
		if (tile != null && this.showTraffic && tile.isStateFour()) {
			loadTileWithMode(tile, 3);
		}
	}

	/**
	 * Forgets the view and its callback only when it is the attached one, so later requests carry
	 * no callback. The attach count drops in either case but never below zero, and unlike
	 * releaseView the tiles are kept.
	 */
	public void detach(BaseRenderer view) {
		if (this.attachedView == view) {
			this.attachedView = null;
			this.callback = null;
		}
		int count = this.attachCount;
		if (count > 0) {
			this.attachCount = count - 1;
		}
	}

	public Tile getTile(int key) {
		return this.mTiles.get(Integer.valueOf(key));
	}

	public GeoPoint toGeoPoint(PixelPoint point) {
		return GeoProjection.pixelPointToGeo(toZoomedPoint(point));
	}

	public void initZoomRange() {
		this.minZoom = GeoProjection.minZoom();
		this.maxZoom = GeoProjection.maxZoom();
	}

	public void reloadTileMode4(Tile tile) {
		if (tile != null && this.showLabel && tile.isStateSix()) {
			loadTileWithMode(tile, 4);
		}
	}

	/**
	 * Returns a mutable copy owned by the caller, so the cached bitmap can be recycled
	 * independently; returns null when the key is not cached or the tile has no bitmap.
	 */
	public Bitmap getTileBitmap(int key) {
		Tile tile = this.mTiles.get(Integer.valueOf(key));
		if (tile != null) {
			return tile.copyBitmap();
		}
		return null;
	}

	/**
	 * Decrements the attach count, floored at zero, and clears the whole cache once no attachment
	 * remains.
	 */
	public void releaseView() {
		int count = this.attachCount;
		if (count > 0) {
			this.attachCount = count - 1;
		}
		if (this.attachCount > 0) {
			return;
		}
		clearAll();
	}

	public void reloadTileMode5(Tile tile) {
		if (tile != null && this.showSatellite && tile.isStateFive()) {
			loadTileWithMode(tile, 5);
		}
	}

	/**
	 * Undoes one suspend, or all of them when clearQueue is set, and requests the parked tiles
	 * when the count reaches zero. Returns true when loading is no longer suspended; called with a
	 * zero count, it returns true without reloading.
	 */
	public boolean endSuspend(boolean clearQueue) {
		if (this.suspendCount > 0) {
			this.suspendCount--;
			if (clearQueue) {
				this.suspendCount = 0;
			}
			if (this.suspendCount == 0) {
				reloadStaleTiles();
			}
		}
		return this.suspendCount == 0;
	}

	public PixelRect getViewport() {
		return this.viewport;
	}

	public boolean isZoomValid(int zoom) {
		return zoom >= this.minZoom && zoom <= this.maxZoom;
	}

	public boolean hasOverlap(Tile tile) {
		return this.viewport.intersectionArea(tile.getExtent()) > 0;
	}

	/**
	 * Tells the listener before dropping tiles, and does neither when the cache is empty.
	 */
	public void clearAll() {
		if (this.mTiles.size() > 0) {
			notifyRefresh();
			clearTilesAtZoom(0);
		}
	}

	public int getZoom() {
		return this.zoom;
	}

	public boolean canZoomIn() {
		return this.zoom < this.maxZoom;
	}

	public boolean canZoomOut() {
		return this.zoom > this.minZoom;
	}

	public Flags getSession() {
		return this.session;
	}

	public int zoomInLevel() {
		if (canZoomIn()) {
			return this.zoom + 1;
		}
		return this.zoom;
	}

	public int zoomOutLevel() {
		if (canZoomOut()) {
			return this.zoom - 1;
		}
		return this.zoom;
	}

	/**
	 * Maps the engine mode to the load state sent with cancellations of in-flight tiles. Modes 1
	 * and 2 give 1, modes 6, 10 and 14 depend on the display flags, and any other mode gives 0.
	 */
	public int getModeState() {
		switch (this.mode) {
			case 0:
				return 0;
			case 1:
			case 2:
				return 1;
			case 6:
				return getIdleState();
			case 10:
				return getLoadingState();
			case 14:
				return getErrorState();
			default:
				return 0;
		}
	}

	public int getPendingCount() {
		return this.pendingCount;
	}

	public boolean isShowTraffic() {
		return this.showTraffic;
	}

	public boolean isShowLabel() {
		return this.showLabel;
	}

	public boolean isShowSatellite() {
		return this.showSatellite;
	}

	public boolean isHighlighted() {
		return this.highlighted;
	}

	/**
	 * Tries zooms from the projection's maximum downward and returns the first whose viewport,
	 * centered on the midpoint and inflated by padding above zoom 1, contains both corners; that
	 * is the highest fitting zoom. Falls back to the projection's minimum zoom. The engine's own
	 * zoom range is not consulted.
	 */
	public int findZoomForBounds(int topX, int topY, int bottomX, int bottomY, PixelPoint padding) {
		int centerX = (topX + bottomX) / 2;
		int centerY = (topY + bottomY) / 2;
		for (int zoom = GeoProjection.maxZoom(); zoom >= GeoProjection.minZoom(); zoom--) {
			PixelRect viewportRect = makeViewport(centerX, centerY, zoom);
			if (zoom > 1 && padding != null) {
				viewportRect.inflate(padding.pixelX, padding.pixelY);
			}
			PixelPoint minPoint = GeoProjection.tileIndexToPixel(GeoProjection.computeTileIndex(new TileIndex(zoom, topX, topY), null));
			if (viewportRect.contains(minPoint.pixelX, minPoint.pixelY)) {
				PixelPoint maxPoint = GeoProjection.tileIndexToPixel(GeoProjection.computeTileIndex(new TileIndex(zoom, bottomX, bottomY), null));
				if (viewportRect.contains(maxPoint.pixelX, maxPoint.pixelY)) {
					return zoom;
				}
			}
		}
		return GeoProjection.minZoom();
	}

	public int getLastZoom() {
		return this.lastZoom;
	}

	/**
	 * Returns 8 for an uncached key. For a state-2 tile that GeoProjection.checkLock accepts,
	 * outPoint receives the offsets computeTileIndex gives for the tile's global pixel one zoom
	 * lower, so outPoint must be non-null then. Otherwise outPoint is untouched.
	 */
	public int getTileState(int key, int targetZoom, PixelPoint outPoint) {
		int state;
		Tile tile = this.mTiles.get(Integer.valueOf(key));
		if (tile == null) {
			return 8;
		}
		state = tile.getState();
		int tileZoom = tile.getZoom();
		if (state == 2 && GeoProjection.checkLock(targetZoom, tileZoom)) {
			TileIndex globalIndex = GeoProjection.tileIndexToGlobalPixel(new TileIndex(tileZoom, tile.getTileX(), tile.getTileY(), 0, 0));
			globalIndex.zoom = tileZoom - 1;
			TileIndex lowerIndex = GeoProjection.computeTileIndex(globalIndex, null);
			outPoint.pixelX = lowerIndex.offsetX;
			outPoint.pixelY = lowerIndex.offsetY;
		}
		return state;
	}

	/**
	 * Prunes around the center tile that updateViewBounds last computed, using the range from
	 * setViewSize.
	 */
	public void pruneAtCenter() {
		pruneTiles(this.centerTile.pixelX, this.centerTile.pixelY, this.pruneRange.pixelX, this.pruneRange.pixelY);
	}

	public PixelPoint getVisibleMin() {
		return this.visibleMin;
	}

	/**
	 * Returns null for an invalid zoom, and also when a new tile would not overlap the viewport
	 * while loading is not suspended.
	 */
	public Tile getOrCreateTile(int tileX, int tileY, int zoom, boolean forceNew) {
		boolean zoomValid = GeoProjection.isValidZoom(zoom);
		if (!zoomValid) {
			return null;
		}
		int key = Tile.computeKey(zoom, tileX, tileY, this.session.isStretched() && !isTargeting());
		Tile tile = this.mTiles.get(Integer.valueOf(key));
		// forceNew replaces tiles in state 8, and tiles parked in state 1 once nothing suspends
		// loading, since reloadStaleTiles requested only those on screen then. Any other cached
		// tile is returned as is.
		if (forceNew && tile != null && (tile.isStateEight() || (tile.isStateOne() && this.suspendCount == 0))) {
			discardTile(tile);
			tile = null;
		}
		if (tile == null) {
			return createTile(tileX, tileY, zoom);
		}
		// Under low memory, each lookup of a cached tile also reconciles its state and bitmaps
		// with the label setting through updateTileState.
		boolean lowMemory = Tile.isLowMemory();
		if (lowMemory) {
			updateTileState(tile);
		}
		return tile;
	}

	public PixelPoint getVisibleMax() {
		return this.visibleMax;
	}

	public Tile getOrCreateTile(int tileX, int tileY, boolean forceNew) {
		return getOrCreateTile(tileX, tileY, this.zoom, forceNew);
	}

	public boolean isTargeting() {
		return this.targetIndex >= 0;
	}

	public void setTrafficVersion(int trafficVersion) {
		this.session.setTrafficVersion(trafficVersion);
	}

	/**
	 * Calls nest; loading resumes only when endSuspend brings the count back to zero.
	 */
	public void suspend() {
		this.suspendCount++;
	}

	public PixelPoint getCenterPoint() {
		return toZoomedPoint(this.center);
	}

	/**
	 * Moves the viewport by point, clamps it, and writes back the movement actually applied as old
	 * origin minus new origin, so a pan blocked at an edge yields zero on that axis. The point is
	 * changed in place and returned.
	 */
	public PixelPoint clampToView(PixelPoint point) {
		PixelPoint origin = this.viewport.origin.copy();
		this.viewport.subtractOffset(point);
		updateViewBounds();
		point.pixelX = origin.pixelX - this.viewport.origin.pixelX;
		point.pixelY = origin.pixelY - this.viewport.origin.pixelY;
		return point;
	}

	public GeoPoint getCenterGeo() {
		return toGeoPoint(this.center);
	}

	/**
	 * Longitude comes first; the geographic point is projected to pixels and handed to setZoom.
	 */
	public void centerOn(double lon, double lat, int zoom) {
		PixelPoint pixelPoint = GeoProjection.geoToPixel(new GeoPoint(lon, lat));
		setZoom(pixelPoint.pixelX, pixelPoint.pixelY, zoom);
	}

	/**
	 * Clamps zoom to the engine range. Pruning runs only on a zoom change and before the zoom
	 * field changes. The grid and map size are refreshed before recenter clamps against them.
	 */
	public void setZoom(int pixelX, int pixelY, int zoom) {
		if (zoom < this.minZoom) {
			zoom = this.minZoom;
		}
		if (zoom > this.maxZoom) {
			zoom = this.maxZoom;
		}
		if (zoom != this.zoom) {
			pruneAtPoint(pixelX, pixelY, this.pruneRange.pixelX, this.pruneRange.pixelY);
		}
		this.zoom = zoom;
		this.gridCols = GeoProjection.zoomGridCols(this.zoom);
		this.gridRows = GeoProjection.zoomGridRows(this.zoom);
		this.mapSize = GeoProjection.mapSizeForZoom(this.zoom);
		recenter(pixelX, pixelY);
	}

	public int getMaxZoom() {
		return this.maxZoom;
	}

	public int getMinZoom() {
		return this.minZoom;
	}

	public void setListener(TileItem.TileListener tileListener) {
		this.listener = tileListener;
	}

	/**
	 * Acts only while pendingCount is positive and the tile is in state 3, and loads with the
	 * engine mode rather than the session mode.
	 */
	public void reloadTileCurrentMode(Tile tile) {
		if (tile != null && this.pendingCount > 0 && tile.isStateThree()) {
			loadTileWithMode(tile, this.mode);
		}
	}

	/**
	 * Each attach creates a fresh MapRendererOverlay callback for later tile requests and raises
	 * the count that releaseView and detach lower.
	 */
	public void attach(BaseRenderer baseRenderer) {
		this.attachedView = baseRenderer;
		this.callback = new MapRendererOverlay(this, baseRenderer);
		this.attachCount++;
	}
}
