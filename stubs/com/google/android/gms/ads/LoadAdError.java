// Stand-in for Google Mobile Ads' LoadAdError (the SDK is not served here).
package com.google.android.gms.ads;

public class LoadAdError {
    /** The code of a request that returned no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL);
    }

    public int getCode() {
        return code;
    }
}
