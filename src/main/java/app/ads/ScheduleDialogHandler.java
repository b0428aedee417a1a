package app.ads;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleDialog;

import n2.b_2;
import n2.c_2;

/**
 * Keeps no reference to the view, and a ignores every event.
 */
public class ScheduleDialogHandler implements c_2 {

    public ScheduleDialogHandler(@NonNull ScheduleDialog view) {

    }

    @Override
    public void a(@NonNull b_2 event) {

    }
}
