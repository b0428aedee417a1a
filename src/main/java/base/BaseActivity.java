/*
 * Base activity for the app's screens. It gives access to the support fragment manager and gates
 * the around-me screen behind location consent. openMyAround reads B_LOCATION_USE from the
 * "app_pref" preferences. It either opens MyAround at once or builds a consent dialog with two
 * check boxes and a details button. The dialog's button handling is given to
 * LocationConsentDialogListener.
 */
package base;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;
import com.bravitra.agplove53.y2014.sejongbus.R;

import app.ads.LocationAgreeClickListener;
import app.ads.LocationConsentDialogListener;

/** The app's screens. */
public class BaseActivity extends AppCompatActivity {
    /**
     * Shorthand for getSupportFragmentManager.
     */
    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }

    /** Once the user has agreed to location use: the stops around the device's location. */
    public void requestLocation(int mode) {
        // The mode argument is not read here. Every call opens MyAround with a slide-in
        // transition.
        startActivity(new Intent(this, MyAround.class));
        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
    }

    /** The stops around the device, after the location consent dialog until it is agreed. */
    public void openMyAround() {
        // Once location use is agreed (B_LOCATION_USE true), the around-me screen opens
        // directly. Otherwise the consent dialog comes first.
        if (getSharedPreferences("app_pref", 0).getBoolean("B_LOCATION_USE", false)) {
            requestLocation(2);
            return;
        }
        // The layout has to supply cbAgree, cbAgreeUp14 and btnDetail. Otherwise the lookups below
        // return null.
        View agreeView = View.inflate(this, R.layout.custom_location_agree_layout, null);
        CheckBox agreeCheckBox = (CheckBox) agreeView.findViewById(R.id.cbAgree);
        CheckBox agreeUp14CheckBox = (CheckBox) agreeView.findViewById(R.id.cbAgreeUp14);
        // The details button gets its own listener, bound to this activity.
        agreeView.findViewById(R.id.btnDetail).setOnClickListener(new LocationAgreeClickListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.msg_gps_title);
        builder.setTitle(title);
        builder.setView(agreeView);
        // Back presses and taps outside cannot close the dialog, so only its buttons can end it.
        builder.setCancelable(false);
        // Both buttons get no listener here. Their handling is left to
        // LocationConsentDialogListener, which gets the dialog and both check boxes when
        // the dialog is shown.
        builder.setPositiveButton(getString(R.string.msg_gps_agree), null);
        builder.setNegativeButton(getString(R.string.msg_gps_not_agree), null);
        // The dialog is created before the show listener is attached so that the listener can
        // receive this exact dialog instance.
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new LocationConsentDialogListener(this, dialog, agreeCheckBox, agreeUp14CheckBox));
        dialog.show();
    }
}
