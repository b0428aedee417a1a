/*
 * Robolectric tests that drive the app's home-screen widgets from setup to display. Each test
 * registers a widget id, runs the app's configuration screens as a user would, and then checks
 * what the widget view or its list factory shows. OneHost makes every AppWidgetManager share one
 * map of widget infos and routes all full updates to the application manager's shadow, so the
 * views that providers push land where tap and getViewFor read them. The calls run in a fixed
 * order: installRouteDb, then addWidget, then configure (or only the colour screen for the
 * bookmark widget), then tap or a factory built from the widget's service. Each saved
 * configuration is read back from PrefStore under "widget_pref_" plus the widget id.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetBookMark;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetBookMarkService;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationOne;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationSettingColor;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationStackView;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationStackViewService;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationThree;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationThreeService;
import com.bravitra.agplove53.y2014.sejongbus.widget.WidgetStationTwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

import app.db.BookMarkDb;
import app.db.RouteStationDb;
import app.info.RouteInfo;
import util.PrefStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.OneHost.class)
public class WidgetsTest extends AppTest {
    /** The widget host is one for the whole device: every context's manager knows the same widgets. */
    @Implements(AppWidgetManager.class)
    public static class OneHost extends ShadowAppWidgetManager {
        /**
         * The map is static, so it does not belong to any one manager instance. getAppWidgetInfo
         * answers only for ids that addWidget has put here and gives null for any other id.
         */
        static final Map<Integer, AppWidgetProviderInfo> WIDGETS = new HashMap<>();

        @Implementation
        @Override
        protected AppWidgetProviderInfo getAppWidgetInfo(int id) {
            return WIDGETS.get(id);
        }

        @Implementation
        @Override
        protected void updateAppWidget(int id, RemoteViews views) {
            // A provider may reach its manager through a context other than the application.
            // Forwarding the update to the application's shadow means getViewFor(id) in the test
            // sees the replaced views. When this shadow already is that one, the base class stores
            // the update itself, which also ends the forwarding.
            OneHost host = Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
            if (host == this) {
                super.updateAppWidget(id, views);
            } else {
                host.updateAppWidget(id, views);
            }
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int id, RemoteViews views) {
            OneHost host = Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
            // A partial update does not replace the host view. It reapplies its actions onto the
            // view that the application's shadow already holds, so the widget needs a view from
            // addWidget or from an earlier full update.
            views.reapply(RuntimeEnvironment.getApplication(), host.getViewFor(id));
        }
    }

    /** The home screen adds a widget of the provider and opens its configuration screen. */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int id = shadowOf(awm).createWidget(provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // Only the provider's ComponentName is filled in, so any code that reads other fields from
        // getAppWidgetInfo(id) sees their defaults.
        info.provider = new ComponentName(context, provider);
        OneHost.WIDGETS.put(id, info);
        return id;
    }

    /** Picks a stop by name in ListStationRoute and, for the one-route widgets, a route. */
    private void configure(int id, String stopName, boolean withRoute) {
        ListStationRoute picker = app.start(ListStationRoute.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        picker.searchStations(stopName);
        RecyclerView stations = picker.findViewById(R.id.rvBodyStationList);
        // Search rows arrive later, so the test waits up to 5000 ms for the first row to be bound
        // and then clicks the first match.
        AppDriver.waitFor(() -> stations.findViewHolderForAdapterPosition(0) != null, 5000);
        stations.findViewHolderForAdapterPosition(0).itemView.performClick();
        if (withRoute) {
            RecyclerView routes = picker.findViewById(R.id.rvBodyRouteList);
            AppDriver.waitFor(() -> routes.findViewHolderForAdapterPosition(0) != null, 10000);
            routes.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        // The picker must finish with RESULT_OK, and app.follow() must move to the activity it
        // started, the colour screen, where saving completes the setup.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(app.follow());
        WidgetStationSettingColor colors = (WidgetStationSettingColor) app.current;
        colors.findViewById(R.id.btnSave).performClick();
        assertTrue(colors.isFinishing());
    }

    private View shown(int id, RemoteViews views) {
        // The FrameLayout only serves as the parent for inflation. The returned row is not added
        // to it.
        return views.apply(context, new FrameLayout(context));
    }

    private String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    /** Taps a view of the widget on the home screen: the PendingIntent its provider set there fires. */
    private void tap(int id, int viewId) {
        // The click reaches whatever PendingIntent the provider's most recent update set on that
        // view. settle(1500) then gives the work this triggers time to run before the test reads
        // the widget again.
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(viewId).performClick();
        AppDriver.settle(1500);
    }

    @Test
    public void oneRouteWidgetsShowTheArrivalAfterReloadAndOpenTheStop() throws Exception {
        installRouteDb();
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        for (Class<? extends AppWidgetProvider> kind : java.util.Arrays.asList(WidgetStationOne.class, WidgetStationTwo.class)) {
            int id = addWidget(kind, kind == WidgetStationOne.class ? R.layout.activity_widget_station_one : R.layout.activity_widget_station_two);
            configure(id, "아름", true);
            // The first stop found for "아름" and its first route must be saved as 아름동 with route
            // 900. If the database's result order changes, these expected values change with it.
            RouteInfo config = (RouteInfo) PrefStore.load(context, "widget_pref_" + id);
            assertEquals("아름동", config.stationName);
            assertEquals("900", config.route.routeNumber);
            tap(id, R.id.RLMain);
            View widget = shadowOf(awm).getViewFor(id);
            String time = text(widget, R.id.tvRouteTime);
            // Either text is accepted: a time in minutes, or the msg_route_start_stand_by message,
            // depending on the live arrival data.
            assertTrue(time, time.contains(context.getString(R.string.msg_minute)) || time.contains(context.getString(R.string.msg_route_start_stand_by)));
            tap(id, R.id.tvStationName);
            // getNextStartedActivity takes the intent off the queue of started activities. This
            // way, the check at the end of the loop can only pass on a start caused by the second
            // tap.
            assertEquals(StationReal.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

            // Offline, a reload shows its error and the widget's taps still work, even laid out anew.
            shadowOf(awm).setAlwaysRecreateViewsDuringUpdate(true);
            // These JVM proxy properties stop the reload's HTTPS requests from reaching the
            // server. The finally block clears them and the recreate flag, so the next widget kind
            // and later tests run as before.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
            try {
                tap(id, R.id.RLMain);
                AppDriver.settle(3000);
            } finally {
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
                shadowOf(awm).setAlwaysRecreateViewsDuringUpdate(false);
            }
            assertTrue(text(shadowOf(awm).getViewFor(id), R.id.tvMessage).contains(context.getString(R.string.msg_data_try_again_later)));
            tap(id, R.id.tvStationName);
            assertEquals(StationReal.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void stopListWidgetsListEveryRouteAtTheStopAndRowsOpenTheRoute() throws Exception {
        installRouteDb();
        Class<?>[][] kinds = {{WidgetStationThree.class, WidgetStationThreeService.class}, {WidgetStationStackView.class, WidgetStationStackViewService.class}};
        for (Class<?>[] kind : kinds) {
            @SuppressWarnings("unchecked")
            int id = addWidget((Class<? extends AppWidgetProvider>) kind[0], kind[0] == WidgetStationThree.class
                    ? R.layout.activity_widget_station_three : R.layout.activity_widget_station_stackview);
            configure(id, "세종시청", false);
            Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // The service gets the same intent as the factory. The widget id in it is what the
            // factory uses to find the saved stop.
            RemoteViewsService service = (RemoteViewsService) Robolectric.buildService(kind[1].asSubclass(RemoteViewsService.class), intent).create().get();
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
            // onCreate and then onDataSetChanged is the order the platform uses before it asks a
            // RemoteViewsFactory for rows.
            factory.onCreate();
            factory.onDataSetChanged();
            // The stop is expected to have three routes. The assert after the wait reports the
            // actual count if the wait ends without reaching it.
            AppDriver.waitFor(() -> factory.getCount() == 3, 10000);
            assertEquals(3, factory.getCount());
            String number = text(shown(id, factory.getViewAt(0)), R.id.tvRouteNumber);
            // The row's route number is trimmed and must match at least one route in the route
            // database.
            assertTrue(number, RouteStationDb.getInstance(context).getRoutes(2, number.trim()).size() > 0);
        }
    }

    @Test
    public void bookmarkWidgetListsTheSavedBookmarks() throws Exception {
        installRouteDb();
        RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", "293000003", "");
        BookMarkDb.getInstance(context).insert("stationId", "293000003", "우리 동네", station, false);
        int id = addWidget(WidgetBookMark.class, R.layout.activity_widget_bookmark);
        // The bookmark widget has no stop picker, so its colour screen opens directly with the
        // widget id.
        WidgetStationSettingColor colors = app.start(WidgetStationSettingColor.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Tapping the title opens the colour dialog under the tag looked up below. settle(200)
        // lets the fragment show first, and the positive button accepts the colour the dialog
        // holds.
        colors.findViewById(R.id.tvTitle).performClick();
        AppDriver.settle(200);
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                colors.getSupportFragmentManager().findFragmentByTag("tvTitleColorOMaticDialog");
        androidx.appcompat.app.AlertDialog pickerDialog = (androidx.appcompat.app.AlertDialog) picker.getDialog();
        pickerDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        colors.findViewById(R.id.btnSave).performClick();
        assertTrue(((RouteInfo) PrefStore.load(context, "widget_pref_" + id)).titleColorHex.startsWith("#"));
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService service = Robolectric.buildService(WidgetBookMarkService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        AppDriver.waitFor(() -> factory.getCount() > 0, 5000);
        assertEquals(1, factory.getCount());
        assertEquals("우리 동네", text(shown(id, factory.getViewAt(0)), R.id.tvViewName));

        // Reloads send views of the same size each time: their actions do not pile up.
        RemoteViews views = ((app.widget.station.BookmarkWidgetViewsFactory) factory).remoteViews;
        // This is the byte size of the first load's views once parceled. If each reload appended
        // actions to the same RemoteViews, this number would grow with every round, and the
        // assertion after the three rounds would fail.
        int size = parcelSize(views);
        for (int i = 0; i < 3; i++) {
            factory.onDataSetChanged(); // the one its own load caused, skipped
            factory.onDataSetChanged();
            AppDriver.waitFor(() -> factory.getCount() > 0, 5000);
        }
        assertEquals(size, parcelSize(((app.widget.station.BookmarkWidgetViewsFactory) factory).remoteViews));
    }

    private static int parcelSize(RemoteViews views) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        views.writeToParcel(parcel, 0);
        // The size is read before recycle(), which returns the Parcel to the pool for reuse.
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }
}
