/*
 * Fetches the push token from FirebaseInstanceId only while the cached one is empty, and otherwise
 * returns the cache.
 */
package net.fendelor.Android.CwsAlimi.fcm;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Push token holder. The screens create it with new, so it keeps the token the push service last
 * handed out; "" means no token yet.
 */
public class MyInstanceIDListenerService {

    /**
     * Static, so all instances share one cached token.
     */
    private static String token = "";

    public void onTokenRefresh() {
        String refreshed = FirebaseInstanceId.getInstance().getToken();
        token = refreshed == null ? "" : refreshed;
    }

    public String getToken() {
        if (token.equals("")) onTokenRefresh();
        return token;
    }
}
