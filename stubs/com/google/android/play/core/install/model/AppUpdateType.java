// Stand-in for Play Core's AppUpdateType values (play-core is not served here).
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    /**
     * Play Core also defines FLEXIBLE, which this stub lacks.
     */
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
