/*
 * Base Job for all map requests, keeping the shared state in public fields that the Job getters
 * return. create maps a type code to its subclass. One of the set methods then fills in handler,
 * id, type and, for URL-based types, the signed URL.
 */
package app.map.net;

import android.os.Handler;

import app.net.ApiConfig;
import app.net.Job;

import java.io.IOException;

/**
 * Base job for map requests. requestId serves both as the job id (getId) and as the Message
 * what value. Subclasses handle the response in writeTo.
 */
public class MapRequest implements Job
{
	/** writeTo's status for a reply that arrived whole. */
	public static final int STATUS_OK = 1030;

	/**
	 * Left at 0 except through setPriority, which sets Integer.MAX_VALUE.
	 */
	public int priority;
	public Handler handler;
	/**
	 * Set to a TileItem by setType and to an Integer cache target by setPriority.
	 */
	public Object payload;
	public int requestId;
	public int type;
	public String url;
	public long seekOffset;
	
	/**
	 * Appends the key-id query parameter with ApiConfig.secretKey; the URL passed in must already
	 * hold a '?', since the parameter starts with '&'.
	 */
	static String signUrl(String url)
	{
		StringBuilder signed = new StringBuilder();
		signed.append(url).append("&X-NCP-APIGW-API-KEY-ID=");
		signed.append(ApiConfig.secretKey);
		return signed.toString();
	}
	
	/**
	 * Unknown codes give null, so callers check the result before use. For example, 101 gives an
	 * ExpiringTileRequest and 54 a CacheClearRequest.
	 */
	public static MapRequest create(int type)
	{
		MapRequest result;
		
		switch(type)
		{
		case 101:
			result = new ExpiringTileRequest();
			break;
		case 54:
			result = new CacheClearRequest();
			break;
		case 2:
			result = new TileParseRequest();
			break;
		case 1:
			result = new GeocodeRequest();
			break;
		case 0:
			result = new MapTileRequest();
			break;
		case 8:
			result = new ReportingRequest();
			break;
		case 12:
			result = new RouteRequest();
			break;
		default:
			result = null;
		}
		
		return result;
	}
	
	@Override
	public int getPriority(){ return priority; }
	
	@Override
	public int getType(){ return type; }
	
	@Override
	public String getCookie(){ return null; }
	
	@Override
	public String getUrl(){ return url; }
	
	@Override
	public int getId(){ return requestId; }
	
	@Override
	public void writeTo(Object data, int length, int status) throws IOException {}

	/**
	 * Only records the offset.
	 */
	@Override
	public void seek(long offset)
	{
		seekOffset = offset;
	}
	
	/**
	 * Used for type 8 reports: the tile becomes the payload that ReportingRequest hands the
	 * response to, and only type 8 copies the tile's URL.
	 */
	public void setType(int type, Job tile)
	{
		this.type = type;
		this.payload = tile;
		
		if(type == 8)
			this.url = tile.getUrl();
	}
	
	public void setBase(Handler handler, int requestId, int type)
	{
		this.handler = handler;
		this.requestId = requestId;
		this.type = type;
	}
	
	/**
	 * Builds a URL only for type 2; any other type just sets the base fields. With a secret key
	 * set the apiHost path is used, otherwise the ApiConfig.server path. For example, longitude
	 * 127.0 and latitude 37.5 append coord=127.0,37.5, longitude first.
	 */
	public void setReverseGeocode(Handler handler, int reqId, int type, double longitude, double latitude)
	{
		this.handler = handler;
		this.requestId = reqId;
		this.type = type;
		
		if(type == 2)
		{
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("https://");
			String signature;
			
			if(ApiConfig.secretKey != null)
			{
				urlBuilder.append(ApiConfig.apiHost);
				urlBuilder.append("/map-reversegeocode/v2/gc-mobile?coord=");
				urlBuilder.append(longitude).append(",").append(latitude);
				urlBuilder.append("&url=");
				urlBuilder.append(ApiConfig.getPackageName());
				urlBuilder.append("&target=").append("map");
				urlBuilder.append("&type=").append("ANDROID");
			}
			else
			{
				urlBuilder.append(ApiConfig.server);
				urlBuilder.append("/__extservice__/map/searchCoordToAddr.xml?coord=");
				urlBuilder.append(longitude).append(",").append(latitude);
			}
			
			urlBuilder.append("&output=xml&caller=").append(ApiConfig.clientId);
			signature = urlBuilder.toString();
			this.url = signUrl(signature);
		}
	}

	/**
	 * Like setReverseGeocode, but builds the getVersion map-info URL only for type 1; flags is not
	 * read.
	 */
	public void setMapInfo(Handler handler, int requestId, int type, int flags)
	{
		this.handler = handler;
		this.requestId = requestId;
		this.type = type;
		
		if(type == 1)
		{
			StringBuilder signature = new StringBuilder();
			signature.append("https://");
			String template;
			
			if(ApiConfig.secretKey != null)
			{
				signature.append(ApiConfig.apiHost);
				template = "/map-mobile/v1-onetile/mapInfo?request=getVersion&apiVersion=2.0&device=android";
				signature.append(template);
				signature.append("&url=").append(ApiConfig.getPackageName());
				template = "&target=map&type=ANDROID";
				signature.append(template);
			}
			else
			{
				signature.append(ApiConfig.server);
				template = "/__extservice__/map/visMapInfo.xml?request=getVersion&apiVersion=2.0&device=android";
				signature.append(template);
			}
			
			signature.append("&output=xml&caller=").append(ApiConfig.clientId);
			template = signature.toString();
			this.url = signUrl(template);
		}
	}
	
	/**
	 * Gives the job the highest priority value. cacheTarget becomes the Integer payload that
	 * CacheClearRequest reads.
	 */
	public void setPriority(Handler handler, int requestId, int type, int cacheTarget)
	{
		this.handler = handler;
		this.requestId = requestId;
		this.type = type;
		this.priority = Integer.MAX_VALUE;
		this.payload = Integer.valueOf(cacheTarget);
	}
}
