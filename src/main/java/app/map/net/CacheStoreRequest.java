package app.map.net;

import app.net.DataManager;

class CacheStoreRequest extends MapRequest
{
	private int routeType;
	private Object payload2;
	private int routeId;
	private int flags;
	
	public CacheStoreRequest(){}

	/**
	 * Stores payload2 under routeId in the cache picked by routeType. Type 5 uses adapter 4, and
	 * unlisted types are dropped. A status of -1 skips the store.
	 */
	@Override
	public void writeTo(Object data, int length, int status)
	{
		if(status == -1)
			return;

		SqliteTileCache cache = null;
		DataManager mgr;

		switch(routeType)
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
			cache.putTile(routeId, payload2, flags);
	}
	
	public void setParams(int type, int id, Object data, int flags)
	{
		this.routeId = id;
		this.routeType = type;
		this.payload2 = data;
		this.flags = flags;
	}
}
