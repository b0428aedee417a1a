/*
 * Holds the state a double back press needs: the activity to close, the time of the last press and
 * a shared toast.
 */
package common;

import android.app.Activity;
import android.widget.Toast;

/** The time of the last back press on the main screen; a second press within 2 s closes it. */
public class BackPressCloseHandler {
    public static Toast toast;
    public final Activity activity;
    public long backKeyPressedTime;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }
}
