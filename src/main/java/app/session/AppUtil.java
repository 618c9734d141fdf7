/*
 * Static helpers for the session code: a saved auto-login preference, a check for mobile or Wi-Fi
 * connectivity, and verbose logging under one fixed tag, plus public static fields holding the
 * user and login state.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AppUtil {
	public static String userId;
	public static String companyNum;
	public static boolean loggedIn;


	private static String logTag = "SampleApp";

	/**
	 * Returns false when the key has never been saved.
	 */
	public static boolean isAutoLoginEnabled(Context context) {
		SharedPreferences sf = context.getSharedPreferences("tocycle", Context.MODE_PRIVATE);

		return sf.getBoolean("autoLogin", false);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo for a type counts as not connected, and a network that is still
		// connecting counts as connected.
		boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

		if (!mobile && !wifi) {
			return false;
		}

		return true;
	}

	public static void logVerbose(String logContent) {
		Log.v(logTag, logContent);
	}
}
