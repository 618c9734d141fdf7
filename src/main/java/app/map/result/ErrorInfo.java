/*
 * Holds a numeric code and a message that describe a failure.
 */
package app.map.result;

/**
 * Error code and message of a map reply, or of a request that failed.
 */
public class ErrorInfo {
	public int code;
	public String message;

	public ErrorInfo() {
	}

	public ErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		// Prints code and message joined by ": ", e.g. code 5 with message "x" gives "5: x"; a
		// null message prints as "null".
		return code + ": " + message;
	}
}
