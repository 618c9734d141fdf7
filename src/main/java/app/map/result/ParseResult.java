/*
 * Shared base of the parsed results; only error is common to them.
 */
package app.map.result;

/**
 * Base of the parsed map replies. error is set when the reply carried an error instead of data.
 */
public class ParseResult {
	public ErrorInfo error;
}
