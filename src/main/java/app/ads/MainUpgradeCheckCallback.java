/*
 * Takes the Play Core app update info for the main screen and decides what follows. With no usable
 * immediate update, control goes to MainActivity.handleUpdateResult with the action code. When
 * action is 1, the version check button is shown, and then either the immediate update flow starts
 * (forceUpgrade) or a snackbar offers it through AppUpgradeClickListener. When action is 2, the
 * info is handed to MainActivity.startUpdateFlow. Any other action with an update available does
 * nothing.
 */
package app.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.bravitra.agplove53.y2014.sejongbus.MainActivity;
import com.bravitra.agplove53.y2014.sejongbus.R;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

public class MainUpgradeCheckCallback implements OnSuccessListener<AppUpdateInfo>
{
    public final MainActivity activity;
    /**
     * Selects the branch when an update exists: 1 for the button and the forced or offered
     * upgrade, 2 for the direct update flow.
     */
    public final int action;
    /**
     * Read only when action is 1 and an update exists.
     */
    public final boolean forceUpgrade;

    public MainUpgradeCheckCallback(MainActivity activity, int action, boolean forceUpgrade)
    {
        this.activity = activity;
        this.action = action;
        this.forceUpgrade = forceUpgrade;
    }

    @Override
    public void onSuccess(AppUpdateInfo response)
    {
        // An update counts only when one is available and an immediate update is allowed.
        // Otherwise the plain result path runs.
        boolean hasUpdate = response.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && response.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));

        if ( !hasUpdate )
        {
            MainActivity.handleUpdateResult(activity, action);
        }
        else
        {
            // Example: action 1, forceUpgrade false and an update available show the button and a
            // snackbar, and nothing starts until the user taps its action.
            if ( 1 == action )
            {
                activity.appVersionCheckButton.setVisibility(View.VISIBLE);

                if ( forceUpgrade )
                {
                    // Exceptions from startUpdateFlowForResult are only logged, so a forced upgrade that cannot
                    // start leaves the screen unchanged.
                    try
                    {
                        // 12399 is the request code that comes back with this flow's result in the
                        // activity's result callback.
                        activity.mAppUpdateManager.startUpdateFlowForResult(response, AppUpdateType.IMMEDIATE, activity, 12399);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    final MainActivity activity = this.activity;
                    Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.msg_market_version_new_upgrade_snacker, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    // The drawable replaces the snackbar's default background.
                    snackbarView.setBackground(activity.getDrawable(R.drawable.snackbar_container_margin_use));
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    // Up to five lines, so the longer upgrade text is not cut short.
                    textView.setMaxLines(5);
                    textView.setTextColor(Color.WHITE);
                    snackbar.setActionTextColor(Color.YELLOW);
                    // The update info goes to the action listener, so a tap can start the flow
                    // without a second check.
                    snackbar.setAction(activity.getString(R.string.msg_app_upgrade), new AppUpgradeClickListener(activity, response));
                    snackbar.show();
                }
            }
            else if ( 2 == action )
            {
                // Action 2 neither shows the button nor offers a snackbar, and forceUpgrade is not
                // read.
                MainActivity.startUpdateFlow(activity, response);
            }
        }
    }
}
