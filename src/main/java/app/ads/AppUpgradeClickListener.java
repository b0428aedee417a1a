/*
 * Forwards any click to MainActivity.startUpdateFlow with the stored activity and AppUpdateInfo.
 * The clicked view isn't read, so one instance can serve several views.
 */
package app.ads;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.play.core.appupdate.AppUpdateInfo;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

/**
 * Captures the activity and session at creation, so every click starts the update flow with that
 * same session.
 */
public class AppUpgradeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AppUpdateInfo item;

    public AppUpgradeClickListener(@NonNull MainActivity activity,
            @NonNull AppUpdateInfo item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        MainActivity.startUpdateFlow(activity, item);
    }
}
