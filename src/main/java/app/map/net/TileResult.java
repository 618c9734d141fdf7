package app.map.net;

import app.map.result.ErrorInfo;
import app.map.result.ParseResult;

public class TileResult
{
	public int type;
	public String message;
	
	public TileResult(int type, String message)
	{
		this.type = type;
		this.message = message;
	}
	
	/**
	 * Copies type and message from result.error, which must not be null here.
	 */
	public TileResult(ParseResult result)
	{
		ErrorInfo error = result.error;
		
		this.type = error.code;
		this.message = error.message;
	}
}
