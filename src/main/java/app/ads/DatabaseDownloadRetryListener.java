/*
 * Dialog button handler that calls MainActivity.downloadDatabase with true for the activity given
 * at construction. Neither the dialog nor the button is read, so it works for any dialog it is
 * attached to.
 */
package app.ads;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

public class DatabaseDownloadRetryListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DatabaseDownloadRetryListener(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Every button reaching this listener starts the download with true, whatever which holds.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.downloadDatabase(activity, true);
    }
}
