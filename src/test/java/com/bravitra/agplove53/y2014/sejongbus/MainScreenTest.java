/*
 * Drives the main screen through Robolectric, using the app driver and context from AppTest,
 * across three flows. The first is a first run from the launcher through the route DB download,
 * including a failed install and its retry. The second is search on the route and stop tabs, and
 * the third is the drawer's DB and app-version checks. The first test builds the DB through the
 * app's own download; the others call installRouteDb before starting MainActivity, so they read a
 * ready route DB. Dialog buttons go through press, which always settles afterwards so the button's
 * handler can finish before the next assertion.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ads.AppFlags;
import app.db.BookMarkDb;
import app.db.RouteStationDb;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * Clicks a button of the dialog AppDriver.dialog returns, cast to AlertDialog, so it assumes
     * the newest dialog is an AppCompat alert; which is one of the DialogInterface.BUTTON_*
     * constants. The settle after the click lets the work the button queued run before the caller
     * looks at the screen.
     */
    private static void press(int which) {
        ((AlertDialog) AppDriver.dialog()).getButton(which).performClick();
        AppDriver.settle(200);
    }

    @Test
    public void startAsksPermissionsOnceThenDownloadsTheRouteDbAndOpensTheMainScreen() {
        // Starting from the launcher intent puts the first-run permission dialog before anything
        // else.
        app.start(InitActivity.class, new Intent(Intent.ACTION_MAIN));
        press(DialogInterface.BUTTON_NEGATIVE); // later: go on without the permission screen
        // follow is asserted true, and the instanceof check after it shows that it has made the
        // screen InitActivity started the current one.
        assertTrue(app.follow());
        assertTrue(app.current instanceof MainActivity);
        // With no DB yet, MainActivity shows the first-download alert, whose positive button
        // starts the download pressed below.
        assertTrue(app.texts().contains(context.getString(R.string.msg_alert_db_first)));

        // A DB that cannot be put in place is not taken as the new version, and retry is offered.
        java.io.File db = context.getDatabasePath("new_info.db");
        // The DB instance is opened before its file is deleted, so the download must cope with a
        // database that is still held open.
        RouteStationDb.getInstance(context); // open, as a screen left it
        db.delete();
        // A directory with the DB's file name is how the install is made to fail.
        assertTrue(db.mkdirs());
        press(DialogInterface.BUTTON_POSITIVE);
        // waitFor returns whether the condition became true within the 60000 given; it is
        // asserted, so a download that never reaches the message fails the test instead of passing
        // silently.
        assertTrue(AppDriver.waitFor(() -> app.texts().contains(context.getString(R.string.msg_alert_unzip_fail)), 60000));
        // iLocalFileTime must stay absent from app_pref, so the failed file is never recorded as
        // the installed version.
        assertFalse(context.getSharedPreferences("app_pref", 0).contains("iLocalFileTime"));
        // The directory must be removed before the retry, or the install would fail the same way
        // again.
        assertTrue(db.delete());

        press(DialogInterface.BUTTON_POSITIVE); // retry
        // A successful install finishes MainActivity, so waiting on isFinishing marks the end of
        // the download.
        assertTrue(AppDriver.waitFor(() -> app.current.isFinishing(), 60000));
        assertTrue(app.follow()); // restarted at InitActivity, which asks nothing again
        // This second follow goes on from InitActivity to the new MainActivity.
        assertTrue(app.follow());
        assertTrue(app.current instanceof MainActivity);
        // Four pages are expected, the same four that StartApp walks as bookmarks, routes,
        // stations and schedules.
        assertEquals(4, ((ViewPager) app.current.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertFalse(app.texts().contains(context.getString(R.string.msg_alert_db_first)));
        // Three or more routes from getRoutes(1, "") show that the downloaded DB holds data and is
        // not an empty file.
        assertTrue(RouteStationDb.getInstance(context).getRoutes(1, "").size() >= 3);
    }

    @Test
    public void searchListsMatchingRoutesAndStopsAndARouteTapOpensItAndIsRemembered() throws Exception {
        // installRouteDb gives the search a fixed route DB to match against.
        installRouteDb();
        MainActivity main = app.start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.viewpager);
        EditText search = main.findViewById(R.id.edSearch);
        // Page 1 searches routes; the same edSearch box serves page 2, which is used for stops
        // below.
        pager.setCurrentItem(1);
        search.setText("90");
        // Settling lets the filtered list reach the screen before texts is read.
        AppDriver.settle(500);
        // 90 must match 900 but not 201, so matching is on the typed text and does not list every
        // route.
        assertTrue(app.texts().contains("900"));
        assertFalse(app.texts().contains("201"));

        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the route list fragment of page 1.
        RecyclerView routes = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView().findViewById(R.id.rvBodyList);
        // The history row read below must be 900, which ties position 1 of this list to that
        // route.
        routes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.LLBody).performClick();
        // getNextStartedActivity pops the intent the tap started, so it can be read only once.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteRealMain.class.getName(), opened.getComponent().getClassName());
        BookMarkDb db = BookMarkDb.getInstance(context);
        // The tap must also write a row with saveKey 'history' into the bookmark table, holding
        // the route number.
        try (Cursor c = db.database.rawQuery("SELECT routeNumber FROM " + db.tableName + " WHERE saveKey = 'history'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("900", c.getString(0));
        }

        pager.setCurrentItem(2);
        // On page 2 the same box filters stops: 나성 keeps 나성동 and drops 아름동.
        search.setText("나성");
        AppDriver.settle(500);
        assertTrue(app.texts().contains("나성동"));
        assertFalse(app.texts().contains("아름동"));
    }

    @Test
    public void drawerChecksTheDbAndTheAppVersion() throws Exception {
        installRouteDb();
        MainActivity main = app.start(MainActivity.class, new Intent());
        // Remote Config brought the server's DB time, newer than this device's (none yet)
        AppDriver.waitFor(() -> "New".contentEquals(main.dbUpdateButton.getText()), 10000);
        assertEquals("New", main.dbUpdateButton.getText().toString());
        // The server time must lie within the last hour, that is, no more than 3600000 ms before
        // now.
        assertTrue(AppFlags.serverDbTime > System.currentTimeMillis() - 3600000L);
        main.findViewById(R.id.btnDbUpdate).performClick();
        AppDriver.settle(200);
        assertNotNull(AppDriver.dialog());
        assertTrue(app.texts().contains(context.getString(R.string.msg_dbupdate_title)));
        press(DialogInterface.BUTTON_NEGATIVE);

        // In this test environment the version check must end in the update-fail toast.
        main.findViewById(R.id.btnAppVersionCheck).performClick();
        AppDriver.settle(200);
        assertEquals(context.getString(R.string.msg_app_update_fail), ShadowToast.getTextOfLatestToast());
    }
}
