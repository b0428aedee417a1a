package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
    private int alarmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_real_dialog);
        Intent intent = getIntent();
        station = intent.getParcelableExtra("VO");
        if (station == null) {
            finish();
            return;
        }
        RouteInfo route = station.route == null ? new RouteInfo() : station.route;
        alarmId = intent.getIntExtra("I_ALARM_SERVICE_CLASS_ID",
                1000 + ((station.stationId + "_" + route.routeId).hashCode() & 0xffff));
        boolean fromAlarm = "SERVICE".equals(intent.getStringExtra("S_ALARM_CALL_CLASS"));
        boolean ended = "Y".equals(intent.getStringExtra("S_ARRIVAL_YN")) || "Y1".equals(intent.getStringExtra("S_SCHEDULE_YN"));
        String bus = "TWO".equals(intent.getStringExtra("S_ALARM_CALL_TYPE")) ? "두 번째 버스" : "첫 번째 버스";
        ((TextView) findViewById(R.id.tvTitle)).setText(route.routeNumber + " " + getString(R.string.msg_alarm));
        ((TextView) findViewById(R.id.tvContent)).setText(station.stationName + " / " + bus);
        TextView message = findViewById(R.id.tvMessage);
        if (fromAlarm) {
            String arrival = intent.getStringExtra("sCurrentArrivalTime");
            String place = intent.getStringExtra("sCurrentStationName");
            String note = intent.getStringExtra("sMessage");
            message.setText((TextUtils.isEmpty(arrival) ? "" : arrival + " ") + (TextUtils.isEmpty(place) ? "" : place)
                    + (TextUtils.isEmpty(note) ? "" : "\n" + note));
        } else {
            message.setText("도착할 때까지 알려 드립니다.");
        }
        View start = findViewById(R.id.btnStart);
        View stop = findViewById(R.id.btnStop);
        start.setVisibility(fromAlarm ? View.GONE : View.VISIBLE);
        stop.setVisibility(fromAlarm && !ended ? View.VISIBLE : View.GONE);
        start.setOnClickListener(this);
        stop.setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnStart) {
            Intent alarm = new Intent(this, AlarmService.class).putExtras(getIntent());
            alarm.putExtra("I_ALARM_SERVICE_CLASS_ID", alarmId);
            alarm.putExtra("S_ALARM_CALL_CLASS", "SERVICE");
            ContextCompat.startForegroundService(this, alarm);
            RouteUtils.showToast(this, getString(R.string.msg_alarm));
        } else if (id == R.id.btnStop) {
            startService(new Intent(this, AlarmService.class).putExtra("I_ALARM_SERVICE_CLASS_ID", alarmId).putExtra("STOP", true));
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base, RouteUtils.getLanguage(base)));
    }
}
