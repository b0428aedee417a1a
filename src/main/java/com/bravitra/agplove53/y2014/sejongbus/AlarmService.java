/*
 * Foreground service that keeps one ArrivalAlarm per I_ALARM_SERVICE_CLASS_ID in a map. Each start
 * intent first stops any alarm already held for its id. Without STOP, it then posts the id's
 * foreground notification, creates a new alarm from the intent and starts its auto-reload. With
 * STOP, the service also stops itself once no alarms are left. Shutting down an alarm's TTS runs
 * on a new thread, after its timers have been stopped on the calling thread.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

import app.alarm.ArrivalAlarm;

/**
 * Runs the arrival alarms in the foreground, one ArrivalAlarm per I_ALARM_SERVICE_CLASS_ID; an
 * intent with STOP ends the alarm of that id.
 */
public class AlarmService extends Service {
    public static final String CHANNEL = "AlarmService";
    /**
     * Only touched from service callbacks, which the system runs on the main thread.
     */
    private final Map<Integer, ArrivalAlarm> alarms = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O, and a foreground notification there
        // needs this channel to exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, getString(R.string.msg_alarm), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without extras carries no id, so nothing is started or stopped.
        if (intent == null || intent.getExtras() == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0);
        // A repeated start for the same id replaces the running alarm instead of adding a second
        // one.
        stop(id);
        if (!intent.getBooleanExtra("STOP", false)) {
            startForeground(id, new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_custom_route_color_ffffffff)
                    .setContentTitle(getString(R.string.msg_alarm))
                    .setContentText(getString(R.string.msg_dataing))
                    .build());
            ArrivalAlarm alarm = new ArrivalAlarm(this, intent);
            alarms.put(id, alarm);
            alarm.startAutoReload();
        } else if (alarms.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void stop(int id) {
        ArrivalAlarm alarm = alarms.remove(id);
        if (alarm != null) {
            alarm.stopTimers();
            // waits while the alarm is still speaking, so not on this thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    alarm.shutdownTts();
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        // The ids are copied to an array first, because stop removes entries from the map during
        // the loop.
        for (Integer id : alarms.keySet().toArray(new Integer[0])) {
            stop(id);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
