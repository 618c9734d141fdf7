/*
 * Handles a map-info response: parses the stream with SaxResponseParser into MapInfo, turns its
 * version data into tile URL strings in a MapResult, and posts that or a TileResult to handler
 * with requestId as the message what.
 */
package app.map.net;

import android.os.Message;

import app.map.result.MapInfo;
import app.map.result.MapResult;

import java.io.InputStream;

class GeocodeRequest extends MapRequest
{
	public GeocodeRequest(){}
	
	private MapResult convertResult(MapInfo rawResult)
	{
		MapResult result = new MapResult();
		VersionData version = rawResult.versionData;
		
		// When prepare returns false, the MapResult is returned with its tile URLs untouched.
		if(version.prepare())
		{
			result.tiles.vectorUrls = MapResult.join(version.vectorBuildingUrls);
			result.tiles.overlayUrls = MapResult.join(version.overlayStreetUrls);
			result.tiles.satelliteUrls = MapResult.join(version.bikeStreetUrls);
			result.tiles.trafficUrls = MapResult.join(version.rtsUrls);
			result.tiles.bicycleUrls = MapResult.join(version.overlayBicycleUrls);
			result.tiles.panoramaUrls = MapResult.join(version.overlayPoiUrls);
			result.tiles.tileUrls256 = MapResult.join(version.tileUrls256);
			result.tiles.tileUrls512 = MapResult.join(version.tileUrls512);
		}
		
		return result;
	}
	
	@Override
	public void writeTo(Object data, int length, int status)
	{
		Object result = null;
		
		if(data == null || status != STATUS_OK)
			result = new TileResult(status, null);
		else
		{
			InputStream in = (InputStream) data;
			MapInfo rawResult = null;
			
			try
			{
				// A parse failure leaves rawResult null, which is reported as code 1125; the
				// stream is closed only after a successful parse.
				SaxResponseParser parser = new SaxResponseParser(in, 1);
				rawResult = (MapInfo) parser.parse();
				in.close();
			}
			catch(Exception e){}
			
			if(rawResult != null)
			{
				result = rawResult.error == null ? convertResult(rawResult) : new TileResult(rawResult);
			}
			else
				result = new TileResult(1125, null);
		}
		
		Message msg = Message.obtain(handler, this.requestId, result);
		handler.sendMessage(msg);
	}
}
