package app.map.net;

import app.map.TileItem;
import app.map.result.TileData;
import app.net.ApiConfig;
import app.net.DataManager;
import app.net.Job;
import app.net.JobHandler;

import java.io.IOException;

public class RequestDispatcher implements JobHandler
{
	private static RequestDispatcher instance;

	public static RequestDispatcher getInstance()
	{
		if(instance == null)
			instance = new RequestDispatcher();

		return instance;
	}

	/**
	 * Serves a tile from the local cache. The tile's mode picks the adapter: 0, 1, 2, or adapter 4
	 * for 5, where RouteRequest stores them. The tile key is the row key. Returns true only
	 * when cached data was found and passed to the tile with status 1030.
	 */
	private boolean dispatchTile(Job job)
	{
		boolean result = false;
		MapRequest request = (MapRequest) job;
		TileItem tile = (TileItem) request.payload;

		if(tile != null)
		{
			SqliteTileCache cache = null;
			TileData tileData = null;
			DataManager mgr;

			if(tile.getMode() == 0)
			{
				mgr = DataManager.getInstance();
				cache = (SqliteTileCache) mgr.getAdapter(0);
			}
			else if(tile.getMode() == 1)
			{
				mgr = DataManager.getInstance();
				cache = (SqliteTileCache) mgr.getAdapter(1);
			}
			else if(tile.getMode() == 2 ||
				tile.getMode() == 5)
			{
				mgr = DataManager.getInstance();
				cache = (SqliteTileCache) mgr.getAdapter(tile.getMode() == 5 ? 4 : 2);
			}

			if(cache != null)
			{
				tileData = cache.getTile(tile.getTileKey());

				if(tileData != null)
				{
					tile.writeTo(tileData.stream, tileData.length, MapRequest.STATUS_OK);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * true means the job was handled here; false means it was not.
	 */
	@Override
	public boolean handle(Object data, DataManager mgr) throws IOException
	{
		boolean result = true;
		Job request = (Job) data;
		int type = request.getType();

		switch(type)
		{
		case 12:
		case 54:
			// Local jobs get null data and status 0. RouteRequest skips only status -1, so it
			// always stores.
			request.writeTo(null, 0, 0);
			break;
		case 8:
			if(ApiConfig.debug)
				result = dispatchTile(request);
			else
				result = false;
			break;
		default:
			result = false;
		}

		return result;
	}
}
