/*
 * Stand-in for Firebase's instance ID, which is served in no form that runs here. It keeps one
 * random token for this install (this process) until deleteInstanceId renews it.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static final SecureRandom random = new SecureRandom();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 32; i++)
                builder.append(Character.forDigit(random.nextInt(16), 16));
            token = builder.toString();
        }
        return token;
    }

    /**
     * Drops the token; the next getToken makes a new one, which the host then announces to the
     * FirebaseInstanceIdService through onTokenRefresh.
     */
    public synchronized void deleteInstanceId() {
        token = null;
    }
}
