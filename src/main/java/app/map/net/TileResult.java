package app.map.net;

import app.map.result.ErrorInfo;
import app.map.result.ParseResult;

public class TileResult
{
	public int code;
	public String message;
	
	public TileResult(int code, String message)
	{
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Copies code and message from result.error, which must not be null here.
	 */
	public TileResult(ParseResult result)
	{
		ErrorInfo error = result.error;
		
		this.code = error.code;
		this.message = error.message;
	}
}
