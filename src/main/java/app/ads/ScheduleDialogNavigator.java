/*
 * When the full-screen ad launched from ScheduleDialog is dismissed, clears the dialog's ad
 * reference. It then opens ListStationRoute for a result with request code 100, using the slide-in
 * transition.
 */
package app.ads;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ListStationRoute;
import com.bravitra.agplove53.y2014.sejongbus.R;
import com.bravitra.agplove53.y2014.sejongbus.ScheduleDialog;

import com.google.android.gms.ads.FullScreenContentCallback;

public class ScheduleDialogNavigator extends FullScreenContentCallback {
    public final ScheduleDialog dialog;

    public ScheduleDialogNavigator(@NonNull ScheduleDialog dialog) {
        // The dialog is kept so that the picker can be opened from it.
        this.dialog = dialog;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // An interstitial ad can be shown only once, so the used one is dropped from the dialog.
        dialog.interstitialAd = null;
        Intent intent = new Intent(dialog, ListStationRoute.class);
        dialog.startActivityForResult(intent, 100);
        dialog.overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
    }
}
