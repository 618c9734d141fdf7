/*
 * Holds process-wide network settings in static fields that other classes read directly or through
 * getters. HttpSender, for example, reads the user agent and referer each time it opens a
 * connection. The setters only assign, so a value takes effect for connections opened after it is
 * set.
 */
package app.net;

public class ApiConfig {
	private static final String[] SERVER_NAMES = {
		"dev.apis.naver.com",
	    "test server",
	    "staging server",
	    "apis.naver.com",
	};
	
	private static final String[] SERVER_HOSTS = {
		"naveropenapi.apigw.ntruss.com",
		"naveropenapi.apigw.ntruss.com",
		"naveropenapi.apigw.ntruss.com",
		"naveropenapi.apigw.ntruss.com",
	};
	
	public static boolean debug = true;
	/**
	 * server and apiHost both start at index 3 of their parallel arrays, and selectServer changes
	 * only server and clientId.
	 */
	public static String server = SERVER_NAMES[3];
	public static String apiHost = SERVER_HOSTS[3];
	public static String appName = "NaverMap";
	public static String accessToken;
	
	public static String clientId;
	public static String secretKey;

	public static String referer;
	public static String userAgent;
	public static String packageName;
	
	public static String getPackageName() {
		return packageName;
	}
	
	/**
	 * serverId indexes SERVER_NAMES directly, so it must be 0 to 3. Any other value throws
	 * ArrayIndexOutOfBoundsException before clientId is assigned.
	 */
	public static void selectServer(int serverId, String clientId) {
		server = SERVER_NAMES[serverId];
		ApiConfig.clientId = clientId;
	}
	
	public static void setPackageName(String packageName) {
		ApiConfig.packageName = packageName;
	}
	
	public static void setDebug(boolean debug) {
		ApiConfig.debug = debug;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String userAgent) {

		ApiConfig.userAgent = userAgent;
	}
	  
	public static String getReferer() {
		return referer;
	}
	  
	public static void setReferer(String referer) {
		ApiConfig.referer = referer;
	}
	  
	public static void setClientId(String clientId) {
		ApiConfig.clientId=clientId;
	}

	public static void setAccessToken(String accessToken) {
		ApiConfig.accessToken=accessToken;
	}
}
