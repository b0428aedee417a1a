// Stand-in for Firebase's FirebaseApp (Firebase is not served here): one default app per process,
// handing out the Remote Config component.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.remoteconfig.RemoteConfigComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final RemoteConfigComponent remoteConfig;

    private FirebaseApp(Context context) {
        this.remoteConfig = new RemoteConfigComponent(context.getApplicationContext());
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return instance == null ? Collections.emptyList() : new ArrayList<>(Collections.singletonList(instance));
    }

    /**
     * Always builds the app and reads no options from resources; Firebase returns null when the
     * default options cannot be loaded.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> component) {
        if (component == RemoteConfigComponent.class) {
            return (T) remoteConfig;
        }
        throw new IllegalArgumentException("No component " + component.getName());
    }
}
