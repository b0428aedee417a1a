/*
 * Walks the app end to end through one AppDriver and captures each screen it shows. run always
 * goes through the first start: the permission dialog, the permission notice, the first DB
 * download and the restart. After that it hands off to openGiven or addWidget when a start
 * property names a screen or a widget. Otherwise it tours the main tabs, both searches, the
 * drawer, the notice list, the permission screen and a schedule with its alarm. show numbers its
 * captures in call order through shot, and click and openNotification both end in show, so every
 * tap leaves a numbered capture and a printout.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.db.RouteStationDb;

/**
 * The README's start command: runs the app from its launcher as a person would, or, given
 * -Dstart.activity=NAME and -Dstart.extras=KEY=VALUE,..., opens that screen as a widget, a
 * shortcut or a notification would (-Dstart.vo=route:REGION:ROUTE_ID or stop:REGION:STATION_ID
 * passes that record of the route DB as VO; -Dstart.location=LAT,LNG places the device first;
 * -Dstart.click=ID,... then taps those views in turn, running the services they start).
 * Each screen shown goes to target/screens/ as a PNG, with its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * StartApp keeps a driver of its own; app.current is set by hand below whenever a flow returns
     * to an earlier screen.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Counts captures; %02d pads the number, so the first capture is named 01-init-permission.
     */
    private int shot;

    /**
     * Writes the capture, then prints the screen's texts, every posted notification's title and
     * text, and the latest toast.
     */
    private void show(String name) throws Exception {
        String file = String.format("%02d-%s", ++shot, name);
        app.capture(file);
        System.out.println("== " + file + " (" + app.current.getClass().getSimpleName() + ")");
        for (String text : app.texts()) {
            // Newlines become spaces so that each text stays on one output line.
            System.out.println("   " + text.replace('\n', ' '));
        }
        android.app.NotificationManager nm = (android.app.NotificationManager)
                app.current.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
            System.out.println("   [notification] " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        // getTextOfLatestToast keeps returning the last toast shown, so later captures print it
        // too until another toast replaces it.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("   [toast] " + toast);
        }
    }

    /**
     * A dialog that is not an AlertDialog, or no dialog at all, is passed over, and the settle
     * still runs.
     */
    private static void press(int which) {
        Dialog d = AppDriver.dialog();
        if (d instanceof AlertDialog) {
            Button b = ((AlertDialog) d).getButton(which);
            b.performClick();
        }
        AppDriver.settle(300);
    }

    @Test
    public void run() throws Exception {
        // The server must be ready before the start below reaches the download.
        AppDriver.awaitServer();
        String activity = System.getProperty("start.activity", "");
        app.start(InitActivity.class, new Intent(Intent.ACTION_MAIN));
        show("init-permission");
        // The positive button here leads on to the permission notice, which is captured next.
        press(DialogInterface.BUTTON_POSITIVE);
        app.follow();
        show("permission-notice");
        // btnOK leaves the notice; the two follows pass through InitActivity to MainActivity's
        // first-download alert.
        app.current.findViewById(R.id.btnOK).performClick();
        app.follow();
        app.follow();
        show("first-download");
        press(DialogInterface.BUTTON_POSITIVE);
        // MainActivity finishes once the download is in place; the two follows then restart
        // through InitActivity to the new MainActivity.
        AppDriver.waitFor(() -> app.current.isFinishing(), 60000);
        app.follow();
        app.follow();
        // The long settle gives the fresh main screen time to fill its tabs before anything is
        // captured or opened.
        AppDriver.settle(1500);
        // start.activity is checked before start.widget, so when both are set only the screen is
        // opened.
        if (!activity.isEmpty()) {
            openGiven(activity);
            return;
        }
        String widget = System.getProperty("start.widget", "");
        if (!widget.isEmpty()) {
            addWidget(widget);
            return;
        }
        ViewPager pager = app.current.findViewById(R.id.viewpager);
        // Names for the four pages in order, used only in the capture names.
        String[] tabs = {"bookmarks", "routes", "stations", "schedules"};
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i);
            AppDriver.settle(500);
            show("main-" + tabs[i]);
        }
        // Route search on page 1 with 900, then stop search on page 2 with 세종.
        pager.setCurrentItem(1);
        AppDriver.settle(300);
        ((EditText) app.current.findViewById(R.id.edSearch)).setText("900");
        AppDriver.settle(800);
        show("search-route");
        pager.setCurrentItem(2);
        AppDriver.settle(300);
        ((EditText) app.current.findViewById(R.id.edSearch)).setText("세종");
        AppDriver.settle(800);
        show("search-station");
        DrawerLayout drawer = app.current.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so the capture shows it fully open.
        drawer.openDrawer(Gravity.START, false);
        AppDriver.settle(300);
        show("drawer");
        app.current.findViewById(R.id.btnDbUpdate).performClick();
        AppDriver.settle(300);
        show("db-check");
        // Dismissing the DB update dialog uncovers the version button tapped next.
        press(DialogInterface.BUTTON_NEGATIVE);
        app.current.findViewById(R.id.btnAppVersionCheck).performClick();
        AppDriver.settle(500);
        show("version-check");
        MainActivity main = (MainActivity) app.current;
        main.navigationView.getMenu().performIdentifierAction(R.id.menuNotice, 0);
        app.follow();
        show("notice-list");
        // follow moved app.current to NoticeList, so the main screen is made current again before
        // its drawer is used.
        app.current = main;
        drawer.openDrawer(Gravity.START, false);
        main.navigationView.getMenu().performIdentifierAction(R.id.menuPermission, 0);
        app.follow();
        show("permission-main");
        addSchedule(main);
    }

    /** Adds a schedule on the last tab, then taps it and starts its alarm, as a person would. */
    private void addSchedule(MainActivity main) throws Exception {
        // The permission screen was the last one followed, so current is reset to the main screen.
        app.current = main;
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppDriver.settle(300);
        main.findViewById(R.id.btnAddSchedule).performClick();
        // follow reaches the schedule dialog, kept as add so the picker's result can be delivered
        // back to it.
        app.follow();
        android.app.Activity add = app.current;
        add.findViewById(R.id.btnSelect).performClick();
        // pick holds the request that the picker answers, for receiveResult below.
        Intent pick = org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        app.follow();
        ListStationRoute picker = (ListStationRoute) app.current;
        ((EditText) picker.findViewById(R.id.edSearch)).setText("아름");
        // 아름 filters the stops; the first stop row is tapped, then the first of its routes.
        tapRow(picker.findViewById(R.id.rvBodyStationList));
        tapRow(picker.findViewById(R.id.rvBodyRouteList));
        // The picker's own result code is passed on, so the dialog gets the same result it would
        // from the system.
        org.robolectric.Shadows.shadowOf(add).receiveResult(pick, org.robolectric.Shadows.shadowOf(picker).getResultCode(),
                org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        app.current = add;
        show("schedule-add");
        add.findViewById(R.id.btnSave).performClick();
        // A new MainActivity is started so that its schedule tab reads the schedule just saved.
        MainActivity again = app.start(MainActivity.class, new Intent());
        ViewPager pager = again.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        AppDriver.settle(500);
        show("main-schedules-saved");
        // The tag android:switcher:<pager id>:3 finds the schedule tab's fragment; tapping its
        // first row opens the alarm screen.
        tapRow(again.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":3")
                .requireView().findViewById(R.id.rvBodyList));
        app.follow();
        show("schedule-alarm");
        // btnStart's service is run by click, and the notification it posts is then tapped.
        click("btnStart");
        click("notification");
    }

    /**
     * Waits up to 10000 for row 0 to be laid out, then taps it; a list still empty after that
     * fails with a null holder.
     */
    private static void tapRow(androidx.recyclerview.widget.RecyclerView list) {
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.settle(500);
    }

    /** Opens the screen named on the command line with its string extras, as the system would. */
    private void openGiven(String name) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String extras = System.getProperty("start.extras", "");
        // Each comma-separated pair is split at its first =, so KEY=a=b gives KEY the value a=b; a
        // pair with nothing before = is skipped, and every extra is a string.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // start.vo needs exactly three parts, as in route:007:293000101; anything else adds no VO.
        String[] vo = System.getProperty("start.vo", "").split(":");
        if (vo.length == 3) {
            // app.current is the main screen that run left, used here only as the DB's context.
            RouteStationDb db = RouteStationDb.getInstance(app.current);
            // A first part of route goes to findRoute; any other first part is looked up as a stop
            // with getStation.
            intent.putExtra("VO", (android.os.Parcelable) (vo[0].equals("route")
                    ? db.findRoute(vo[1], vo[2], "") : db.getStation(1, vo[1], vo[2], "")));
        }
        // A name without a dot is taken as a class of this package, so MyAround becomes this
        // package's MyAround.
        String cls = name.contains(".") ? name : getClass().getPackage().getName() + "." + name;
        @SuppressWarnings("unchecked")
        Class<android.app.Activity> type = (Class<android.app.Activity>) Class.forName(cls);
        app.start(type, intent);
        // The screen is left to finish starting before any location is placed.
        AppDriver.settle(2000);
        String location = System.getProperty("start.location", "");
        if (!location.isEmpty()) {
            String[] latLng = location.split(",");
            // Latitude comes first, then longitude, each trimmed of spaces.
            AppDriver.placeDevice(app.current, Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
        }
        show(type.getSimpleName());
        // Ids are tapped in the given order and blank entries are skipped, so a,,b taps a then b.
        for (String id : System.getProperty("start.click", "").split(",")) {
            if (!id.trim().isEmpty()) {
                click(id.trim());
            }
        }
    }

    /** Taps the view of that id on the screen or its open dialog, then opens what the tap starts. */
    @SuppressWarnings("unchecked")
    private void click(String idName) throws Exception {
        // notification is a reserved name that taps the newest notification instead of a view.
        if (idName.equals("notification")) {
            openNotification();
            return;
        }
        // The id name is resolved through the app's resources; an unknown name resolves to 0.
        int id = app.current.getResources().getIdentifier(idName, "id", app.current.getPackageName());
        Dialog d = AppDriver.dialog();
        // An open dialog is searched first, so the dialog's view wins over a view with the same id
        // on the screen behind it.
        android.view.View v = d != null && d.findViewById(id) != null ? d.findViewById(id) : app.current.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + app.current.getClass().getSimpleName());
        }
        v.performClick();
        AppDriver.settle(1000);
        app.follow();
        // Robolectric does not run a started service by itself, so it is built, created and given
        // onStartCommand with start id 1, then given 5000 to work.
        Intent started = org.robolectric.Shadows.shadowOf(app.current.getApplication()).getNextStartedService();
        if (started != null) {
            Class<android.app.Service> type = (Class<android.app.Service>) Class.forName(started.getComponent().getClassName());
            org.robolectric.Robolectric.buildService(type, started).create().get().onStartCommand(started, 0, 1);
            AppDriver.settle(5000);
        }
        // The capture is taken after any service has run, so its notifications are printed with
        // it.
        show(idName);
    }

    /** Taps the newest notification, then waits for the alarm's next reading in the dialog it opens. */
    private void openNotification() throws Exception {
        android.app.NotificationManager nm = (android.app.NotificationManager)
                app.current.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        java.util.List<android.app.Notification> all = org.robolectric.Shadows.shadowOf(nm).getAllNotifications();
        // The newest notification is the last one in the list; sending its content intent does
        // what a tap on it would. An empty list throws here.
        all.get(all.size() - 1).contentIntent.send();
        app.follow();
        show("notification");
        // a reading is shown when it has changed, at the latest after the next minute's poll
        AppDriver.settle(62000);
        show("notification-later");
    }

    /** Puts the named widget on the home screen, as a launcher would, and draws it. */
    @SuppressWarnings("unchecked")
    private void addWidget(String name) throws Exception {
        // Widget providers are looked up by simple name in this package's widget subpackage.
        Class<android.appwidget.AppWidgetProvider> provider = (Class<android.appwidget.AppWidgetProvider>)
                Class.forName(getClass().getPackage().getName() + ".widget." + name);
        // GET_META_DATA makes the receiver's metadata available, including the
        // android.appwidget.provider entry that points to the provider's XML.
        android.content.pm.ActivityInfo receiver = app.current.getPackageManager().getReceiverInfo(
                new android.content.ComponentName(app.current, provider), android.content.pm.PackageManager.GET_META_DATA);
        android.content.res.XmlResourceParser info = app.current.getResources().getXml(receiver.metaData.getInt("android.appwidget.provider"));
        // Skips ahead to the first start tag, the provider element that carries initialLayout.
        while (info.getEventType() != android.content.res.XmlResourceParser.START_TAG) {
            info.next();
        }
        // 0 is returned when the provider XML gives no initialLayout.
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        android.appwidget.AppWidgetManager awm = android.appwidget.AppWidgetManager.getInstance(app.current);
        // createWidget binds a new widget id to the provider with that layout; the settle then
        // lets the provider's update draw into it.
        int id = org.robolectric.Shadows.shadowOf(awm).createWidget(provider, layout);
        AppDriver.settle(2000);
        android.view.View view = org.robolectric.Shadows.shadowOf(awm).getViewFor(id);
        // The widget's view is placed alone in a FrameLayout set as the current screen's content,
        // so show captures it like any screen.
        android.widget.FrameLayout home = new android.widget.FrameLayout(app.current);
        home.addView(view);
        app.current.setContentView(home);
        AppDriver.settle(300);
        show(name);
    }
}
