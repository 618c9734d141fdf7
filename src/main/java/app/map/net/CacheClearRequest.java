package app.map.net;

import app.net.DataManager;

class CacheClearRequest extends MapRequest
{
	public CacheClearRequest(){}

	/**
	 * Clears the cache selected by the Integer payload from setPriority; data, length and
	 * status are unused. Target 5 maps to adapter 4, and any other value does nothing.
	 */
	@Override
	public void writeTo(Object data, int length, int status)
	{
		if(payload == null)
			return;

		try
		{
			// A payload that is not an Integer throws here and is only logged.
			int target = ((Integer) payload).intValue();
			SqliteTileCache cache = null;
			DataManager mgr;

			switch(target)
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
				cache.clear();
		}
		catch(Exception e){ e.printStackTrace(); }
	}
}
