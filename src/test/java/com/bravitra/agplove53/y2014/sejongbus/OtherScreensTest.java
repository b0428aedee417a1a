/*
 * Covers the screens away from the main tabs: nearby stops for a placed location, route stops on
 * the map, the metro line, timetable and station screens, the permission screen and the location
 * terms page. Each test that reads the route DB calls installRouteDb first. It then picks its
 * records with findRoute, getRoutes or getStation and passes them to the screen as the Parcelable
 * extra VO. The native graphics mode makes Robolectric draw the views with real graphics.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.db.RouteStationDb;
import app.info.RouteInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherScreensTest extends AppTest {

    @Test
    public void nearbyStopsAreListedNearestFirstOrTheMessageWhenNone() throws Exception {
        installRouteDb();
        MyAround around = app.start(MyAround.class, new Intent());
        // placeDevice sets the location the screen sees; of the stops in the DB, two are near it,
        // and 나성동 must come first because the list is ordered nearest first.
        AppDriver.placeDevice(around, 36.4850, 127.2595);
        assertEquals(2, around.allStations.size());
        assertEquals("나성동", around.allStations.get(0).stationName);
        assertEquals("한솔동", around.allStations.get(1).stationName);

        // A second place, far from every stop in the DB, must empty the list and show the no-data
        // message instead of keeping the old rows.
        AppDriver.placeDevice(around, 37.5665, 126.9780);
        assertEquals(0, around.allStations.size());
        assertEquals(context.getString(R.string.msg_no_data), around.stationMessage.getText().toString());
    }

    @Test
    public void mapShowsTheRouteStopsAsMarkers() throws Exception {
        installRouteDb();
        // findRoute takes the region, the route id and an empty third argument; every one of route
        // 293000101's five stops becomes a marker.
        RouteInfo route = RouteStationDb.getInstance(context).findRoute("007", "293000101", "");
        app.start(GoogleMapView.class, new Intent().putExtra("CALL_TYPE", "ROUTE").putExtra("VO", (Parcelable) route));
        // The markers are counted only after a long settle, giving the map time to place them.
        AppDriver.settle(1500);
        assertTrue(app.texts().contains("5개 정류장"));
        // A second route checks that the count is of markers and not of stops.
        route = RouteStationDb.getInstance(context).findRoute("007", "293000303", "");
        app.start(GoogleMapView.class, new Intent().putExtra("CALL_TYPE", "ROUTE").putExtra("VO", (Parcelable) route));
        AppDriver.settle(1500);
        assertTrue(app.texts().contains("4개 정류장")); // the first stop, not placed yet, has no marker
    }

    @Test
    public void metroScreensShowTheLineItsStationsAndTheEmptyTimetable() throws Exception {
        installRouteDb();
        // getRoutes(3, "") supplies the metro line handed to MetroRouteReal.
        RouteInfo line = RouteStationDb.getInstance(context).getRoutes(3, "").get(0);
        MetroRouteReal screen = app.start(MetroRouteReal.class, new Intent().putExtra("VO", (Parcelable) line));
        // One row per station of the line: three in the test DB.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rvBodyList)).getAdapter().getItemCount());
        screen.findViewById(R.id.btnTimeTable).performClick();
        assertTrue(app.follow());
        AppDriver.settle(500);
        // The timetable screen must show the no-data message for this line.
        assertTrue(app.texts().contains(context.getString(R.string.msg_no_data)));

        // getStation is asked for region 000 here, while the bus records in the other tests use
        // 007.
        RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "000", "300000002", "");
        MetroStationReal stationScreen = app.start(MetroStationReal.class, new Intent().putExtra("VO", (Parcelable) station));
        stationScreen.findViewById(R.id.tvStationInfo).performClick();
        // Tapping the station info opens popupDialog, whose content must start with the name
        // followed by the QR code in brackets, as in "name [qr]".
        assertTrue(((android.widget.TextView) stationScreen.popupDialog.findViewById(R.id.tvContent)).getText().toString()
                .startsWith(station.stationName + " [" + station.stationQr + "]"));
        stationScreen.popupDialog.findViewById(R.id.btnClose).performClick();
        // btnClose must dismiss popupDialog, so isShowing turns false.
        assertTrue(!stationScreen.popupDialog.isShowing());
    }

    @Test
    public void permissionScreenAsksAndHidesTheGrantedPermission() {
        // This test reads no route DB, so none is installed.
        MainActivity main = app.start(MainActivity.class, new Intent());
        main.navigationView.getMenu().performIdentifierAction(R.id.menuPermission, 0);
        assertTrue(app.follow());
        PermissionNotice screen = (PermissionNotice) app.current;
        // Before any grant, both the title and btn7 are visible; the location permissions granted
        // below are what btn7 asks for.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.RLTitle).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn7).getVisibility());
        screen.findViewById(R.id.btn7).performClick();
        assertTrue(app.follow());
        TedPermissionActivity ask = (TedPermissionActivity) app.current;
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both location permissions are granted through Robolectric before the result is
        // delivered, so the app finds them held when it checks.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Request code 10 and a granted fine-location result are passed straight in, as the system
        // would after the user allows.
        ask.onRequestPermissionsResult(10, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(context.getString(R.string.msg_permission_allow), ShadowToast.getTextOfLatestToast());
        // onResume is called by hand; the check after it shows that resuming is when the screen
        // hides btn7 for a granted permission.
        screen.onResume();
        assertEquals(View.GONE, screen.findViewById(R.id.btn7).getVisibility());
    }

    @Test
    public void locationTermsOpenInTheBrowserScreen() throws Exception {
        // TYPE LocationAgree makes the browser screen load the terms page bundled in the app's
        // assets.
        WebBrowser screen = app.start(WebBrowser.class, new Intent().putExtra("TYPE", "LocationAgree"));
        // The shadow WebView records the last URL loaded, which is how the page is checked here.
        String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/location_terms.html", url);
        // Stripping the asset prefix leaves the asset's own path, which is opened through
        // AssetManager to check that the page is packaged and mentions 위치.
        try (java.io.InputStream page = context.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("위치"));
        }
    }
}
