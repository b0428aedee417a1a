/*
 * Puts an int extra on an intent, then sets the intent's data URI to the intent's own URI form.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;

public final class IntentExtras
{
    public static void putExtraWithUri(Intent intent, String name, int value, int flags)
    {
        intent.putExtra(name, value);
        // Runs after putExtra, so the URI string from toUri already carries the new extra.
        intent.setData(Uri.parse(intent.toUri(flags)));
    }
}
