package app.map.net;

import app.map.TileItem;
import app.net.ApiConfig;
import app.net.DataManager;
import app.net.GzipInputStream;
import util.Guard;

import java.io.IOException;

class ReportingRequest extends MapRequest
{
	public ReportingRequest(){}

	/**
	 * Hands the response to the tile in payload. With data and status 1030, the stream is also
	 * closed here.
	 */
	@Override
	public void writeTo(Object data, int length, int status) throws IOException
	{
		if(data != null && status == STATUS_OK)
		{
			TileItem tile = (TileItem) payload;
			tile.writeTo(data, length, status);

			if(ApiConfig.debug)
			{
				GzipInputStream in = (GzipInputStream) data;
				// Rewinds the gzip stream the tile just read, so the RouteRequest stores the same
				// bytes.
				in.reset();

				RouteRequest request = (RouteRequest) MapRequest.create(12);

				if(!Guard.isValid(request))
					return;

				request.setBase(null, this.requestId, 12);
				// The tile's mode selects the cache and its tile key is the row key, matching
				// dispatchTile's lookup.
				request.setParams(tile.getMode(), tile.getTileKey(), data, length);

				DataManager mgr = DataManager.getInstance();
				mgr.handleMessage(null, 12, request);
			}

			try
			{
				GzipInputStream in = (GzipInputStream) data;
				in.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
			((TileItem) payload).writeTo(data, length, status);
	}
}
