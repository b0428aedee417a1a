/*
 * Drives the arrival alarm end to end. A screen opens the alarm dialog, and its start button
 * starts AlarmService. The test runs that service by hand, waits for its notification, follows the
 * notification back to the dialog and stops the alarm from there. Robolectric records started
 * services instead of running them, so startAlarm and assertStops pop each recorded intent and
 * deliver it through onStartCommand themselves. service and alarmId are set by startAlarm and read
 * afterwards, so startAlarm must run first in each test.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.BookMarkDb;
import app.db.RouteStationDb;
import app.info.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTest {
    /**
     * The instance built from the start intent; the later stop intent goes to this same object, so
     * one service sees both.
     */
    private AlarmService service;
    private int alarmId;

    /** Taps the dialog's start button and runs the alarm service it starts, as the system would. */
    private Notification startAlarm(String text) throws Exception {
        app.current.findViewById(R.id.btnStart).performClick();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(AlarmService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        // The notification is looked up under the id carried in this extra; 0 is used when the
        // extra is absent.
        alarmId = started.getIntExtra("I_ALARM_SERVICE_CLASS_ID", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service fetches arrivals in the background, so the notification is polled for up to
        // 15 s until its text contains the expected word.
        assertTrue(AppDriver.waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(alarmId);
            return n != null && String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)).contains(text);
        }, 15000));
        return shadowOf(nm).getNotification(alarmId);
    }

    /** The alarm service gets the stop its caller sent, and ends. */
    private void assertStops() {
        Intent stop = shadowOf(context).getNextStartedService();
        // The stop comes as another start intent with STOP set, not as stopService, so it too has
        // to be delivered by hand.
        assertTrue(stop.getBooleanExtra("STOP", false));
        // startId 2 follows the 1 used for the start.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // No further service start may be pending, so stopping did not start the alarm again.
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void arrivalCardAlarmNotifiesFeedsItsOpenDialogAndStopsFromIt() throws Exception {
        installRouteDb();
        // The preference is written before any screen starts, so the dialog and the service see it
        // from the outset; commit writes it synchronously.
        context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putString("S_AUTO_RELOAD_TIME", "2").commit();
        app.start(StationRealOnlyMain.class, new Intent().putExtra("SHORTCUT", "Y").putExtra("REGION", "007")
                .putExtra("STATION_ID", "293000005").putExtra("ROUTE_ID", LiveScreensTest.ROUTE_900));
        AppDriver.settle(1500);
        // Tapping the first arrival card records an intent for the alarm dialog, which follow then
        // opens.
        app.current.findViewById(R.id.cvFirst).performClick();
        assertTrue(app.follow());
        Notification n = startAlarm(context.getString(R.string.msg_minute));
        // The notification title carries both the route number and the stop name.
        assertTrue(n.extras.getString(NotificationCompat.EXTRA_TITLE).contains("900"));
        assertTrue(n.extras.getString(NotificationCompat.EXTRA_TITLE).contains("아름동"));

        // Sending the content intent reopens the dialog, which now shows its stop button because
        // an alarm is running.
        n.contentIntent.send();
        assertTrue(app.follow());
        View stop = app.current.findViewById(R.id.btnStop);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // a reading is shown when it differs from the last: the next minute, or the bus come (-1)
        TextView message = app.current.findViewById(R.id.tvMessage);
        // Clearing the message makes any new reading visible: the wait ends when the service
        // writes a fresh reading or the stop button hides, with 75 s allowed.
        message.setText("");
        assertTrue(AppDriver.waitFor(() -> message.length() > 0 || stop.getVisibility() == View.GONE, 75000));
        stop.performClick();
        assertStops();
    }

    @Test
    public void scheduleRowStartsTheScheduleAlarm() throws Exception {
        installRouteDb();
        RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", "293000005", "");
        station.route = RouteStationDb.getInstance(context).findRoute("007", LiveScreensTest.ROUTE_900, "");
        BookMarkDb.getInstance(context).insert(BookMarkDb.SCHEDULE, "900_아름동", "퇴근", station, false);
        // The SCHEDULE bookmark inserted above is expected as the first row of the page at index
        // 3.
        MainActivity main = app.start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        AppDriver.settle(300);
        // The page fragment is found by the tag FragmentPagerAdapter gives it:
        // "android:switcher:", the pager id and the position.
        RecyclerView rows = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":3").requireView().findViewById(R.id.rvBodyList);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(app.follow());
        // The dialog title is the route number followed by msg_schedule_alarm; it must still show
        // after returning from the notification.
        String title = "900 " + context.getString(R.string.msg_schedule_alarm);
        assertTrue(app.texts().contains(title));

        Notification n = startAlarm(context.getString(R.string.msg_minute));
        n.contentIntent.send();
        assertTrue(app.follow());
        assertTrue(app.texts().contains(title));
        app.current.findViewById(R.id.btnStop).performClick();
        assertStops();
    }
}
