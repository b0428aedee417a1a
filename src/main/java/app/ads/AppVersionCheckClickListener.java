/*
 * Forwards any click to MainActivity.checkAppUpdate for the activity given at construction. The
 * clicked view isn't read, so any view can share this listener.
 */
package app.ads;

import android.view.View;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

public class AppVersionCheckClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AppVersionCheckClickListener(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks for an app update with 2 and false; DatabaseUpdateCallback passes 1 and the
     * emergency-message flag instead.
     */
    @Override
    public void onClick(View view) {
        MainActivity.checkAppUpdate(activity, 2, false);

    }
}
