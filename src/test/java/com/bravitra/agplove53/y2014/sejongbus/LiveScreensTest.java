/*
 * Drives the live screens against the server's data for route 293000101 and its stops. It covers
 * the route view with its buses and bookmark, a shortcut with an unknown route, a stop's route
 * list, one route at a stop with its alarm card, the timetable and the alight-distance list. Most
 * tests install the route database first, because screens resolve ids through RouteStationDb. They
 * then start a screen, settle or waitFor its background load, and read row counts and shown texts
 * through the driver. Two tests also pause and resume a screen mid-load to check that the load
 * runs again.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bus.BusApi;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import app.info.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest extends AppTest {
    static final String ROUTE_900 = "293000101";
    /**
     * Group 1 is the number in front of "분 후" in an arrival line, e.g. 7 from "7분 후".
     */
    static final Pattern MINUTES = Pattern.compile("(\\d+)분 후");

    private RouteInfo route900() throws Exception {
        installRouteDb();
        return RouteStationDb.getInstance(context).findRoute("007", ROUTE_900, "");
    }

    private static int count(RecyclerView list) {
        // The count includes any header and footer rows the adapter adds, as the timetable counts
        // show.
        return list.getAdapter().getItemCount();
    }

    @Test
    public void routeViewListsItsStopsWithTheBusesAndKeepsABookmark() throws Exception {
        RouteInfo route = route900();
        RouteRealMain screen = app.start(RouteRealMain.class, new Intent().putExtra("VO", (Parcelable) route));
        // The return value is ignored; a timeout shows up as the assertions below failing.
        AppDriver.waitFor(() -> app.texts().contains("아름동"), 10000);
        RecyclerView stops = screen.findViewById(R.id.rvBodyList);
        assertEquals(5, count(stops));
        int buses = 0;
        for (String text : app.texts()) {
            // Bus rows are counted by their leading text; the upper bound is the number of
            // vehicles the location call reports, since each shown bus must be one of them.
            buses += text.startsWith("세종70자") ? 1 : 0;
        }
        // the route takes 28 minutes and leaves every 20 at most, so a bus is always on it
        assertTrue(buses >= 1 && buses <= BusApi.getRealLocationsBis(3, 10, ROUTE_900).size());

        screen.findViewById(R.id.btnAddFavorite).performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(200);
        assertTrue(BookMarkDb.getInstance(context).isBookmarked("007", "routeId", ROUTE_900));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRemoveFavorite).getVisibility());
        screen.findViewById(R.id.btnRemoveFavorite).performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(200);
        assertFalse(BookMarkDb.getInstance(context).isBookmarked("007", "routeId", ROUTE_900));
    }

    @Test
    public void aRouteIdTheDbLacksShowsTheError() throws Exception {
        installRouteDb();
        app.start(RouteRealMain.class, new Intent().putExtra("SHORTCUT", "Y").putExtra("REGION", "007").putExtra("ROUTE_ID", "1"));
        // A route id the database lacks makes the screen finish during setup and toast
        // shortcut_error.
        assertTrue(app.current.isFinishing());
        assertEquals(context.getString(R.string.shortcut_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopScreenListsEveryRouteWithItsNextTwoBuses() throws Exception {
        installRouteDb();
        StationReal screen = app.start(StationReal.class, new Intent().putExtra("SHORTCUT", "Y")
                .putExtra("REGION", "007").putExtra("STATION_ID", "293000001").putExtra("STATION_ID_SUB", ""));
        AppDriver.waitFor(() -> app.texts().contains("201"), 10000);
        // The server's own answer is fetched for comparison: the screen must show one row per
        // route and the first route's number.
        ArrayList<RouteInfo> server = BusApi.getStopRoutes(context, "293000001", "");
        assertEquals(3, server.size());
        assertEquals(3, count(screen.findViewById(R.id.rvBodyList)));
        assertTrue(app.texts().contains(server.get(0).routeNumber));
    }

    @Test
    public void routeAtAStopFromTheStopScreenShowsTheNextBusOrNoArrival() throws Exception {
        installRouteDb();
        StationReal stop = app.start(StationReal.class, new Intent().putExtra("SHORTCUT", "Y")
                .putExtra("REGION", "007").putExtra("STATION_ID", "293000004"));
        RecyclerView rows = stop.findViewById(R.id.rvBodyList);
        // Rows are null until bound, so the wait ends once the first row exists.
        AppDriver.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null, 10000);
        // where the row shows two buses, the sooner one stands first
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        Matcher sooner = MINUTES.matcher(((TextView) row.findViewById(R.id.tvInfo1)).getText());
        Matcher later = MINUTES.matcher(((TextView) row.findViewById(R.id.tvInfo2)).getText());
        // The order is compared only when both lines carry a minute count.
        if (sooner.find() && later.find()) {
            assertTrue(later.group(), Integer.parseInt(sooner.group(1)) <= Integer.parseInt(later.group(1)));
        }
        row.performClick();
        assertTrue(app.follow());
        AppDriver.settle(1500);
        // a bus is always on its way to 도담동, 21 minutes from 900's first stop
        String first = app.current.<android.widget.TextView>findViewById(R.id.tvInfo12).getText().toString();
        assertTrue(first, first.contains(context.getString(R.string.msg_arrval)));
        assertTrue(app.texts().contains("[급행] 900 "));
        // the first load keeps the shown bus's key, which the card's alarm then tracks
        app.current.findViewById(R.id.cvFirst).performClick();
        // Pops the recorded intent without opening it, and reads the route carried in its VO
        // extra.
        RouteInfo alarmed = org.robolectric.Shadows.shadowOf(context).getNextStartedActivity().getParcelableExtra("VO");
        assertFalse(android.text.TextUtils.isEmpty(alarmed.route.arrivalKey1));

        // Route 293000202 at stop 293000010 is expected to have no bus coming, so the no-arrival
        // card must show.
        app.start(StationRealOnlyMain.class, new Intent().putExtra("SHORTCUT", "Y").putExtra("REGION", "007")
                .putExtra("STATION_ID", "293000010").putExtra("ROUTE_ID", "293000202"));
        AppDriver.settle(1500);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.cvNoArrive).getVisibility());
    }

    @Test
    public void timetableShowsTheRunsOfTheChosenDay() throws Exception {
        RouteInfo route = route900();
        RouteTimeTable screen = app.start(RouteTimeTable.class, new Intent().putExtra("VO", (Parcelable) route));
        AppDriver.settle(1000);
        RecyclerView runs = screen.findViewById(R.id.rvBodyList);
        assertEquals(144 + 2, count(runs)); // every 10 minutes from 00:00 to 23:50, header, footer
        ((android.widget.RadioButton) screen.findViewById(R.id.rbSaturday)).setChecked(true);
        AppDriver.settle(1000);
        assertEquals(96 + 2, count(runs)); // every 15 minutes on Saturdays
        // Keeps the current task, so the test can show that refresh replaces it with a new object.
        Object load = screen.loadTask;
        screen.findViewById(R.id.btnRefresh).performClick();
        assertTrue(load != screen.loadTask); // the title bar's refresh loads again

        // Leaving the screen while it loads: it loads again on return.
        ActivityController<RouteTimeTable> left = Robolectric.buildActivity(RouteTimeTable.class, new Intent().putExtra("VO", (Parcelable) route)).setup();
        left.pause().resume();
        // A load task exists again after resume.
        assertTrue(left.get().loadTask != null);
        AppDriver.settle(1000);
        // Once settled, the restarted load fills the same 146 rows as the first load.
        assertEquals(144 + 2, count(left.get().findViewById(R.id.rvBodyList)));
    }

    @Test
    public void alightDistanceListsTheStopsFromTheBoardingStop() throws Exception {
        RouteInfo route = route900();
        // The boarding stop is set on the route before the screen starts; the screen marks it with
        // "탑승".
        route.station = RouteStationDb.getInstance(context).getStation(1, "007", "293000002", "");
        RouteAlightDistance screen = app.start(RouteAlightDistance.class, new Intent().putExtra("VO", (Parcelable) route));
        AppDriver.settle(1500);
        assertEquals(5, count(screen.findViewById(R.id.rvBodyList)));
        assertTrue(app.texts().contains("탑승"));

        RouteInfo route51 = RouteStationDb.getInstance(context).findRoute("007", "293000303", "");
        // A second route with the same boarding stop.
        route51.station = route.station;
        screen = app.start(RouteAlightDistance.class, new Intent().putExtra("VO", (Parcelable) route51));
        AppDriver.settle(1500);
        assertEquals(4, count(screen.findViewById(R.id.rvBodyList))); // its first stop is not placed yet

        ActivityController<RouteAlightDistance> left = Robolectric.buildActivity(RouteAlightDistance.class, new Intent().putExtra("VO", (Parcelable) route)).setup();
        left.pause().resume(); // left while loading, e.g. for the map, then back
        assertTrue(left.get().dataLoadTask != null);
        AppDriver.settle(1500);
        assertEquals(5, count(left.get().findViewById(R.id.rvBodyList)));
    }
}
