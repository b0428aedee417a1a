/*
 * Runs when the location consent dialog appears and replaces the click handlers of its two
 * buttons. The positive button goes on only when both the agree box and the over-14 box are
 * ticked. It then saves B_LOCATION_USE as true in the app_pref preferences, calls
 * requestLocation(2) on the activity and closes the dialog. The negative button saves false, shows
 * a refusal message and closes. It must be the dialog's show listener, because getButton returns
 * the buttons only once the dialog is shown.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.bravitra.agplove53.y2014.sejongbus.R;
import base.BaseActivity;

import util.RouteUtils;

public class LocationConsentDialogListener implements DialogInterface.OnShowListener
{
    public final BaseActivity activity;
    public final AlertDialog dialog;
    public final CheckBox agreeCheckBox;
    public final CheckBox over14CheckBox;

    public LocationConsentDialogListener(BaseActivity activity, AlertDialog dialog, CheckBox agreeCheckBox, CheckBox over14CheckBox)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.agreeCheckBox = agreeCheckBox;
        this.over14CheckBox = over14CheckBox;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        // A listener set on the Button itself replaces AlertDialog's default handling, which would
        // close the dialog on any press; this is what keeps it open while a box is unticked.
        Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The agree box is tested first, so with both boxes unticked only its message
                // appears, in the form "[ label ] check text".
                if ( !agreeCheckBox.isChecked() )
                {
                    RouteUtils.showMessage(activity
                            , new StringBuilder().append("[ ").append(activity.getString(R.string.msg_location_agree)).append(" ] ").append(activity.getString(R.string.msg_check)).toString()
                            , true, 3);
                }
                else if ( !over14CheckBox.isChecked() )
                {
                    RouteUtils.showMessage(activity
                            , new StringBuilder().append("[ ").append(activity.getString(R.string.msg_location_agree_14)).append(" ] ").append(activity.getString(R.string.msg_check)).toString()
                            , true, 3);
                }
                else
                {
                    // 현재 위치 동의함으로 저장
                    SharedPreferences.Editor editor = activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
                    // apply() writes to disk in the background, but the new value can be read in
                    // memory at once.
                    editor.putBoolean("B_LOCATION_USE", true).apply();

                    // The preference is saved before this call, so anything reading B_LOCATION_USE
                    // during requestLocation sees true.
                    activity.requestLocation(2);

                    // Closes through the stored dialog field rather than the onShow parameter.
                    LocationConsentDialogListener.this.dialog.dismiss();
                }
            }
        });

        Button negativeButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 현재 위치 동의하지 않음으로 저장
                SharedPreferences.Editor editor = activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
                // Saved as false on every press, even if it was true before.
                editor.putBoolean("B_LOCATION_USE", false).apply();

                RouteUtils.showMessage(activity, activity.getString(R.string.msg_location_no_agree), true, 2);

                LocationConsentDialogListener.this.dialog.dismiss();
            }
        });
    }
}
