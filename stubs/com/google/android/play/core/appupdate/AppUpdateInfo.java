// Stand-in for Play Core's AppUpdateInfo (play-core is not served here).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(AppUpdateOptions options) {
        // Always false, unlike the real check.
        return false;
    }
}
