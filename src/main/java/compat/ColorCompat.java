package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorCompat {
    /** Kept for callers that read it; it carries no state. */
    public static final Object DEFAULT = new Object();

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
