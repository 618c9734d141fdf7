/*
 * Holds one cached map tile: its zoom and grid position, its pixel extent from the projection, a
 * load state number that MapEngine drives, and a front bitmap plus a spare back bitmap. The cache
 * key is the hash of a text form of zoom, column, row and the stretched flag, so MapEngine can
 * compute a key and look a tile up before creating it. Bitmap changes are synchronized on the tile
 * and recycle the bitmap being replaced.
 */
package app.map;

import android.graphics.Bitmap;

import geo.GeoProjection;
import geo.PixelPoint;
import geo.PixelRect;

public class Tile {
	public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
	private static boolean lowMemory = false;
	public static final Bitmap.Config LOW_CONFIG = Bitmap.Config.ARGB_4444;
	private static int counter = 0;
	private Bitmap backBitmap;
	private Bitmap bitmap;
	private final PixelRect extent;
	private boolean stretched;
	private int key;

	private final PixelPoint origin;
	private String url;
	private int zoom;
	private int tileX;
	private int tileY;
	private int state;

	public Tile(int zoom, int x, int y, boolean stretched) {
		this.origin = new PixelPoint();
		this.extent = new PixelRect();
		init(zoom, x, y, stretched);
	}

	private void recycleBitmap() {
		if (this.bitmap == null) {
			return;
		}
		this.bitmap.recycle();
		this.bitmap = null;
	}

	private void recycleBackBitmap() {
		if (this.backBitmap == null) {
			return;
		}
		this.backBitmap.recycle();
		this.backBitmap = null;
	}

	/**
	 * Builds the text form zoom:x:y, prefixed with true: when stretched, so a stretched and a
	 * plain tile at the same position get different keys, for example 12:3:5 versus true:12:3:5.
	 */
	public static String buildKey(int zoom, int x, int y, boolean stretched) {
		StringBuilder builder = new StringBuilder(20);
		if (stretched) {
			builder.append(stretched);
			builder.append(':');
		}
		builder.append(zoom);
		builder.append(':');
		builder.append(x);
		builder.append(':');
		builder.append(y);
		return builder.toString();
	}

	public static boolean isLowMemory() {
		return lowMemory;
	}

	/**
	 * The int key is the String hash of that text; MapEngine computes it the same way before
	 * creating a tile.
	 */
	public static int computeKey(int zoom, int x, int y, boolean stretched) {
		return buildKey(zoom, x, y, stretched).hashCode();
	}

	private void setBackBitmap(Bitmap bitmap) {
		recycleBackBitmap();
		this.backBitmap = bitmap;
	}

	/**
	 * The two configs differ, so this is true exactly when lowMemory is off.
	 */
	public static boolean isDefaultConfig() {
		return !lowMemory || DEFAULT_CONFIG == LOW_CONFIG;
	}

	/**
	 * Returns a new mutable copy, falling back to ARGB_8888 when the bitmap reports no config.
	 */
	public synchronized Bitmap copyBitmap() {
		if (this.bitmap != null) {
			Bitmap.Config config = this.bitmap.getConfig();
			if (config == null) {
				config = DEFAULT_CONFIG;
			}
			return this.bitmap.copy(config, true);
		}
		return null;
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so callers drop the tile from the cache or give it
	 * new bitmaps afterwards.
	 */
	public synchronized void releaseBitmaps() {
		recycleBitmap();
		recycleBackBitmap();
	}

	/**
	 * With the default config, the spare becomes the front and the old front is recycled;
	 * otherwise the spare is simply recycled and the front is kept.
	 */
	public synchronized void swapBitmaps() {
		if (isDefaultConfig()) {
			Bitmap temp = this.bitmap;
			this.bitmap = this.backBitmap;
			this.backBitmap = temp;
		}
		recycleBackBitmap();
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	/**
	 * Under low memory in state 6, a non-default config stores the incoming bitmap as the spare
	 * and keeps the front; otherwise the old front becomes the spare before the new bitmap takes
	 * its place. In every other case the previous front is recycled.
	 */
	public synchronized void setBitmap(Bitmap bitmap) {
		if (lowMemory && isStateSix()) {
			if (!isDefaultConfig()) {
				setBackBitmap(bitmap);
				return;
			} else {
				setBackBitmap(this.bitmap);
				this.bitmap = null;
			}
		}
		recycleBitmap();
		this.bitmap = bitmap;
	}

	public int getZoom() {
		return this.zoom;
	}

	/**
	 * Resets the tile for reuse: state 0, no bitmaps, and the key recomputed. The origin and
	 * extent come from the projection's tile size at the given column and row.
	 */
	public void init(int zoom, int x, int y, boolean stretched) {
		this.zoom = zoom;
		this.tileX = x;
		this.tileY = y;
		this.stretched = stretched;
		this.origin.pixelX = GeoProjection.tileToPixels(x);
		this.origin.pixelY = GeoProjection.tilesToPixels(y);
		this.extent.setOrigin(this.origin.pixelX, this.origin.pixelY);
		this.extent.setSize(GeoProjection.getTileSize().width, GeoProjection.getTileSize().height);
		this.state = 0;
		this.bitmap = null;
		this.backBitmap = null;
		this.key = computeKey(zoom, x, y, stretched);
		this.url = null;
	}

	public int getTileX() {
		return this.tileX;
	}

	public int getTileY() {
		return this.tileY;
	}

	public boolean isStateSeven() {
		return this.state == 7;
	}

	public boolean isStateZero() {
		return this.state == 0;
	}

	public boolean isStateTwo() {
		return this.state == 2;
	}

	public boolean isStateThree() {
		return this.state == 3;
	}

	public boolean isStateFour() {
		return this.state == 4;
	}

	public boolean isStateSix() {
		return this.state == 6;
	}

	public boolean isStateFive() {
		return this.state == 5;
	}

	public boolean isStateOne() {
		return this.state == 1;
	}

	public boolean isStateEight() {
		return this.state == 8;
	}

	public synchronized int getState() {
		return this.state;
	}

	public synchronized void resetState() {
		this.state = 0;
	}

	public int getKey() {
		return this.key;
	}

	public PixelRect getExtent() {
		return this.extent;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public Bitmap getSpareBitmap() {
		return this.backBitmap;
	}
}
