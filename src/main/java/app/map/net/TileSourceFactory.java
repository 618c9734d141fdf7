/*
 * Singleton factory for the tile caches: indices 0 to 4 each get a SqliteTileCache on their own
 * database file, matching the 5 returned by getMaxAdapters. Other indices give null, no external
 * adapters are made, and isAvailable is false for every source.
 */
package app.map.net;

import android.content.Context;

import app.net.DataManager;
import app.net.DbAdapter;

public class TileSourceFactory implements DataManager.AdapterFactory
{
	private static TileSourceFactory instance;

	public static TileSourceFactory getInstance()
	{
		if(instance == null)
			instance = new TileSourceFactory();

		return instance;
	}

	@Override
	public DbAdapter createAdapter(Context context, int type)
	{
		DbAdapter adapter;

		switch(type)
		{
		case 0:
			adapter = new SqliteTileCache(context, "mapTile.db");
			break;
		case 1:
			adapter = new SqliteTileCache(context, "SatelliteTile.db");
			break;
		case 2:
			adapter = new SqliteTileCache(context, "OverlayTile.db");
			break;
		case 3:
			adapter = new SqliteTileCache(context, "TrafficTile.db");
			break;
		// Requests use index 4 for tile mode 5 and for cache target 5.
		case 4:
			adapter = new SqliteTileCache(context, "BicycleTile.db");
			break;
		default:
			adapter = null;
		}

		return adapter;
	}

	@Override
	public DbAdapter createExternalAdapter(Context context, int type)
	{
		return null;
	}

	@Override
	public int getMaxAdapters()
	{
		return 5;
	}

	@Override
	public boolean isAvailable(int dataSource)
	{
		return false;
	}
}
