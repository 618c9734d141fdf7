package app.map.net;

import app.net.DataManager;

class RouteRequest extends MapRequest
{
	private int tileMode;
	private Object tileStream;
	private int tileKey;
	private int tileLength;
	
	public RouteRequest(){}

	/**
	 * Stores tileStream under tileKey in the cache picked by tileMode. Mode 5 uses adapter 4, and
	 * unlisted modes are dropped. A status of -1 skips the store.
	 */
	@Override
	public void writeTo(Object data, int length, int status)
	{
		if(status == -1)
			return;

		SqliteTileCache cache = null;
		DataManager mgr;

		switch(tileMode)
		{
		case 0:
			mgr = DataManager.getInstance();
			cache = (SqliteTileCache) mgr.getAdapter(0);
			break;
		case 1:
			mgr = DataManager.getInstance();
			cache = (SqliteTileCache) mgr.getAdapter(1);
			break;
		case 2:
			mgr = DataManager.getInstance();
			cache = (SqliteTileCache) mgr.getAdapter(2);
			break;
		case 5:
			mgr = DataManager.getInstance();
			cache = (SqliteTileCache) mgr.getAdapter(4);
		}

		if(cache != null)
			cache.putTile(tileKey, tileStream, tileLength);
	}
	
	public void setParams(int tileMode, int tileKey, Object data, int length)
	{
		this.tileKey = tileKey;
		this.tileMode = tileMode;
		this.tileStream = data;
		this.tileLength = length;
	}
}
