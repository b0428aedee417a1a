// Stand-in for Play Core's AppUpdateOptions (play-core is not served here).
package com.google.android.play.core.appupdate;

public class AppUpdateOptions {
    public static AppUpdateOptions defaultOptions(int appUpdateType) {
        // appUpdateType is dropped, unlike the real options.
        return new AppUpdateOptions();
    }
}
