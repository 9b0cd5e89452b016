package com.pelrivo.breakingpush;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * FCM's part for the manifest's push token helper (FirebasePushTokenHelper): FirebaseMessaging answers
 * the token request with {@link #TOKEN}, as FCM does on a device (no FirebaseApp or FCM server here).
 * Tests name it with instrumentedPackages = "com.google.firebase.messaging".
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    static final String TOKEN = "fcm-token";

    @Implementation
    protected static FirebaseMessaging getInstance() {
        // Makes a FirebaseMessaging without running its constructor, so no FirebaseApp is needed.
        return Shadow.newInstanceOf(FirebaseMessaging.class);
    }

    @Implementation
    protected Task<String> getToken() {
        // The task is already complete, so a caller gets the token without waiting.
        return Tasks.forResult(TOKEN);
    }
}
