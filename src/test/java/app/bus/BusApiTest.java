/*
 * Checks the bus API's parsing against the local server on port 443. The first test reads route
 * 293000101's stop list with its bus flags, then the arrivals at one stop. The second reads the
 * same route's timetable filtered by day type. Each test first blocks until the server accepts
 * connections, because every call goes over the network.
 */
package app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravitra.agplove53.y2014.sejongbus.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.info.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class BusApiTest {

    @Test
    public void openDataXmlGivesTheRouteStopsWithItsBusesAndTheArrivalsAtAStop() throws Exception {
        AppDriver.awaitServer();
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<RouteInfo> stops = BusApi.getRouteStopsWithStatus(context, 3, 10, "293000101", "1");
        assertEquals(5, stops.size());
        assertEquals("293000001", stops.get(0).stopId);
        int buses = 0;
        for (RouteInfo stop : stops) {
            // hasBus is a string flag, so it is compared with "true"; a null flag counts as no
            // bus.
            buses += "true".equals(stop.hasBus) ? 1 : 0;
        }
        assertTrue(buses >= 1); // 28 minutes end to end, a bus every 20 at most

        ArrayList<RouteInfo> arrivals = BusApi.getArrivalInfo(context, 3, 10, "293000005");
        assertTrue(arrivals.size() >= 1);
        assertEquals("900", arrivals.get(0).routeName);
        assertEquals("OK", arrivals.get(0).arrivalStatus);
    }

    @Test
    public void timetableKeepsOnlyTheRunsOfTheDay() throws Exception {
        AppDriver.awaitServer();
        // For the same route, "week" gives 144 runs and "holi" gives 72, so the call must filter
        // by its day key rather than return the whole table.
        assertEquals(144, BusApi.getRouteTimetable(3, 10, "293000101", "week").size());
        ArrayList<RouteInfo> holiday = BusApi.getRouteTimetable(3, 10, "293000101", "holi");
        assertEquals(72, holiday.size());
        assertEquals("00:00", holiday.get(0).departureTime);
        assertEquals("00:28", holiday.get(0).arrivalTime);
    }
}
