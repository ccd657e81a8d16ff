// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not rebuilt): getToken() completes
// at once with a token made here, the same one on every call.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    public static final FirebaseMessaging instance = new FirebaseMessaging();

    public String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<String>(token);
    }
}
