package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The view is not stored; both callbacks only read ScheduleDialog.lastToast and change nothing.
 */
public class ScheduleDialogAdapter extends AdListener {

    public ScheduleDialogAdapter(@NonNull ScheduleDialog view) { }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError event) {
        int i = event.getCode();
        Toast localToast = ScheduleDialog.lastToast;
    }

    @Override
    public void onAdLoaded() {
        Toast localToast = ScheduleDialog.lastToast;
    }
}
