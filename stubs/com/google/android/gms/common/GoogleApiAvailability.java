// Stand-in for Google Play services' GoogleApiAvailability: play-services-base is served, but on
// this host no Google-signed Play services package exists for it to find, so the real one would
// always answer "missing". Here the services count as present, so the app takes its normal start
// path.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
