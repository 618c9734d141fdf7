/*
 * Abstract base for the map view: subclasses receive finished tiles through onTileReady, which
 * MapRendererOverlay calls on the main thread.
 */
package app.map;

/**
 * The view side of a map engine: MapEngine.attach hands it the downloaded tiles.
 */
public abstract class BaseRenderer {
	/**
	 * The tile's image has arrived.
	 */
	public abstract void onTileReady(Tile tile);

	public abstract boolean isLoading();
}
