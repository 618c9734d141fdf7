/*
 * Stand-in for the push service's instance-id client (Firebase is served only as AARs and needs
 * Google's servers): it hands out this installation's push token, made once per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This token is never null, while the library's getToken can return null until a token has
     * been fetched.
     */
    public String getToken() {
        return token;
    }
}
