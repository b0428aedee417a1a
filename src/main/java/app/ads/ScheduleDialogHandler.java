package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleDialog;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Keeps no reference to the view, and ignores every event.
 */
public class ScheduleDialogHandler implements OnInitializationCompleteListener {

    public ScheduleDialogHandler(@NonNull ScheduleDialog view) {

    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus event) {

    }
}
