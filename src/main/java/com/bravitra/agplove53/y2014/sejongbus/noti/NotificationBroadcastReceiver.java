/*
 * Listens for the action named by the notification_cancelled string and, when it arrives, asks
 * AlarmService to stop the alarm whose id the intent carries.
 */
package com.bravitra.agplove53.y2014.sejongbus.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravitra.agplove53.y2014.sejongbus.AlarmService;
import com.bravitra.agplove53.y2014.sejongbus.R;

/** A dismissed alarm notification ends its alarm. */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; an intent without an id sends 0 as the alarm id.
        if (context.getString(R.string.notification_cancelled).equals(intent.getAction())) {
            context.startService(new Intent(context, AlarmService.class)
                    .putExtra("I_ALARM_SERVICE_CLASS_ID", intent.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0))
                    .putExtra("STOP", true));
        }
    }
}
