package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.bus.BusApi;
import app.db.RouteStationDb;
import app.info.RouteInfo;
import com.bravitra.agplove53.y2014.sejongbus.noti.NotificationBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTest {

    @Test
    public void alarmStartedFromItsDialogNotifiesTheArrivalAndStopsWhenDismissed() throws Exception {
        installRouteDb();
        RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", "293000005", "");
        station.route = RouteStationDb.getInstance(context).findRoute("007", "293000101", "");
        ArrayList<RouteInfo> now = BusApi.loadArrivalsFirst(context, "293000005", "293000101", "");
        station.route.arrivalKey1 = now.get(0).arrivalKey1;

        StationRealDialog dialog = app.start(StationRealDialog.class, new Intent()
                .putExtra("S_ALARM_CALL_TYPE", "ONE").putExtra("S_ALARM_CALL_CLASS", "ACTIVITY")
                .putExtra("S_SCHEDULE_YN", "N").putExtra("S_ARRIVAL_YN", "N").putExtra("VO", (Parcelable) station));
        dialog.findViewById(R.id.btnStart).performClick();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        AlarmService service = Robolectric.buildService(AlarmService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        int id = started.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppDriver.waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(id);
            return n != null && n.extras.getString(NotificationCompat.EXTRA_TITLE, "").contains("900");
        }, 15000));
        Notification n = shadowOf(nm).getNotification(id);
        assertTrue(n.extras.getString(NotificationCompat.EXTRA_TITLE).contains("아름동"));
        assertNotNull(n.deleteIntent == null ? n.contentIntent : n.deleteIntent);

        Intent cancelled = new Intent(context.getString(R.string.notification_cancelled)).putExtra("I_ALARM_SERVICE_CLASS_ID", id);
        new NotificationBroadcastReceiver().onReceive(context, cancelled);
        Intent stop = shadowOf(context).getNextStartedService();
        assertTrue(stop.getBooleanExtra("STOP", false));
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(context).getNextStartedService());
    }
}
