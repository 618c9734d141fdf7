package app.map.net;

import android.os.Message;

import app.map.result.GeoInfo;

import java.io.InputStream;

class TileParseRequest extends MapRequest
{
	public TileParseRequest(){}
	
	@Override
	public void writeTo(Object data, int length, int status)
	{
		Message msg;
		
		// No data, or any status other than 1030, is forwarded as a TileResult whose code is that
		// status.
		if(data == null || status != STATUS_OK)
		{
			TileResult result = new TileResult(status, null);
			msg = Message.obtain(handler, this.requestId, result);
			handler.sendMessage(msg);
			
			return;
		}
		
		InputStream in = (InputStream) data;
		GeoInfo result = null;
		
		try
		{
			XmlResponseParser parser = new XmlResponseParser(in, 2);
			result = (GeoInfo) parser.parseDocument();
			in.close();
		}
		catch(Exception e){}
		
		// A failed parse leaves result null and is reported as a TileResult of code 1125. A parsed
		// error is wrapped the same way.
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
