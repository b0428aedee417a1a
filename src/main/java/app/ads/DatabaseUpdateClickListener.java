/*
 * Click handler that holds the MainActivity it was built with and sends every click, from whatever
 * view, to that activity's showDbUpdateDialog.
 */
package app.ads;

import android.view.View;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

/**
 * Used as the snackbar's download action. It only opens the update dialog; no download starts
 * here.
 */
public class DatabaseUpdateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public DatabaseUpdateClickListener(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDbUpdateDialog();
    }
}
