/*
 * Provides passThrough, which returns its argument unchanged, including null.
 */
package app.net;

public class StringUtils {

	public static String passThrough(String s) {
		return s;
	}
	
	private static final Object LOCK = new Object();
}
