/*
 * Listener that does nothing for every tile event, so tile jobs, updates and clears are ignored.
 */
package app.map;

/**
 * The tile listener while the map data provider is disabled: it requests no tile, so the map
 * shows blank tiles.
 */
public class DefaultProvider implements TileItem.TileListener {
	private static DefaultProvider instance;

	/**
	 * Created on the first call and the same instance is returned after that; init and release do
	 * nothing, so calling them in any order has no effect.
	 */
	public static DefaultProvider getInstance() {
		if (instance == null) {
			instance = new DefaultProvider();
		}
		return instance;
	}

	public void init() {
	}

	public void release() {
	}

	@Override
	public void onTileCancelled(int jobId, boolean abortInFlight) {
	}

	@Override
	public void onTileLoaded(TileItem item) {
	}

	@Override
	public void onTileUpdated(int from, int to, TileItem item) {
	}

	@Override
	public void onTilesCleared() {
	}
}
