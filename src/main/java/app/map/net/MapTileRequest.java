package app.map.net;

import android.os.Message;

import app.map.result.MapResult;

import java.io.InputStream;

class MapTileRequest extends MapRequest
{
	public MapTileRequest(){}
	
	@Override
	public void writeTo(Object data, int length, int status)
	{
		Message msg;
		
		// Without data, or with a status other than 1030, the status itself becomes the TileResult
		// code.
		if(data == null || status != STATUS_OK)
		{
			TileResult result = new TileResult(status, null);
			msg = Message.obtain(handler, this.requestId, result);
			handler.sendMessage(msg);
			
			return;
		}
		
		InputStream in = (InputStream) data;
		MapResult result = null;
		
		try
		{
			XmlResponseParser parser = new XmlResponseParser(in, 1);
			result = (MapResult) parser.parseDocument();
			in.close();
		}
		catch(Exception e){}
		
		// Parse failures give code 1125. A result carrying an error is sent as a TileResult rather
		// than a MapResult.
		if(result != null)
		{
			if(result.error == null)
				msg = Message.obtain(handler, this.requestId, result);
			else
			{
				msg = Message.obtain(handler, this.requestId, new TileResult(result));
			}
		}
		else
		{
			msg = Message.obtain(handler, this.requestId, new TileResult(1125, null));
		}
		
		handler.sendMessage(msg);
	}
}
