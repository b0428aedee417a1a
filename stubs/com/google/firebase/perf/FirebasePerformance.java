// Stand-in for Firebase Performance (Firebase is not served here): nothing is collected.
package com.google.firebase.perf;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is dropped here; Firebase keeps the setting.
     */
    public void setPerformanceCollectionEnabled(boolean enabled) {
    }
}
