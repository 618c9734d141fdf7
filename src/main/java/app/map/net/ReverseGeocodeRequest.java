package app.map.net;

import android.os.Message;

import app.map.result.GeoInfo;

import java.io.InputStream;

class ReverseGeocodeRequest extends MapRequest
{
	public ReverseGeocodeRequest(){}
	
	@Override
	public void writeTo(Object data, int length, int status)
	{
		Message msg;
		
		// No data, or any status other than 1030, is forwarded as a RequestError whose code is that
		// status.
		if(data == null || status != STATUS_OK)
		{
			RequestError result = new RequestError(status, null);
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
		
		// A failed parse leaves result null and is reported as a RequestError of code 1125. A parsed
		// error is wrapped the same way.
		if(result != null)
		{
			if(result.error == null)
				msg = Message.obtain(handler, this.requestId, result);
			else
			{
				msg = Message.obtain(handler, this.requestId, new RequestError(result));
			}
		}
		else
		{
			msg = Message.obtain(handler, this.requestId, new RequestError(1125, null));
		}
		
		handler.sendMessage(msg);
	}
}
