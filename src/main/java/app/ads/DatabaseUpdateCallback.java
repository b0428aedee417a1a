/*
 * Handles the end of a remote-config fetch by reading the server database timestamp, the mirror
 * and performance flags, and an emergency-update message. If the fetch failed, it falls back to a
 * fixed default timestamp with performance collection on. The parsed timestamp goes into the
 * static AppFlags.serverDbTime and is compared with the "iLocalFileTime" value in the "app_pref"
 * SharedPreferences. That comparison sets the update button's label and colour, decides whether a
 * download snackbar appears, and may lower the saved local time. Last, whether an emergency
 * message exists is passed on to MainActivity.checkAppUpdate.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.FirebasePerformance;
import com.bravitra.agplove53.y2014.sejongbus.MainActivity;
import com.bravitra.agplove53.y2014.sejongbus.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import util.RouteUtils;

/**
 * Compares the server database time from remote config with the saved iLocalFileTime. It updates
 * the button and time labels, then checks for an app update.
 */
public class DatabaseUpdateCallback implements OnCompleteListener<Boolean> {

    public final MainActivity activity;

    public DatabaseUpdateCallback(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        String remoteConfigMessage = "";
        boolean performance = false;
        String dbUpdateMsg = "";

        if (task.isSuccessful()) {
            dbUpdateMsg = activity.remoteConfig.getString("sejongbus_db");
            AppFlags.useAlternateMirror = activity.remoteConfig.getBoolean("download_sourceforge");

            performance = activity.remoteConfig.getBoolean("performance");
            remoteConfigMessage = activity.remoteConfig.getString("sejongbus_app_emergency_update");

        } else {
            // A failed fetch uses the same fixed default that is parsed below, so the comparison
            // branch is skipped and the not-connected labels are shown.
            dbUpdateMsg = 20180101120000L + "";

            performance = true;

        }

        if (performance) {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        } else {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
        }

        // If parsing throws, serverDbTime keeps whatever value it held before this call.
        try {
            AppFlags.serverDbTime = RouteUtils.parseDate(dbUpdateMsg,
                    "yyyyMMddHHmmss");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A server time of 0 or equal to this default counts as no real server time, so neither
        // can trigger an update prompt.
        long defaultFileTime = RouteUtils.parseDate(20180101120000L + "", "yyyyMMddHHmmss");
        if (AppFlags.serverDbTime != 0 && AppFlags.serverDbTime != defaultFileTime) {
            // A server time newer than the saved local time (missing means 0) marks the button
            // "New" in black and shows a snackbar whose action starts the download through
            // DatabaseUpdateClickListener.
            if (AppFlags.serverDbTime > Long.valueOf(activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getLong("iLocalFileTime", 0L))) {
                activity.dbUpdateButton.setText("New");
                activity.dbUpdateButton.setTextColor(ContextCompat.getColor(activity, R.color.black));

                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.msg_alert_db_new, Snackbar.LENGTH_LONG);
                View layoutView = snackbar.getView();
                layoutView.setBackground(activity.getDrawable(R.drawable.snackbar_container_margin_use));
                TextView textView = layoutView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);

                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.setAction(activity.getString(R.string.msg_download), new DatabaseUpdateClickListener(activity));
                snackbar.show();

            } else if (AppFlags.serverDbTime < Long.valueOf(activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getLong("iLocalFileTime", 0L))) {
                long tempServerFileTime = AppFlags.serverDbTime;
                SharedPreferences prefs = activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("iLocalFileTime", tempServerFileTime);
                editor.apply();
                activity.dbUpdateButton.setText("Update");
                activity.dbUpdateButton.setTextColor(ContextCompat.getColor(activity, R.color.orange));

            } else {
                    activity.dbUpdateButton.setText("Update");
                    activity.dbUpdateButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }

            // Both labels use the same Korean-locale pattern; each read of iLocalFileTime happens
            // after any write above, so the label shows the updated value.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            activity.localTimeText.setText(simpleDateFormat.format(Long.valueOf(activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getLong("iLocalFileTime", 0L))));
            activity.serverTimeText.setText(simpleDateFormat.format(AppFlags.serverDbTime));
            String info = "";
            info += " (iLocalFileTime="
                    + simpleDateFormat.format(Long.valueOf(activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getLong("iLocalFileTime", 0L)))
                    + ")";
            info += " (serverTime="
                    + simpleDateFormat.format(AppFlags.serverDbTime)
                    + ")";

        } else {
            // Reached after a failed fetch or when the timestamp gave 0 or the default, so no
            // comparison was possible.
            activity.serverTimeText.setText(R.string.msg_network_not_connect);
            activity.dbUpdateButton.setText("Update");
            activity.dbUpdateButton.setTextColor(ContextCompat.getColor(activity, R.color.black));
        }

        // Only a non-empty emergency message counts; a failed fetch leaves it empty, so
        // checkAppUpdate receives false.
        boolean remoteMsgExists = TextUtils.isEmpty(remoteConfigMessage) ? false : true;
        MainActivity.checkAppUpdate(activity, 1, remoteMsgExists);

    }
}
