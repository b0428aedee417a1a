/*
 * A dialog button listener that only cancels its dialog; the MainActivity passed to the
 * constructor is not kept.
 */
package app.ads;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

public class MainActivityCancelListener implements DialogInterface.OnClickListener {
    public MainActivityCancelListener(@NonNull MainActivity mainActivity) { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
