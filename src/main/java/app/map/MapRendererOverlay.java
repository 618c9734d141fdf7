/*
 * Decoding and the tile update run on different threads. The bitmap is decoded on whichever thread
 * calls onStreamLoaded. The update is then posted to the main looper, where the tile is looked up
 * again by its key because the engine may have dropped it in the meantime.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

import app.map.net.MapRequest;

/**
 * The engine's tile stream callback: decodes a downloaded tile image (status 1030 is a good reply)
 * and, on the main thread, puts it into its tile and tells the renderer. A failed download marks
 * the tile failed (state 8), so the renderer asks for it again when the map is next drawn.
 */
public class MapRendererOverlay implements TileItem.TileStreamCallback {
	private final MapEngine engine;
	private final BaseRenderer renderer;
	/**
	 * Bound to the main looper, so every posted update runs on the UI thread whatever thread
	 * delivers the stream.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MapRendererOverlay(MapEngine engine, BaseRenderer renderer) {
		this.engine = engine;
		this.renderer = renderer;
	}

	@Override
	public void onStreamLoaded(InputStream is, int length, TileItem item, final int status) {
		// BitmapFactory returns null for data it can't decode, so a corrupt image takes the same
		// failed-tile path as a bad status or a missing stream.
		final Bitmap bitmap = (is != null && status == MapRequest.STATUS_OK) ? BitmapFactory.decodeStream(is) : null;
		// Only the key crosses to the main thread; the tile itself is fetched fresh there.
		final int key = item.getTileKey();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Tile tile = engine.getTile(key);
				if (tile == null) {
					// pruned while loading
					if (bitmap != null) {
						// No tile is left to own the bitmap, so its memory is released here.
						bitmap.recycle();
					}
					return;
				}
				if (bitmap == null) {
					tile.setState(8);
					return;
				}
				tile.setBitmap(bitmap);
				// 7: loaded, nothing more to load for it
				tile.setState(7);
				renderer.onTileReady(tile);
			}
		});
	}
}
