/*
 * Builds the dialog from the "VO" stop and the alarm extras of its intent. Opened for a new alarm,
 * it shows the start button, which starts AlarmService in the foreground with this dialog's
 * extras. Opened with S_ALARM_CALL_CLASS "SERVICE", it shows the latest reading and listens for
 * "ArriveBroadcast" broadcasts that carry the same alarm id. Every button finishes the dialog.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.info.RouteInfo;
import base.BaseActivity;
import util.LocaleContextWrapper;
import util.RouteUtils;

/**
 * The arrival alarm of one bus of a route at a stop: offers to start it (from the arrival cards
 * and widgets) or, opened from the alarm's notification, shows its state and stops it.
 */
public class StationRealDialog extends BaseActivity implements View.OnClickListener {
    private RouteInfo station;
    /**
     * Identifies this alarm to AlarmService and to the broadcast filter; start and stop must send
     * the same value.
     */
    private int alarmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_real_dialog);
        Intent intent = getIntent();
        station = intent.getParcelableExtra("VO");
        // Without a stop there is nothing to show or to alarm, so the dialog closes at once.
        if (station == null) {
            finish();
            return;
        }
        // A stop without a route is shown with an empty RouteInfo, so the reads below never hit
        // null.
        RouteInfo route = station.route == null ? new RouteInfo() : station.route;
        // A passed id wins. Otherwise the id comes from the stop and route ids, so the same pair
        // always yields the same id; keeping the low 16 bits of the hash puts it between 1000 and
        // 66535.
        alarmId = intent.getIntExtra("I_ALARM_SERVICE_CLASS_ID",
                1000 + ((station.stationId + "_" + route.routeId).hashCode() & 0xffff));
        boolean fromAlarm = "SERVICE".equals(intent.getStringExtra("S_ALARM_CALL_CLASS"));
        // The alarm counts as ended when the bus has arrived or when the schedule flag is "Y1".
        boolean ended = "Y".equals(intent.getStringExtra("S_ARRIVAL_YN")) || "Y1".equals(intent.getStringExtra("S_SCHEDULE_YN"));
        // "TWO" selects the second-bus label; any other value, or none, selects the first.
        String bus = "TWO".equals(intent.getStringExtra("S_ALARM_CALL_TYPE")) ? "두 번째 버스" : "첫 번째 버스";
        // String.valueOf turns a missing extra into "null", so no extra means no schedule; "Y" and
        // "Y1" both count as a schedule.
        boolean schedule = String.valueOf(intent.getStringExtra("S_SCHEDULE_YN")).startsWith("Y");
        ((TextView) findViewById(R.id.tvTitle)).setText(route.routeNumber + " " + getString(schedule ? R.string.msg_schedule_alarm : R.string.msg_alarm));
        ((TextView) findViewById(R.id.tvContent)).setText(station.stationName + " / " + bus);
        View start = findViewById(R.id.btnStart);
        if (fromAlarm) {
            showReading(intent, ended);
            // later readings of this alarm come as ArrivalAlarm.showArrival's local broadcasts
            LocalBroadcastManager.getInstance(this).registerReceiver(readings, new IntentFilter("ArriveBroadcast"));
        } else {
            ((TextView) findViewById(R.id.tvMessage)).setText("도착할 때까지 알려 드립니다.");
            // No alarm is running yet, so there is nothing to stop.
            findViewById(R.id.btnStop).setVisibility(View.GONE);
        }
        // The start button is offered only when the dialog was not opened from the alarm.
        start.setVisibility(fromAlarm ? View.GONE : View.VISIBLE);
        start.setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    /** Shows one reading of the alarm; the stop button stays while the alarm runs. */
    private void showReading(Intent reading, boolean ended) {
        // Empty parts are left out: arrival "5 min" and place "Main St" with no note give "5 min
        // Main St". A note goes on its own line.
        String arrival = reading.getStringExtra("sCurrentArrivalTime");
        String place = reading.getStringExtra("sCurrentStationName");
        String note = reading.getStringExtra("sMessage");
        ((TextView) findViewById(R.id.tvMessage)).setText((TextUtils.isEmpty(arrival) ? "" : arrival + " ")
                + (TextUtils.isEmpty(place) ? "" : place) + (TextUtils.isEmpty(note) ? "" : "\n" + note));
        findViewById(R.id.btnStop).setVisibility(ended ? View.GONE : View.VISIBLE);
    }

    /**
     * All alarms share the "ArriveBroadcast" action, so readings that carry another alarm id are
     * ignored.
     */
    private final BroadcastReceiver readings = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent reading) {
            if (reading.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0) == alarmId) {
                // -1: the bus has come, -2: the alarm is over
                int type = reading.getIntExtra("iErrorType", 0);
                showReading(reading, type == -1 || type == -2);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // This also runs when onCreate returned early and never registered the receiver;
        // LocalBroadcastManager ignores a receiver it does not know.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readings);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnStart) {
            // Copies every incoming extra, then sets the id and the call class, so the service's
            // readings match this alarm.
            Intent alarm = new Intent(this, AlarmService.class).putExtras(getIntent());
            alarm.putExtra("I_ALARM_SERVICE_CLASS_ID", alarmId);
            alarm.putExtra("S_ALARM_CALL_CLASS", "SERVICE");
            // ContextCompat uses startForegroundService where the platform has it and startService
            // otherwise.
            ContextCompat.startForegroundService(this, alarm);
            RouteUtils.showToast(this, getString(R.string.msg_alarm));
        } else if (id == R.id.btnStop) {
            // The STOP extra, together with the same id, tells AlarmService which alarm to end.
            startService(new Intent(this, AlarmService.class).putExtra("I_ALARM_SERVICE_CLASS_ID", alarmId).putExtra("STOP", true));
        }
        // Every button, close included, ends the dialog without a transition.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base, RouteUtils.getLanguage(base)));
    }
}
