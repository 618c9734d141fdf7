/*
 * Singleton tile service: its constructor registers a Provider with DataManager, and its static
 * methods either fetch a URL directly on an HttpAsyncTask or queue a MapRequest through
 * DataManager.handleMessage. As a TileListener it turns loaded tiles into type 8 report jobs,
 * handles clearing by invalidating type 8, and routes cancellations to DataManager. The Provider's
 * jobs are all ExpiringTileRequest objects that mark sessions to keep alive.
 */
package app.map.net;

import android.os.Handler;

import app.map.TileItem;
import app.map.result.GeoInfo;
import app.map.result.MapInfo;
import app.map.result.ParseResult;
import app.net.DataManager;
import app.net.HttpAsyncTask;
import app.net.Job;

import java.io.InputStream;

public class TileRequestService implements TileItem.TileListener
{
	private static TileRequestService instance;
	
	/**
	 * Each method builds a type 101 ExpiringTileRequest: getBaseRequest forces every session,
	 * getLoadRequest filters by job id and getRefreshRequest by job type, with markAll deciding
	 * whether more than the last match is marked.
	 */
	private final DataManager.Provider provider = new DataManager.Provider()
	{
		@Override
		public Job getBaseRequest()
		{
			ExpiringTileRequest result = (ExpiringTileRequest) MapRequest.create(101);
			
			if(result != null)
				result.force();
			
			return result;
		}

		@Override
		public Job getLoadRequest(int jobId, boolean markAll)
		{
			ExpiringTileRequest result = (ExpiringTileRequest) MapRequest.create(101);
			
			if(result != null)
				result.setIdFilter(jobId, markAll);
			
			return result;
		}
		
		@Override
		public Job getRefreshRequest(int type, boolean markAll)
		{
			ExpiringTileRequest result = (ExpiringTileRequest) MapRequest.create(101);
			
			if(result != null)
				result.setTypeFilter(type, markAll);
			
			return result;
		}
	};
	
	/**
	 * Registering the provider here puts it in place as soon as getInstance first creates the
	 * service.
	 */
	public TileRequestService()
	{
		DataManager mgr = DataManager.getInstance();
		mgr.setDataSource(this.provider);
	}
	
	public static TileRequestService getInstance()
	{
		if(instance == null)
			instance = new TileRequestService();
		
		return instance;
	}
	
	/**
	 * The MapRequest only supplies the signed URL. HttpAsyncTask downloads it and parses the reply
	 * with XmlResponseParser in mode 2 as a GeoInfo, reporting to handler under reqId. Always
	 * returns true.
	 */
	public static boolean requestReverseGeocode(Handler handler, int reqId, double longitude, double latitude)
	{
		MapRequest request = MapRequest.create(2);
		
		if(request != null)
		{
			request.setReverseGeocode(handler, reqId, 2, longitude, latitude);
			
			HttpAsyncTask task = new HttpAsyncTask(handler, reqId)
			{
				@Override
				protected ParseResult parseResult(InputStream in)
				{
					return parseGeo(in);
				}
				
				protected GeoInfo parseGeo(InputStream in)
				{
					XmlResponseParser parser = new XmlResponseParser(in, 2);
					return (GeoInfo) parser.parseDocument();
				}
			};
			
			task.execute(request.getUrl());
		}
		
		return true;
	}
	
	/**
	 * setMapInfo ignores flags. Always returns true.
	 */
	public static boolean requestMapInfo(Handler handler, int reqId, int flags)
	{
		MapRequest request = MapRequest.create(1);
		
		if(request != null)
		{
			request.setMapInfo(handler, reqId, 1, flags);
			
			// Parses the reply the same way GeocodeRequest.writeTo does, with SaxResponseParser in
			// mode 1 into MapInfo.
			HttpAsyncTask task = new HttpAsyncTask(handler, reqId)
			{
				@Override
				protected ParseResult parseResult(InputStream in)
				{
					return parseInfo(in);
				}
				
				protected MapInfo parseInfo(InputStream in)
				{
					SaxResponseParser parser = new SaxResponseParser(in, 1);
					return (MapInfo) parser.parse();
				}
			};
			
			task.execute(request.getUrl());
		}
		
		return true;
	}
	
	/**
	 * Queues a type 54 cache-clear job. cacheTarget picks the cache: 0, 1 or 2 for the matching
	 * adapter, 5 for adapter 4, anything else for none.
	 */
	public static boolean requestCacheClear(Handler handler, int reqId, int cacheTarget)
	{
		MapRequest request = MapRequest.create(54);
		
		if(request != null)
		{
			// setPriority gives the job Integer.MAX_VALUE priority and stores cacheTarget as its
			// payload; RequestDispatcher runs type 54 jobs by calling writeTo(null, 0, 0).
			request.setPriority(handler, reqId, 54, cacheTarget);
			DataManager mgr = DataManager.getInstance();
			
			if(mgr != null)
				mgr.handleMessage(handler, 54, request);
		}
		
		return true;
	}
	
	/**
	 * The item's type is set to 8 before the report is queued. RequestDispatcher serves type 8 from
	 * cache only when ApiConfig.debug is set.
	 */
	@Override
	public void onTileLoaded(TileItem item)
	{
		item.setType(8);
		MapRequest request = MapRequest.create(8);
		
		if(request != null)
		{
			request.setType(8, item);
			DataManager mgr = DataManager.getInstance();
			
			if(mgr != null)
				mgr.handleMessage(null, 8, request);
		}
	}
	
	@Override
	public void onTilesCleared()
	{
		DataManager mgr = DataManager.getInstance();
		// Passes the reporting type 8 to invalidate.
		mgr.invalidate(8);
	}
	
	@Override
	public void onTileUpdated(int from, int to, TileItem item){}

	/**
	 * The tile's job is taken off the queues. When abortInFlight is true and the job is not
	 * queued, requestData also queues an ExpiringTileRequest for a download in flight.
	 */
	@Override
	public void onTileCancelled(int jobId, boolean abortInFlight)
	{
		DataManager mgr = DataManager.getInstance();
		
		if(abortInFlight)
			mgr.requestData(jobId);
		else
			mgr.prefetch(jobId);
	}
}
