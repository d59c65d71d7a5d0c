// Stand-in for Firebase Cloud Messaging, whose registration needs Google's servers: this install's
// token is a random UUID made once per process. A test may set tokenFailure to make the fetch fail,
// as it does offline.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public Exception tokenFailure;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return tokenFailure != null ? Tasks.<String>forException(tokenFailure) : Tasks.forResult(token);
    }
}
