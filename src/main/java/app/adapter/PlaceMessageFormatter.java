/*
 * Appends a string resource and then the suffix to the caller's builder, and returns the whole
 * text. The builder keeps both additions, and a null suffix appends "null", as StringBuilder does.
 */
package app.adapter;

import android.content.Context;

public class PlaceMessageFormatter {
    /** The text so far, the string resource, then the suffix. */
    public static String format(Context context, int resId, StringBuilder prefix, String suffix) {
        return prefix.append(context.getString(resId)).append(suffix).toString();
    }
}
