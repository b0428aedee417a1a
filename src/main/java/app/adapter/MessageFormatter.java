/*
 * Appends a string resource to the caller's builder and returns the whole text. The builder itself
 * is changed, so a second call on the same builder adds to the text again.
 */
package app.adapter;

import android.content.Context;

public class MessageFormatter {
    /** The text so far with the string resource after it. */
    public static String format(Context context, int resId, StringBuilder prefix) {
        return prefix.append(context.getString(resId)).toString();
    }
}
