/*
 * Checks the saved lists kept in BookMarkDb: bookmarks added from the live stop and route screens,
 * schedules picked through ListStationRoute, and the two sort screens that reorder and save them.
 * Records come from the route DB that installRouteDb puts in place. stop builds a stop record with
 * its route attached, the form the live screens take as VO. Saving goes through a confirmation
 * dialog, so confirm presses its positive button and settles before the database is read. One test
 * holds a transaction open to check that the sort screens do not save a list they have not loaded.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.adapter.BookMarkAdapter;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import app.info.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class SavedListsTest extends AppTest {

    /**
     * Looks the stop up in region 007 and attaches the route found by id, so one record carries
     * both the stop and the route that a bookmark or schedule needs.
     */
    private RouteInfo stop(String id, String routeId) {
        RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, "");
        station.route = RouteStationDb.getInstance(context).findRoute("007", routeId, "");
        return station;
    }

    /**
     * Assumes the newest dialog is the save confirmation; the settle lets the save finish before
     * the DB is queried.
     */
    private static void confirm() {
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(800);
    }

    @Test
    public void bookmarksAddedFromTheLiveScreensListReorderAndSave() throws Exception {
        installRouteDb();
        BookMarkDb db = BookMarkDb.getInstance(context);
        // Stop 293000003 on route 293000101 is bookmarked from StationReal; the main screen later
        // lists it as 나성동.
        app.start(StationReal.class, new Intent().putExtra("VO", (Parcelable) stop("293000003", "293000101")));
        app.current.findViewById(R.id.btnAddFavorite).performClick();
        confirm();
        RouteInfo route = RouteStationDb.getInstance(context).findRoute("007", "293000202", "");
        app.start(RouteRealMain.class, new Intent().putExtra("VO", (Parcelable) route));
        app.current.findViewById(R.id.btnAddFavorite).performClick();
        confirm();
        // query("") returns both bookmarks in saved order, so the stop, saved first, is row 0 with
        // saveKey stationId.
        assertEquals(2, db.query("").size());
        assertEquals("stationId", db.query("").get(0).saveKey);

        MainActivity main = app.start(MainActivity.class, new Intent());
        // The main screen's first page lists both: the stop by its name and the route as 노선 201.
        assertTrue(app.texts().contains("나성동"));
        assertTrue(app.texts().contains("노선 201"));

        BookMarkSort sort = app.start(BookMarkSort.class, new Intent());
        AppDriver.settle(500);
        BookMarkAdapter adapter = (BookMarkAdapter) ((RecyclerView) sort.findViewById(R.id.rvBodyList)).getAdapter();
        assertEquals(4, adapter.getItemCount()); // the two, between a header and a footer row
        // Position 0 is the header, so rows 1 and 2 are the stop and the route, and moving 1 to 2
        // swaps them.
        adapter.onRowMoved(1, 2);
        sort.findViewById(R.id.btnSave).performClick();
        confirm();
        // The save keeps the moved order, routeId before stationId, and finishes the sort screen.
        ArrayList<RouteInfo> saved = db.query("");
        assertEquals("routeId", saved.get(0).saveKey);
        assertEquals("stationId", saved.get(1).saveKey);
        assertTrue(sort.isFinishing());

        // remove takes the region, the saveKey and the id and returns true when a row was deleted,
        // leaving one bookmark.
        assertTrue(db.remove("007", "routeId", "293000202"));
        assertEquals(1, db.query("").size());
    }

    @Test
    public void scheduleIsPickedAddedListedAndReordered() throws Exception {
        installRouteDb();
        // CALL_TYPE INSERT opens the dialog for a new schedule; btnSelect starts the picker for a
        // result.
        ScheduleDialog dialog = app.start(ScheduleDialog.class, new Intent().putExtra("CALL_TYPE", "INSERT"));
        dialog.findViewById(R.id.btnSelect).performClick();
        // pick keeps the request intent so the picker's result can be delivered back against it.
        Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        ListStationRoute picker = app.start(ListStationRoute.class, pick);
        // searchStations is called directly; 도담 narrows the stop list so that row 0 is the stop
        // later saved as 도담동.
        picker.searchStations("도담");
        AppDriver.settle(800);
        RecyclerView stations = picker.findViewById(R.id.rvBodyStationList);
        // A row is tapped only once its view holder exists; the waits' results are not asserted,
        // so a list that never fills fails at the click on a null holder.
        AppDriver.waitFor(() -> stations.findViewHolderForAdapterPosition(0) != null, 5000);
        stations.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a stop fills the route list; tapping its first route ends the picker with
        // RESULT_OK.
        AppDriver.waitFor(() -> ((RecyclerView) picker.findViewById(R.id.rvBodyRouteList)).getAdapter().getItemCount() > 0, 10000);
        RecyclerView routes = picker.findViewById(R.id.rvBodyRouteList);
        AppDriver.waitFor(() -> routes.findViewHolderForAdapterPosition(0) != null, 5000);
        routes.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult hands the picker's result to the dialog, which then has a stop and a route
        // to save.
        shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        dialog.findViewById(R.id.btnSave).performClick();

        BookMarkDb db = BookMarkDb.getInstance(context);
        // A second schedule, named 출근, is inserted straight into the DB with the key other.
        db.insert(BookMarkDb.SCHEDULE, "other", "출근", stop("293000001", "293000303"), false);
        ArrayList<RouteInfo> schedules = db.getBookmarkList();
        assertEquals(2, schedules.size());
        // getBookmarkList returns both schedules, with the one saved through the dialog, 도담동,
        // first.
        assertEquals("도담동", schedules.get(0).stationName);

        MainActivity main = app.start(MainActivity.class, new Intent());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppDriver.settle(300);
        // Page 3 is the schedule tab, where 출근 must be listed.
        assertTrue(app.texts().contains("출근"));

        ScheduleSort sort = app.start(ScheduleSort.class, new Intent());
        AppDriver.settle(500);
        ((BookMarkAdapter) ((RecyclerView) sort.findViewById(R.id.rvBodyList)).getAdapter()).onRowMoved(0, 1);
        sort.findViewById(R.id.btnSave).performClick();
        confirm();
        // Rows here start at position 0, so moving 0 to 1 swaps the two schedules and puts 출근
        // first after the save.
        assertEquals("출근", db.getBookmarkList().get(0).viewName);
    }

    @Test
    public void sortScreensSaveNothingBeforeTheirListHasLoadedAndLoadAgainAfterAPause() throws Exception {
        installRouteDb();
        BookMarkDb db = BookMarkDb.getInstance(context);
        // A single stop bookmark exists before either sort screen starts.
        db.insert("stationId", "293000003", "나성동", stop("293000003", "293000101"), false);
        db.database.beginTransaction(); // the screens' loads wait for it
        ScheduleSort schedules = Robolectric.buildActivity(ScheduleSort.class).setup().get();
        // ScheduleSort's save is pressed and confirmed while its list is still unloaded.
        schedules.findViewById(R.id.btnSave).performClick();
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<BookMarkSort> sort = Robolectric.buildActivity(BookMarkSort.class).setup();
        // Pausing and resuming BookMarkSort while the transaction is still held must make it load
        // again once the DB is free.
        sort.pause().resume();
        db.database.endTransaction();
        AppDriver.settle(1000);
        // The bookmark survives the save that ScheduleSort confirmed before loading, and
        // BookMarkSort shows three rows: the bookmark between its header and footer.
        assertEquals(1, db.query("").size());
        assertEquals(3, ((RecyclerView) sort.get().findViewById(R.id.rvBodyList)).getAdapter().getItemCount());
    }

    @Test
    public void savingAnEmptyScheduleListEmptiesTheWholeTable() throws Exception {
        installRouteDb();
        BookMarkDb db = BookMarkDb.getInstance(context);
        // The only row is a stop bookmark with saveKey stationId, not a schedule.
        db.insert("stationId", "293000003", "나성동", stop("293000003", "293000101"), false);
        ScheduleSort sort = app.start(ScheduleSort.class, new Intent());
        AppDriver.settle(500);
        sort.findViewById(R.id.btnSave).performClick();
        confirm();
        // Saving ScheduleSort's empty list deletes this bookmark too, so the save empties the
        // whole table and not only the schedules.
        assertEquals(0, db.query("").size());
    }
}
