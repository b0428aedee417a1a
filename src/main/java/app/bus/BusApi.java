/*
 * Fetches bus route, stop, live-position, arrival and timetable data from three remote sources, an
 * XML openapi feed and the bis and mbis JSON endpoints, and turns each response into an ArrayList
 * of RouteInfo records tagged with cityCode "007". Every network call goes through the inherited
 * request method inside a two-attempt loop with a 500 ms pause, and each row is parsed into local
 * variables before a RouteInfo is built. Most results are then completed through
 * RouteStationDb.getInstance. Stop lists can take live buses from the location fetchers, and
 * joinArrivals folds per-bus stop rows into one record per route with two bus slots. The fallback
 * methods try bis, then mbis, then for the all-routes case the openapi arrival feed, and throw
 * ApiException("2004") only when every tier fails.
 */
package app.bus;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.db.RouteStationDb;
import app.error.ApiException;
import app.info.RouteInfo;
import app.net.ParamBuilder;
import util.RouteUtils;
import app.util.GeoUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static, so the class keeps no state of its own between calls. It extends
 * HttpClient for the request method that each fetch calls unqualified. RouteInfo is the one record
 * type used throughout, for stops, routes, live buses and timetable rows alike, so the fields that
 * are filled depend on which method built the record.
 */
public class BusApi extends HttpClient {
    /**
     * Lists the stops of a route from the openapi XML feed. Stop details and coordinates come
     * from RouteStationDb, not from the feed. Stops the database has no coordinates for are
     * dropped, and the rest keep feed order. Any failure leaves through sneakyThrow.
     */
    public static ArrayList getRouteStops(Context context, int connectTimeout, int readTimeout, String routeId, String routeType) {
        // The whole body sits in one try so that any Throwable, checked or not, can leave through
        // sneakyThrow without the method declaring it.
        try {
            // ParamBuilder.append attaches routeId after the routeId=SJB stem, so callers pass the
            // bare id; the parser below strips SJB again from each node id it reads.
            String requestURL = ParamBuilder.append("http://openapi.tago.go.kr/openapi/service/BusRouteInfoInqireService/getRouteAcctoThrghSttnList?ServiceKey=YOUR_SERVICE_KEY&cityCode=12&nodeId=&nodeNm=&nodeOrd=&routeId=SJB", routeId);
            // numOfRows=1000 lets a single response carry up to 1000 stops. Only this one response
            // is parsed; there is no paging, so stops beyond the page limit would not appear.
            requestURL = ParamBuilder.append(requestURL, "&numOfRows=1000");

            ArrayList routeInfoArrayList = new ArrayList();

            // Left null only when both attempts throw, and then the second exception leaves the
            // method before the parser is used, so getEventType below never sees null.
            XmlPullParser xmlPullParser = null;
            // Two-attempt loop: if request or parser setup throws on attempt 1, the thread sleeps
            // 500 ms and the body runs again; a throw on attempt 2 is rethrown. Only the fetch and
            // setup are retried; errors in the event loop further down are not.
            int attempt = 1;
            int retry;
            do {
                try {
                    String xml = request(connectTimeout, readTimeout, requestURL, null, null, null, null);
                    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                    parserFactory.setNamespaceAware(true);
                    xmlPullParser = parserFactory.newPullParser();
                    xmlPullParser.setInput(new StringReader(xml));
                    // retry is assigned on both the success path and the retry path, and the
                    // rethrow path leaves the loop, so the while test always reads a definitely
                    // assigned value.
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        // SystemClock.sleep blocks the calling thread, so a failed first try costs
                        // at least 500 ms before the second request starts.
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        // The rethrown exception reaches the outer catch and leaves through
                        // sneakyThrow with its original type intact.
                        throw e;
                    }
                }
            } while (retry != 0);

            // A hand-written pull-parser state machine follows: tagName remembers the last tag
            // seen, isRoute gates text handling, and the three accumulators collect one stop at a
            // time.
            int eventType = xmlPullParser.getEventType();
            String tagName = "";
            // isRoute turns on at an item or header start tag and turns off only at an item end
            // tag; text events are handled only while it is on.
            boolean isRoute = false;
            // Per-item accumulators. They are copied into a RouteInfo at the item end tag and then
            // reset, so values never carry from one stop into the next; a stop whose item lacks a
            // tag gets "" for that field.
            String stationId_Temp = "";
            String stationName_Temp = "";
            String stationOrder_Temp = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // tagName is updated on both start and end tags; the switch under the TEXT
                    // branch routes each text event by whatever name it last held.
                    tagName = xmlPullParser.getName();
                    if (tagName.equals("item")) {
                        isRoute = true;
                    }
                    // header also opens the gate, because resultCode lives outside any item and
                    // the check in the switch must still see its text.
                    if (tagName.equals("header")) {
                        isRoute = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = xmlPullParser.getName();
                    // Only the end of an item produces a record; ends of inner tags such as nodeid
                    // just update tagName.
                    if (tagName.equals("item")) {
                        RouteInfo routeInfo = new RouteInfo();

                        routeInfo.cityCode = "007";
                        routeInfo.stopId = stationId_Temp;
                        routeInfo.stopName = stationName_Temp;
                        routeInfo.serviceId = "";
                        routeInfo.stopOrder = stationOrder_Temp;
                        routeInfo.turnStopId = "";
                        routeInfo.remark = "";

                        // Stops are appended in feed order; the list is not sorted anywhere in
                        // this method.
                        routeInfoArrayList.add(routeInfo);

                        // Reset here is what keeps a missing tag in one item from inheriting the
                        // previous item's value.
                        stationId_Temp = "";
                        stationName_Temp = "";
                        stationOrder_Temp = "";
                        isRoute = false;
                    }
                } else if (eventType == XmlPullParser.TEXT && isRoute) {
                    switch (tagName) {
                        case "nodeid":
                            // replace removes every "SJB" in the text, not only a leading one,
                            // leaving the id form that is later passed to
                            // RouteStationDb.getStation.
                            stationId_Temp = xmlPullParser.getText().replace("SJB", "");
                            break;
                        case "nodenm":
                            stationName_Temp = xmlPullParser.getText();
                            break;
                        case "nodeord":
                            stationOrder_Temp = xmlPullParser.getText();
                            break;
                        // Any resultCode other than "00" aborts the whole parse; stops gathered so
                        // far are discarded because the ApiException leaves through the outer
                        // catch.
                        case "resultCode":
                            String resultCode = xmlPullParser.getText();
                            if (!"00".equals(resultCode)) {
                                throw new ApiException("2004");
                            }
                            break;
                    }
                }
                // next() advances one event; malformed XML throws here and leaves through
                // sneakyThrow, with no retry.
                eventType = xmlPullParser.next();
            }

            // Walks from the end so that remove(loop) only shifts entries already visited.
            // Example: with three stops where the last lacks coordinates, index 2 is removed first
            // and indices 1 and 0 still name the same stops.
            int loop = routeInfoArrayList.size() - 1;
            while (loop >= 0) {
                RouteInfo info = (RouteInfo) routeInfoArrayList.get(loop);
                // routeType comes from the caller's argument, not from the feed, and is set on
                // every stop the loop visits, including ones later removed.
                info.cityCode = "007";
                info.routeType = routeType;
                String id = info.stopId;
                // TextUtils.isEmpty treats null and "" alike, so order falls back to "" when
                // stopNumber is unset; stopNumber itself is replaced from the database two lines
                // further on.
                String order = TextUtils.isEmpty(info.stopNumber) ? "" : info.stopNumber;
                // One database lookup per stop, keyed by id and order. Its fields are read
                // directly, so a null result would throw and leave through sneakyThrow.
                RouteInfo dbInfo = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                // serviceId is taken from the database's stationQr, replacing the "" set when the
                // item was parsed.
                info.serviceId = dbInfo.stationQr;
                info.stopNumber = dbInfo.stationIdSub;
                info.stopFlag = dbInfo.stationType;
                info.stopMemo = dbInfo.stationArea;
                info.stopExtra = dbInfo.stationTemp;
                double lat = dbInfo.latX;
                double lng = dbInfo.longY;
                // Doubles are compared exactly, so only a coordinate that is precisely 0.0 removes
                // the stop; any other value, however small, keeps it.
                if (lat != 0 && lng != 0) {
                    info.latitude = lat;
                    info.longitude = lng;
                } else {
                    routeInfoArrayList.remove(loop);
                }
                loop--;
            }
            return routeInfoArrayList;
        } catch (Throwable t) {
            // sneakyThrow never returns; writing throw before it only tells the compiler this path
            // cannot fall through to a missing return.
            throw sneakyThrow(t);
        }
    }

    /**
     * Lists the stops of a route from the bis route-detail JSON, keeping feed order. The route id
     * is sent as busRouteId. Coordinates and serviceId come from the feed; stop
     * number, flag, memo and extra come from RouteStationDb. Stops with an empty stop_id, or
     * coordinates that are "0" or unparseable, are left out. The one turn stop is marked through
     * turnStopId.
     */
    public static ArrayList getRouteDetailsBis(Context context, int connectTimeout, int readTimeout, String routeId, String routeType) {
        try {
            String paramKey = "busRouteId=";
            // data is passed to request as a separate argument alongside the fixed URL, whereas
            // the openapi methods build the route id into the query string itself.
            String data = ParamBuilder.append(paramKey, routeId);

            String url = "https://bis.sejong.go.kr/web/traffic/searchBusRouteDetail.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = null;
            // Starts as an empty array so the variable is definitely assigned. getJSONArray throws
            // for a missing key, so a response without busRouteDetailList is retried once and then
            // rethrown.
            JSONArray busRouteDetailList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    // The retried span covers the request, the JSON parse and the array lookup, so
                    // an unreadable body gets the same single retry as a network failure.
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRouteDetailList = json.getJSONArray("busRouteDetailList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            // firstStop stays true until the first direction change is found. Example: directions
            // up, up, down, down, up mark only the second stop; the later down-to-up change is
            // ignored.
            boolean firstStop = true;
            for (int loop = 0; loop < busRouteDetailList.length(); ++loop) {
                JSONObject spot = busRouteDetailList.getJSONObject(loop);
                // isNull is true for an absent key as well as for JSON null, so getString is never
                // called on a missing key and the field becomes "" instead.
                String lat = spot.isNull("lat") ? "" : spot.getString("lat");
                String lng = spot.isNull("lng") ? "" : spot.getString("lng");
                // A service_id holding only "ID 없음" becomes ""; the text is removed wherever it
                // appears within the value.
                String serviceId = spot.isNull("service_id") ? "" : spot.getString("service_id").replace("ID 없음", "");
                String stationId_Temp = spot.isNull("stop_id") ? "" : spot.getString("stop_id");
                String stationName_Temp = spot.isNull("stop_name") ? "" : spot.getString("stop_name");
                String stationOrder_Temp = spot.isNull("stop_ord") ? "" : spot.getString("stop_ord");
                // turn_flag is trimmed before comparison, so a padded " DW " still counts as down.
                String turnFlag = spot.isNull("turn_flag") ? "" : spot.getString("turn_flag").trim();

                // Any flag other than "DW", including "" and unknown values, leaves direction at
                // "up"; the "UP" branch assigns the same value as the default.
                String direction = "up";
                if ("UP".equals(turnFlag)) {
                    direction = "up";
                } else if ("DW".equals(turnFlag)) {
                    direction = "down";
                }

                // Rows with no stop_id are skipped before the turn check, so they neither join the
                // list nor count as a change of direction.
                if (!TextUtils.isEmpty(stationId_Temp)) {
                    // The previous stop is the last one added, which is the last stop that passed
                    // the coordinate filter, not necessarily the previous feed row. Example: rows
                    // A up, B up with lat "0", C down; B is never added, so A is marked.
                    if (!routeInfoArrayList.isEmpty() && !((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).direction.equals(direction) && firstStop) {
                        ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).turnStopId = ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).stopId;
                        firstStop = false;
                    }

                    RouteInfo routeInfo = new RouteInfo();
                    routeInfo.cityCode = "007";
                    routeInfo.stopId = stationId_Temp;
                    routeInfo.stopName = stationName_Temp;
                    routeInfo.serviceId = serviceId;
                    routeInfo.stopOrder = stationOrder_Temp;
                    // Each new stop starts with turnStopId "" so that only the marked stop has a
                    // turnStopId equal to its own non-empty stopId.
                    routeInfo.turnStopId = "";
                    routeInfo.direction = direction;

                    try {
                        // The "0" test is an exact string comparison, so "0.0" passes it, parses
                        // to 0.0, and that stop is kept.
                        if (!"0".equals(lat) && !"0".equals(lng)) {
                            routeInfo.latitude = Double.parseDouble(lat);
                            routeInfo.longitude = Double.parseDouble(lng);
                            // add runs only after both parses succeed, so a NumberFormatException
                            // from either coordinate leaves no partial record in the list.
                            routeInfoArrayList.add(routeInfo);
                        }
                    } catch (Exception e) {
                        // The failure is printed and the loop moves on to the next row; one bad
                        // coordinate never aborts the whole route.
                        e.printStackTrace();
                    }
                }
            }

            // Runs after the turn stop is marked, so the database cannot affect which stop is the
            // turn stop; unlike getRouteStops, no stop is removed in this pass.
            for (Iterator iter = routeInfoArrayList.iterator(); iter.hasNext(); ) {
                RouteInfo route = (RouteInfo) iter.next();
                route.cityCode = "007";
                route.routeType = routeType;
                String id = route.stopId;
                // order is read before stopNumber is replaced, so the lookup key is the value held
                // before this pass, or "" when there was none.
                String order = TextUtils.isEmpty(route.stopNumber) ? "" : route.stopNumber;
                RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                route.stopNumber = station.stationIdSub;
                route.stopFlag = station.stationType;
                route.stopMemo = station.stationArea;
                route.stopExtra = station.stationTemp;
            }
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Same parsing as getRouteDetailsBis against the mbis endpoint, with one difference: new stops
     * are not given turnStopId "", so unmarked stops keep whatever RouteInfo starts with.
     */
    public static ArrayList getRouteDetailsMobile(Context context, int connectTimeout, int readTimeout, String routeId, String routeType) {
        try {
            String paramKey = "busRouteId=";
            // The busRouteId form matches the bis call; only the host and path in url differ.
            String data = ParamBuilder.append(paramKey, routeId);

            String url = "https://mbis.sejong.go.kr/mobile/traffic/searchBusRouteDetail.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = null;
            JSONArray busRouteDetailList = new JSONArray();
            int attempt = 1;
            int retry;
            // Same two-attempt loop as the other fetches: one retry after 500 ms, then the
            // exception is rethrown to the outer catch.
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRouteDetailList = json.getJSONArray("busRouteDetailList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            // firstStop limits marking to the first direction change; later changes leave
            // turnStopId alone.
            boolean firstStop = true;
            for (int loop = 0; loop < busRouteDetailList.length(); ++loop) {
                JSONObject spot = busRouteDetailList.getJSONObject(loop);
                String lat = spot.isNull("lat") ? "" : spot.getString("lat");
                String lng = spot.isNull("lng") ? "" : spot.getString("lng");
                // A service_id that holds only "ID 없음" is reduced to "".
                String serviceId = spot.isNull("service_id") ? "" : spot.getString("service_id").replace("ID 없음", "");
                String stationId_Temp = spot.isNull("stop_id") ? "" : spot.getString("stop_id");
                String stationName_Temp = spot.isNull("stop_name") ? "" : spot.getString("stop_name");
                String stationOrder_Temp = spot.isNull("stop_ord") ? "" : spot.getString("stop_ord");
                String turnFlag = spot.isNull("turn_flag") ? "" : spot.getString("turn_flag").trim();

                String direction = "up";
                if ("UP".equals(turnFlag)) {
                    direction = "up";
                } else if ("DW".equals(turnFlag)) {
                    direction = "down";
                }

                // A row without stop_id is dropped before any other use, so it cannot trigger the
                // turn marking.
                if (!TextUtils.isEmpty(stationId_Temp)) {
                    // Compares with the last stop actually kept, so rows dropped for missing or
                    // unparseable coordinates are invisible to the turn test.
                    if (!routeInfoArrayList.isEmpty() && !((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).direction.equals(direction) && firstStop) {
                        ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).turnStopId = ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).stopId;
                        firstStop = false;
                    }

                    RouteInfo routeInfo = new RouteInfo();
                    routeInfo.cityCode = "007";
                    routeInfo.stopId = stationId_Temp;
                    routeInfo.stopName = stationName_Temp;
                    routeInfo.serviceId = serviceId;
                    routeInfo.stopOrder = stationOrder_Temp;
                    // turnStopId is not reset here, so it holds only what RouteInfo initialises it
                    // to, unless the marking above sets it on this stop later.
                    routeInfo.direction = direction;

                    try {
                        // Stops with a literal "0" in either coordinate are skipped; an empty or
                        // non-numeric value throws in parseDouble and is skipped through the
                        // catch.
                        if (!"0".equals(lat) && !"0".equals(lng)) {
                            routeInfo.latitude = Double.parseDouble(lat);
                            routeInfo.longitude = Double.parseDouble(lng);
                            routeInfoArrayList.add(routeInfo);
                        }
                    } catch (Exception e) {
                        // Printing and continuing keeps one malformed row from failing the whole
                        // list.
                        e.printStackTrace();
                    }
                }
            }

            // Enrichment pass: four stop fields are filled from RouteStationDb while the feed's
            // serviceId and coordinates stay as parsed.
            for (Iterator iter = routeInfoArrayList.iterator(); iter.hasNext(); ) {
                RouteInfo route = (RouteInfo) iter.next();
                route.cityCode = "007";
                route.routeType = routeType;
                String id = route.stopId;
                String order = TextUtils.isEmpty(route.stopNumber) ? "" : route.stopNumber;
                RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                route.stopNumber = station.stationIdSub;
                route.stopFlag = station.stationType;
                route.stopMemo = station.stationArea;
                route.stopExtra = station.stationTemp;
            }
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the same filtered and enriched stop list as getRouteDetailsBis, then adds segment
     * distances between consecutive stops and, relative to stopId, running distances toward that
     * stop from before it and away from it after it.
     */
    public static ArrayList getRouteDistancesBis(Context context, int connectTimeout, int readTimeout, String routeId, String routeType, String stopId) {
        try {
            String paramKey = "busRouteId=";
            String data = ParamBuilder.append(paramKey, routeId);

            String url = "https://bis.sejong.go.kr/web/traffic/searchBusRouteDetail.do";

            ArrayList routeDistanceList = new ArrayList();

            JSONObject json = null;
            JSONArray busRouteDetailList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRouteDetailList = json.getJSONArray("busRouteDetailList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            // The turn-stop marking here works as in getRouteDetailsBis and only touches
            // turnStopId; the distance passes below do not read it.
            boolean firstStop = true;
            for (int loop = 0; loop < busRouteDetailList.length(); ++loop) {
                JSONObject spot = busRouteDetailList.getJSONObject(loop);
                String lat = spot.isNull("lat") ? "" : spot.getString("lat");
                String lng = spot.isNull("lng") ? "" : spot.getString("lng");
                String serviceId = spot.isNull("service_id") ? "" : spot.getString("service_id").replace("ID 없음", "");
                String stationId_Temp = spot.isNull("stop_id") ? "" : spot.getString("stop_id");
                String stationName_Temp = spot.isNull("stop_name") ? "" : spot.getString("stop_name");
                String stationOrder_Temp = spot.isNull("stop_ord") ? "" : spot.getString("stop_ord");
                String turnFlag = spot.isNull("turn_flag") ? "" : spot.getString("turn_flag").trim();

                String direction = "up";
                if ("UP".equals(turnFlag)) {
                    direction = "up";
                } else if ("DW".equals(turnFlag)) {
                    direction = "down";
                }

                if (!TextUtils.isEmpty(stationId_Temp)) {
                    // The previous stop is the last one kept after coordinate filtering, which is
                    // also the neighbour used for segment distances later.
                    if (!routeDistanceList.isEmpty() && !((RouteInfo) routeDistanceList.get(routeDistanceList.size() - 1)).direction.equals(direction) && firstStop) {
                        ((RouteInfo) routeDistanceList.get(routeDistanceList.size() - 1)).turnStopId = ((RouteInfo) routeDistanceList.get(routeDistanceList.size() - 1)).stopId;
                        firstStop = false;
                    }

                    RouteInfo routeInfo = new RouteInfo();
                    routeInfo.cityCode = "007";
                    routeInfo.stopId = stationId_Temp;
                    routeInfo.stopName = stationName_Temp;
                    routeInfo.serviceId = serviceId;
                    routeInfo.stopOrder = stationOrder_Temp;
                    // turnStopId starts as "" so only the one marked stop has turnStopId equal to
                    // stopId.
                    routeInfo.turnStopId = "";
                    routeInfo.direction = direction;

                    try {
                        // Only stops that get both coordinates enter the list, which guarantees
                        // every entry has coordinates for the distance pass.
                        if (!"0".equals(lat) && !"0".equals(lng)) {
                            routeInfo.latitude = Double.parseDouble(lat);
                            routeInfo.longitude = Double.parseDouble(lng);
                            routeDistanceList.add(routeInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Enrichment runs before the distance passes, but those passes read only coordinates,
            // stopId and distanceMeters.
            for (Iterator iter = routeDistanceList.iterator(); iter.hasNext(); ) {
                RouteInfo route = (RouteInfo) iter.next();
                route.cityCode = "007";
                route.routeType = routeType;
                String id = route.stopId;
                String order = TextUtils.isEmpty(route.stopNumber) ? "" : route.stopNumber;
                RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                route.stopNumber = station.stationIdSub;
                route.stopFlag = station.stationType;
                route.stopMemo = station.stationArea;
                route.stopExtra = station.stationTemp;
            }

            // Segment pass: stop i gets, as a string, GeoUtil.distance from stop i-1 to stop i
            // with unit "meter". Index 0 never gets a value, and with one stop or none the loop
            // does not run.
            int loop = 1;
            while (loop < routeDistanceList.size()) {
                // A failing distance call leaves that stop's distanceMeters unset; the loop
                // continues with the next pair.
                try {
                    ((RouteInfo) routeDistanceList.get(loop)).distanceMeters = "" +
                            GeoUtil.distance(((RouteInfo) routeDistanceList.get(loop - 1)).latitude, ((RouteInfo) routeDistanceList.get(loop - 1)).longitude, ((RouteInfo) routeDistanceList.get(loop)).latitude, ((RouteInfo) routeDistanceList.get(loop)).longitude, "meter");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ++loop;
            }

            // Backward pass over stops before the target. It starts counting at the first stop,
            // scanning from the end, whose id equals stopId; a second match sets the flag again
            // without resetting the sum.
            boolean startCounting = false;
            double distanceSum = 0;
            loop = routeDistanceList.size() - 1;
            while (loop >= 0) {
                try {
                    RouteInfo routeInfo = (RouteInfo) routeDistanceList.get(loop);
                    String id = routeInfo.stopId;
                    // stopId.equals is called on the argument, so a null stopId throws on every
                    // stop; each throw is caught and printed, and no distance is added.
                    if (stopId.equals(id)) {
                        startCounting = true;
                    } else if (startCounting) {
                        // Adds the segment from this stop to the next one, stored on loop + 1.
                        // Example: A, B, C with target C, B.distanceMeters 100 and
                        // C.distanceMeters 200; B gets 200, then A gets 300.
                        distanceSum += Double.parseDouble(((RouteInfo) routeDistanceList.get(loop + 1)).distanceMeters);
                        // The cast truncates toward zero, so a running sum of 299.9 is stored as
                        // "299"; the sum itself stays a double, so no error accumulates across
                        // stops.
                        routeInfo.cumulativeDistance = "" + (int) distanceSum;
                        routeInfo.cumulativeInfo = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loop--;
            }
            // Reset so distances after the target start again from zero rather than continuing the
            // backward total.
            distanceSum = 0;
            startCounting = false;
            for (loop = 0; loop < routeDistanceList.size(); ++loop) {
                try {
                    RouteInfo routeInfo = (RouteInfo) routeDistanceList.get(loop);
                    String id = routeInfo.stopId;
                    // The target stop itself gets no cumulativeDistance from either pass, only the
                    // stops on each side of it.
                    if (stopId.equals(id)) {
                        startCounting = true;
                    } else if (startCounting) {
                        // Forward pass uses this stop's own segment, the one arriving from the
                        // previous stop. Example: target C, then D with 150 and E with 50; D gets
                        // 150 and E gets 200. A missing segment throws in parseDouble, is printed,
                        // and that stop gets nothing.
                        distanceSum += Double.parseDouble(((RouteInfo) routeDistanceList.get(loop)).distanceMeters);
                        routeInfo.cumulativeDistance = "" + (int) distanceSum;
                        routeInfo.cumulativeInfo = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list keeps feed order; stops that failed a step carry whatever fields were set
            // before the failure.
            return routeDistanceList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Distance version for the mbis endpoint, working like getRouteDistancesBis, except that new
     * stops are not given turnStopId "".
     */
    public static ArrayList getRouteDistancesMobile(Context context, int connectTimeout, int readTimeout, String routeId, String routeType, String stopId) {
        try {
            String paramKey = "busRouteId=";
            String data = ParamBuilder.append(paramKey, routeId);

            String url = "https://mbis.sejong.go.kr/mobile/traffic/searchBusRouteDetail.do";

            ArrayList routeDistanceList = new ArrayList();

            JSONObject json = null;
            JSONArray busRouteDetailList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRouteDetailList = json.getJSONArray("busRouteDetailList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            // firstStop restricts turn marking to the first change of direction among kept stops.
            boolean firstStop = true;
            for (int loop = 0; loop < busRouteDetailList.length(); ++loop) {
                JSONObject spot = busRouteDetailList.getJSONObject(loop);
                String lat = spot.isNull("lat") ? "" : spot.getString("lat");
                String lng = spot.isNull("lng") ? "" : spot.getString("lng");
                String serviceId = spot.isNull("service_id") ? "" : spot.getString("service_id").replace("ID 없음", "");
                String stationId_Temp = spot.isNull("stop_id") ? "" : spot.getString("stop_id");
                String stationName_Temp = spot.isNull("stop_name") ? "" : spot.getString("stop_name");
                String stationOrder_Temp = spot.isNull("stop_ord") ? "" : spot.getString("stop_ord");
                String turnFlag = spot.isNull("turn_flag") ? "" : spot.getString("turn_flag").trim();

                String direction = "up";
                if ("UP".equals(turnFlag)) {
                    direction = "up";
                } else if ("DW".equals(turnFlag)) {
                    direction = "down";
                }

                if (!TextUtils.isEmpty(stationId_Temp)) {
                    // Because dropped rows never join the list, a direction change on a dropped
                    // row is seen at the next kept row instead.
                    if (!routeDistanceList.isEmpty() && !((RouteInfo) routeDistanceList.get(routeDistanceList.size() - 1)).direction.equals(direction) && firstStop) {
                        ((RouteInfo) routeDistanceList.get(routeDistanceList.size() - 1)).turnStopId = ((RouteInfo) routeDistanceList.get(routeDistanceList.size() - 1)).stopId;
                        firstStop = false;
                    }

                    RouteInfo routeInfo = new RouteInfo();
                    routeInfo.cityCode = "007";
                    routeInfo.stopId = stationId_Temp;
                    routeInfo.stopName = stationName_Temp;
                    routeInfo.serviceId = serviceId;
                    routeInfo.stopOrder = stationOrder_Temp;
                    // turnStopId is left as RouteInfo initialises it; only the marking above
                    // assigns it here.
                    routeInfo.direction = direction;

                    try {
                        // An exact "0" skips the stop; a null coordinate was turned into "", which
                        // fails parseDouble and is skipped through the catch.
                        if (!"0".equals(lat) && !"0".equals(lng)) {
                            routeInfo.latitude = Double.parseDouble(lat);
                            routeInfo.longitude = Double.parseDouble(lng);
                            routeDistanceList.add(routeInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Database fields are filled for every kept stop before distances are computed.
            for (Iterator iter = routeDistanceList.iterator(); iter.hasNext(); ) {
                RouteInfo route = (RouteInfo) iter.next();
                route.cityCode = "007";
                route.routeType = routeType;
                String id = route.stopId;
                String order = TextUtils.isEmpty(route.stopNumber) ? "" : route.stopNumber;
                RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                route.stopNumber = station.stationIdSub;
                route.stopFlag = station.stationType;
                route.stopMemo = station.stationArea;
                route.stopExtra = station.stationTemp;
            }

            // distanceMeters on stop i is the distance from stop i-1, so the first stop has none
            // and later passes must read the right neighbour.
            int loop = 1;
            while (loop < routeDistanceList.size()) {
                try {
                    ((RouteInfo) routeDistanceList.get(loop)).distanceMeters = "" +
                            GeoUtil.distance(((RouteInfo) routeDistanceList.get(loop - 1)).latitude, ((RouteInfo) routeDistanceList.get(loop - 1)).longitude, ((RouteInfo) routeDistanceList.get(loop)).latitude, ((RouteInfo) routeDistanceList.get(loop)).longitude, "meter");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ++loop;
            }

            // Toward-target pass: each stop before the target gets the summed segments from it up
            // to the target, truncated to whole metres.
            double distanceSum = 0;
            boolean startCounting = false;
            loop = routeDistanceList.size() - 1;
            while (loop >= 0) {
                try {
                    RouteInfo routeInfo = (RouteInfo) routeDistanceList.get(loop);
                    String id = routeInfo.stopId;
                    if (stopId.equals(id)) {
                        startCounting = true;
                    } else if (startCounting) {
                        // The segment from this stop to the next is stored on loop + 1, which is
                        // why the index is one ahead here but not in the forward pass.
                        distanceSum += Double.parseDouble(((RouteInfo) routeDistanceList.get(loop + 1)).distanceMeters);
                        routeInfo.cumulativeDistance = "" + (int) distanceSum;
                        routeInfo.cumulativeInfo = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loop--;
            }
            // The forward pass starts from zero so stops after the target get distances measured
            // from it, not an extension of the backward sum.
            distanceSum = 0;
            startCounting = false;
            for (loop = 0; loop < routeDistanceList.size(); ++loop) {
                try {
                    RouteInfo routeInfo = (RouteInfo) routeDistanceList.get(loop);
                    String id = routeInfo.stopId;
                    if (stopId.equals(id)) {
                        startCounting = true;
                    } else if (startCounting) {
                        // Here the segment belongs to the current stop, since it measures the hop
                        // from the previous stop, which is already counted or is the target.
                        distanceSum += Double.parseDouble(((RouteInfo) routeDistanceList.get(loop)).distanceMeters);
                        routeInfo.cumulativeDistance = "" + (int) distanceSum;
                        routeInfo.cumulativeInfo = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return routeDistanceList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Openapi stop list parsed as in getRouteStops, joined with live buses from getBusLocations by
     * stop order, then completed from RouteStationDb. No coordinate filter is applied, so every
     * parsed item is returned.
     */
    public static ArrayList getRouteStopsWithStatus(Context context, int connectTimeout, int readTimeout, String routeId, String routeType) {
        try {
            // The bare route id is attached after the routeId=SJB stem; the same bare id is later
            // handed to getBusLocations.
            String requestURL = ParamBuilder.append("http://openapi.tago.go.kr/openapi/service/BusRouteInfoInqireService/getRouteAcctoThrghSttnList?ServiceKey=YOUR_SERVICE_KEY&cityCode=12&nodeId=&nodeNm=&nodeOrd=&routeId=SJB", routeId);
            requestURL = ParamBuilder.append(requestURL, "&numOfRows=1000");

            ArrayList routeInfoArrayList = new ArrayList();

            XmlPullParser xmlPullParser = null;
            int attempt = 1;
            int retry;
            do {
                try {
                    String xml = request(connectTimeout, readTimeout, requestURL, null, null, null, null);
                    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                    parserFactory.setNamespaceAware(true);
                    xmlPullParser = parserFactory.newPullParser();
                    xmlPullParser.setInput(new StringReader(xml));
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            // Same gated state machine as getRouteStops: tagName routes text, isRoute opens at
            // item or header, and accumulators are reset at each item end.
            int eventType = xmlPullParser.getEventType();
            String tagName = "";
            boolean isRoute = false;
            String stationId_Temp = "";
            String stationName_Temp = "";
            String stationOrder_Temp = "";

            // Parsing stops at END_DOCUMENT; a parse error leaves through sneakyThrow with no
            // retry.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xmlPullParser.getName();
                    if (tagName.equals("item")) {
                        isRoute = true;
                    }
                    if (tagName.equals("header")) {
                        isRoute = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = xmlPullParser.getName();
                    if (tagName.equals("item")) {
                        RouteInfo routeInfo = new RouteInfo();

                        routeInfo.cityCode = "007";
                        routeInfo.stopId = stationId_Temp;
                        routeInfo.stopName = stationName_Temp;
                        routeInfo.serviceId = "";
                        routeInfo.stopOrder = stationOrder_Temp;
                        routeInfo.turnStopId = "";
                        routeInfo.remark = "";

                        routeInfoArrayList.add(routeInfo);

                        stationId_Temp = "";
                        stationName_Temp = "";
                        stationOrder_Temp = "";
                        isRoute = false;
                    }
                } else if (eventType == XmlPullParser.TEXT && isRoute) {
                    switch (tagName) {
                        case "nodeid":
                            // SJB is removed from each node id so it matches the form used by the
                            // database lookup further down.
                            stationId_Temp = xmlPullParser.getText().replace("SJB", "");
                            break;
                        case "nodenm":
                            stationName_Temp = xmlPullParser.getText();
                            break;
                        case "nodeord":
                            stationOrder_Temp = xmlPullParser.getText();
                            break;
                        // A resultCode other than "00" throws ApiException("2004") and abandons
                        // the items parsed so far.
                        case "resultCode":
                            String resultCode = xmlPullParser.getText();
                            if (!"00".equals(resultCode)) {
                                throw new ApiException("2004");
                            }
                            break;
                    }
                }
                eventType = xmlPullParser.next();
            }

            // An empty parse becomes an ApiException, which leaves through sneakyThrow, so callers
            // see a failure rather than an empty route.
            if (routeInfoArrayList.size() == 0) {
                throw new ApiException("api 조회 건수가 0 건이라서 강제 오류 발생시킴");
            }

            // getBusLocations catches its own request and parse failures and returns what it has,
            // possibly nothing; with no buses every stop is simply left unmarked.
            ArrayList realtimeRouteInfoArrayList = getBusLocations(connectTimeout, readTimeout, routeId);

            Iterator iter1 = routeInfoArrayList.iterator();
            while (iter1.hasNext()) {
                RouteInfo routeInfo = (RouteInfo) iter1.next();
                // Every stop is compared with every bus. When several buses share a stop order,
                // the last matching bus in the list wins, because each match overwrites the
                // fields.
                Iterator iter2 = realtimeRouteInfoArrayList.iterator();
                while (iter2.hasNext()) {
                    RouteInfo realtimeRouteInfo = (RouteInfo) iter2.next();
                    // Matching uses stopOrder string equality, so both feeds must write the order
                    // in exactly the same text form.
                    if (routeInfo.stopOrder.equals(realtimeRouteInfo.stopOrder)) {
                        routeInfo.hasBus = "true";
                        routeInfo.plateNo = realtimeRouteInfo.plateNo;
                        routeInfo.vehicleId = realtimeRouteInfo.plateNo;
                        routeInfo.lowFloor = realtimeRouteInfo.lowFloor;
                        routeInfo.busRemark = realtimeRouteInfo.busRemark;
                        routeInfo.eventFlag = realtimeRouteInfo.eventFlag;
                        routeInfo.arrivalInfo = realtimeRouteInfo.arrivalInfo;
                        routeInfo.detailInfo = realtimeRouteInfo.detailInfo;
                        // matched = 1 marks stops that received at least one bus; unmatched stops
                        // keep the RouteInfo default.
                        routeInfo.matched = 1;
                    }
                }
            }

            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                route.cityCode = "007";
                route.routeType = routeType;
                String id = route.stopId;
                String order = TextUtils.isEmpty(route.stopNumber) ? "" : route.stopNumber;
                RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                // serviceId comes from the database here, as in getRouteStops; the bis and mbis
                // stop lists keep the feed's service_id instead.
                route.serviceId = station.stationQr;
                route.stopNumber = station.stationIdSub;
                route.stopFlag = station.stationType;
                route.stopMemo = station.stationArea;
                route.stopExtra = station.stationTemp;
            }
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the bis stop list without reading coordinates, so every row with a stop_id is kept.
     * It then marks stops that hold a live bus from getRealLocationsBis, using direction to
     * separate entries that share a stop id.
     */
    public static ArrayList getDirectedStopsBis(Context context, int connectTimeout, int readTimeout, String routeId, String routeType) {
        try {
            String paramKey = "busRouteId=";
            String data = ParamBuilder.append(paramKey, routeId);

            String url = "https://bis.sejong.go.kr/web/traffic/searchBusRouteDetail.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = null;
            JSONArray busRouteDetailList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRouteDetailList = json.getJSONArray("busRouteDetailList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            boolean firstStop = true;
            // No lat or lng is read in this method, so no stop is dropped for coordinates and
            // indices follow feed rows that have a stop_id.
            for (int loop = 0; loop < busRouteDetailList.length(); ++loop) {
                JSONObject spot = busRouteDetailList.getJSONObject(loop);
                String serviceId = spot.isNull("service_id") ? "" : spot.getString("service_id").replace("ID 없음", "");
                String stationId_Temp = spot.isNull("stop_id") ? "" : spot.getString("stop_id");
                String stationName_Temp = spot.isNull("stop_name") ? "" : spot.getString("stop_name");
                String stationOrder_Temp = spot.isNull("stop_ord") ? "" : spot.getString("stop_ord");
                String turnFlag = spot.isNull("turn_flag") ? "" : spot.getString("turn_flag").trim();

                String direction = "up";
                if ("UP".equals(turnFlag)) {
                    direction = "up";
                } else if ("DW".equals(turnFlag)) {
                    direction = "down";
                }

                if (!TextUtils.isEmpty(stationId_Temp)) {
                    // With nothing filtered out, the previous stop here really is the previous
                    // feed row that had a stop_id.
                    if (!routeInfoArrayList.isEmpty() && !((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).direction.equals(direction) && firstStop) {
                        ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).turnStopId = ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).stopId;
                        firstStop = false;
                    }

                    RouteInfo routeInfo = new RouteInfo();
                    routeInfo.cityCode = "007";
                    routeInfo.stopId = stationId_Temp;
                    routeInfo.stopName = stationName_Temp;
                    routeInfo.serviceId = serviceId;
                    routeInfo.stopOrder = stationOrder_Temp;
                    routeInfo.turnStopId = "";
                    routeInfo.direction = direction;

                    // Added without a coordinate check, unlike the detail methods, so the list can
                    // include stops with no position.
                    routeInfoArrayList.add(routeInfo);
                }
            }

            // getRealLocationsBis prints its own failures and returns an empty or partial list, so
            // a failed location fetch leaves stops unmarked rather than failing the call.
            ArrayList realtimeRouteInfoArrayList = getRealLocationsBis(connectTimeout, readTimeout, routeId);

            Iterator iter1 = routeInfoArrayList.iterator();
            while (iter1.hasNext()) {
                RouteInfo routeInfo = (RouteInfo) iter1.next();
                Iterator iter2 = realtimeRouteInfoArrayList.iterator();
                while (iter2.hasNext()) {
                    RouteInfo realtimeRouteInfo = (RouteInfo) iter2.next();

                    // The turn stop is matched on stop id alone, whatever direction the bus
                    // reports; other stops need the direction checks below.
                    if (routeInfo.stopId.equals(routeInfo.turnStopId)) {
                        if (routeInfo.stopId.equals(realtimeRouteInfo.stopId)) {
                            routeInfo.hasBus = "true";
                            routeInfo.plateNo = realtimeRouteInfo.plateNo;
                            routeInfo.vehicleId = realtimeRouteInfo.vehicleId;
                            routeInfo.lowFloor = realtimeRouteInfo.lowFloor;
                            routeInfo.busRemark = realtimeRouteInfo.busRemark;
                            routeInfo.eventFlag = realtimeRouteInfo.eventFlag;
                            routeInfo.matched = 1;
                        }
                    } else if ("up".equals(realtimeRouteInfo.direction) || "down".equals(realtimeRouteInfo.direction)) {
                        if (routeInfo.stopId.equals(realtimeRouteInfo.stopId) && routeInfo.direction.equals(realtimeRouteInfo.direction)) {
                            routeInfo.hasBus = "true";
                            routeInfo.plateNo = realtimeRouteInfo.plateNo;
                            routeInfo.vehicleId = realtimeRouteInfo.vehicleId;
                            routeInfo.lowFloor = realtimeRouteInfo.lowFloor;
                            routeInfo.busRemark = realtimeRouteInfo.busRemark;
                            routeInfo.eventFlag = realtimeRouteInfo.eventFlag;
                            routeInfo.matched = 1;
                        }
                    } else if (routeInfo.stopId.equals(realtimeRouteInfo.stopId)) {
                        routeInfo.hasBus = "true";
                        routeInfo.plateNo = realtimeRouteInfo.plateNo;
                        routeInfo.vehicleId = realtimeRouteInfo.vehicleId;
                        routeInfo.lowFloor = realtimeRouteInfo.lowFloor;
                        routeInfo.busRemark = realtimeRouteInfo.busRemark;
                        routeInfo.eventFlag = realtimeRouteInfo.eventFlag;
                        routeInfo.matched = 1;
                    }
                }
            }

            // Enrichment keeps the feed's serviceId; only number, flag, memo and extra come from
            // RouteStationDb.
            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                route.cityCode = "007";
                route.routeType = routeType;
                String id = route.stopId;
                String order = TextUtils.isEmpty(route.stopNumber) ? "" : route.stopNumber;
                RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                route.stopNumber = station.stationIdSub;
                route.stopFlag = station.stationType;
                route.stopMemo = station.stationArea;
                route.stopExtra = station.stationTemp;
            }
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * mbis version of getDirectedStopsBis, with live buses taken from getRealLocationsMobile and
     * the same three matching rules.
     */
    public static ArrayList getDirectedStopsMobile(Context context, int connectTimeout, int readTimeout, String routeId, String routeType) {
        try {
            String paramKey = "busRouteId=";
            String data = ParamBuilder.append(paramKey, routeId);

            String url = "https://mbis.sejong.go.kr/mobile/traffic/searchBusRouteDetail.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = null;
            JSONArray busRouteDetailList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRouteDetailList = json.getJSONArray("busRouteDetailList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            boolean firstStop = true;
            for (int loop = 0; loop < busRouteDetailList.length(); ++loop) {
                JSONObject spot = busRouteDetailList.getJSONObject(loop);
                // Coordinates are not read here either, so every row with a stop_id becomes a
                // stop.
                String serviceId = spot.isNull("service_id") ? "" : spot.getString("service_id").replace("ID 없음", "");
                String stationId_Temp = spot.isNull("stop_id") ? "" : spot.getString("stop_id");
                String stationName_Temp = spot.isNull("stop_name") ? "" : spot.getString("stop_name");
                String stationOrder_Temp = spot.isNull("stop_ord") ? "" : spot.getString("stop_ord");
                String turnFlag = spot.isNull("turn_flag") ? "" : spot.getString("turn_flag").trim();

                String direction = "up";
                if ("UP".equals(turnFlag)) {
                    direction = "up";
                } else if ("DW".equals(turnFlag)) {
                    direction = "down";
                }

                if (!TextUtils.isEmpty(stationId_Temp)) {
                    // The first change of direction between consecutive kept rows marks the
                    // earlier row as the turn stop, once only.
                    if (!routeInfoArrayList.isEmpty() && !((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).direction.equals(direction) && firstStop) {
                        ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).turnStopId = ((RouteInfo) routeInfoArrayList.get(routeInfoArrayList.size() - 1)).stopId;
                        firstStop = false;
                    }

                    RouteInfo routeInfo = new RouteInfo();
                    routeInfo.cityCode = "007";
                    routeInfo.stopId = stationId_Temp;
                    routeInfo.stopName = stationName_Temp;
                    routeInfo.serviceId = serviceId;
                    routeInfo.stopOrder = stationOrder_Temp;
                    routeInfo.turnStopId = "";
                    routeInfo.direction = direction;

                    // Added unconditionally, so the list order is the feed order of rows with a
                    // stop_id.
                    routeInfoArrayList.add(routeInfo);
                }
            }

            // A failed mbis location fetch yields an empty or partial list, not an exception, so
            // the stop list still returns.
            ArrayList realtimeRouteInfoArrayList = getRealLocationsMobile(connectTimeout, readTimeout, routeId);

            Iterator iter1 = routeInfoArrayList.iterator();
            while (iter1.hasNext()) {
                RouteInfo routeInfo = (RouteInfo) iter1.next();
                Iterator iter2 = realtimeRouteInfoArrayList.iterator();
                while (iter2.hasNext()) {
                    RouteInfo realtimeRouteInfo = (RouteInfo) iter2.next();

                    // stopId.equals(turnStopId) holds only for the one marked stop, because every
                    // stop starts with turnStopId "" and stop ids are not empty.
                    if (routeInfo.stopId.equals(routeInfo.turnStopId)) {
                        if (routeInfo.stopId.equals(realtimeRouteInfo.stopId)) {
                            routeInfo.hasBus = "true";
                            routeInfo.plateNo = realtimeRouteInfo.plateNo;
                            routeInfo.vehicleId = realtimeRouteInfo.vehicleId;
                            routeInfo.lowFloor = realtimeRouteInfo.lowFloor;
                            routeInfo.busRemark = realtimeRouteInfo.busRemark;
                            routeInfo.eventFlag = realtimeRouteInfo.eventFlag;
                            routeInfo.matched = 1;
                        }
                    } else if ("up".equals(realtimeRouteInfo.direction) || "down".equals(realtimeRouteInfo.direction)) {
                        if (routeInfo.stopId.equals(realtimeRouteInfo.stopId) && routeInfo.direction.equals(realtimeRouteInfo.direction)) {
                            routeInfo.hasBus = "true";
                            routeInfo.plateNo = realtimeRouteInfo.plateNo;
                            routeInfo.vehicleId = realtimeRouteInfo.vehicleId;
                            routeInfo.lowFloor = realtimeRouteInfo.lowFloor;
                            routeInfo.busRemark = realtimeRouteInfo.busRemark;
                            routeInfo.eventFlag = realtimeRouteInfo.eventFlag;
                            routeInfo.matched = 1;
                        }
                    } else if (routeInfo.stopId.equals(realtimeRouteInfo.stopId)) {
                        routeInfo.hasBus = "true";
                        routeInfo.plateNo = realtimeRouteInfo.plateNo;
                        routeInfo.vehicleId = realtimeRouteInfo.vehicleId;
                        routeInfo.lowFloor = realtimeRouteInfo.lowFloor;
                        routeInfo.busRemark = realtimeRouteInfo.busRemark;
                        routeInfo.eventFlag = realtimeRouteInfo.eventFlag;
                        routeInfo.matched = 1;
                    }
                }
            }

            // Database fields are filled after matching, so lookups do not influence which stops
            // are marked.
            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                route.cityCode = "007";
                route.routeType = routeType;
                String id = route.stopId;
                String order = TextUtils.isEmpty(route.stopNumber) ? "" : route.stopNumber;
                RouteInfo station = RouteStationDb.getInstance(context).getStation(1, "007", id, order);
                route.stopNumber = station.stationIdSub;
                route.stopFlag = station.stationType;
                route.stopMemo = station.stationArea;
                route.stopExtra = station.stationTemp;
            }
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Live bus positions for a route from the openapi location feed, one RouteInfo per item
     * holding stop id, plate, a low-floor marker and stop order. Failures inside the try are
     * printed, and the list built so far is returned instead of an exception.
     */
    public static ArrayList getBusLocations(int connectTimeout, int readTimeout, String routeId) {
        // The route id goes after the routeId=SJB stem; node ids in the response have SJB stripped
        // below.
        String requestURL = ParamBuilder.append("http://openapi.tago.go.kr/openapi/service/BusLcInfoInqireService/getRouteAcctoBusLcList?serviceKey=YOUR_SERVICE_KEY&cityCode=12&routeId=SJB", routeId);
        // numOfRows=50 caps a single response at 50 buses, and only that response is read.
        requestURL = ParamBuilder.append(requestURL, "&numOfRows=50");

        ArrayList routeInfoArrayList = new ArrayList();

        // URL building runs before the try, so only request, setup and parse failures are caught
        // and turned into a partial result.
        try {
            XmlPullParser xmlPullParser = null;
            int attempt = 1;
            int retry;
            do {
                try {
                    String xml = request(connectTimeout, readTimeout, requestURL, null, null, null, null);
                    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                    parserFactory.setNamespaceAware(true);
                    xmlPullParser = parserFactory.newPullParser();
                    xmlPullParser.setInput(new StringReader(xml));
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            // Same gated parse as the stop methods: the gate opens at item or header so resultCode
            // is seen, and closes at each item end.
            int eventType = xmlPullParser.getEventType();
            String tagName = "";
            boolean isRoute = false;
            String stationId_Temp = "";
            String plateNo_Temp = "";
            String lowFloor_Temp = "";
            String stationOrder_Temp = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xmlPullParser.getName();
                    if (tagName.equals("item")) {
                        isRoute = true;
                    }
                    // Opening the gate at header is what lets a failing resultCode reach the
                    // switch and stop the parse.
                    if (tagName.equals("header")) {
                        isRoute = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = xmlPullParser.getName();
                    if (tagName.equals("item")) {
                        RouteInfo routeInfo = new RouteInfo();

                        // No cityCode is set on these bus records; the fields copied into stop
                        // records are stopId, plateNo, lowFloor and stopOrder.
                        routeInfo.stopId = stationId_Temp;
                        routeInfo.plateNo = plateNo_Temp;
                        routeInfo.lowFloor = lowFloor_Temp;
                        routeInfo.busRemark = "";
                        routeInfo.eventFlag = "";
                        routeInfo.arrivalInfo = "";
                        routeInfo.detailInfo = "";
                        routeInfo.stopOrder = stationOrder_Temp;

                        routeInfoArrayList.add(routeInfo);

                        stationId_Temp = "";
                        plateNo_Temp = "";
                        lowFloor_Temp = "";
                        stationOrder_Temp = "";
                        isRoute = false;
                    }
                } else if (eventType == XmlPullParser.TEXT && isRoute) {
                    switch (tagName) {
                        // A resultCode other than "00" throws ApiException, which the outer catch
                        // turns into an early return of the buses gathered so far.
                        case "resultCode":
                            String resultCode = xmlPullParser.getText();
                            if (!"00".equals(resultCode)) {
                                throw new ApiException("2004");
                            }
                            break;
                        case "nodeid":
                            // SJB is removed so stopId compares equal to ids from the stop
                            // methods.
                            stationId_Temp = xmlPullParser.getText().replace("SJB", "");
                            break;
                        case "nodenm":
                        // Text for these tags is read and not stored.
                        case "routetp":
                            xmlPullParser.getText();
                            break;
                        case "vehicleno":
                            plateNo_Temp = xmlPullParser.getText();
                            break;
                        case "vehicletp":
                            // lowFloor becomes "1" when the vehicle type text contains "저상" and ""
                            // otherwise, so it is a flag rather than the original text.
                            lowFloor_Temp = xmlPullParser.getText().contains("저상") ? "1" : "";
                            break;
                        case "nodeord":
                            // stopOrder is the only key getRouteStopsWithStatus uses to place a
                            // bus on the route.
                            stationOrder_Temp = xmlPullParser.getText();
                            break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // The failure is printed and swallowed, so callers get an empty or partial list and
            // cannot tell a failed fetch from a route with no buses.
            e.printStackTrace();
        }

        return routeInfoArrayList;
    }

    /**
     * Live bus positions from the bis JSON endpoint with stop id, plate, vehicle id, the feed's
     * low_flag, an event flag and a direction. Failures are printed and an empty or partial list
     * is returned.
     */
    public static ArrayList getRealLocationsBis(int connectTimeout, int readTimeout, String routeId) {
        // The route id is passed as busRouteId data, in the same form as the bis stop-list calls.
        String data = ParamBuilder.append("busRouteId=", routeId);

        String url = "https://bis.sejong.go.kr/web/traffic/searchBusRealLocationDetail.do";

        ArrayList realtimeRouteInfoArrayList = new ArrayList();

        JSONObject json = null;
        JSONArray busRealLocList = new JSONArray();
        // Everything that can fail sits in this try, so the method itself never throws from the
        // fetch or the parse.
        try {
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRealLocList = json.getJSONArray("busRealLocList");
                    retry = 0;
                } catch (Exception e1) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e1;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busRealLocList.length(); ++loop) {
                JSONObject location = busRealLocList.getJSONObject(loop);
                String eventType = location.isNull("event_type") ? "" : location.getString("event_type");
                // low_flag is kept exactly as given, unlike the openapi fetch, which reduces
                // vehicle type to "1" or "".
                String lowFloor_Temp = location.isNull("low_flag") ? "" : location.getString("low_flag");
                String plateNo_Temp = location.isNull("plate_no") ? "" : location.getString("plate_no");
                String stationId_Temp = location.isNull("stop_id") ? "" : location.getString("stop_id");
                // turn_flag is not trimmed here, and anything but exactly "UP" or "DW" gives
                // direction "", which the getDirectedStops methods treat as direction-free.
                String turnFlag = location.isNull("turn_flag") ? "" : location.getString("turn_flag");
                String vehicleId_Temp = location.isNull("veh_id") ? "" : location.getString("veh_id");

                // Example: "UP" gives "up", "DW" gives "down", and "" or any other text gives "".
                String direction = "UP".equals(turnFlag) ? "up" : ("DW".equals(turnFlag) ? "down" : "");
                // eventFlag is "1" only for event_type "2"; every other value, including "", gives
                // "0".
                String eventFlag = "2".equals(eventType) ? "1" : "0";

                RouteInfo routeInfo = new RouteInfo();

                routeInfo.stopId = stationId_Temp;
                routeInfo.plateNo = plateNo_Temp;
                routeInfo.vehicleId = vehicleId_Temp;
                routeInfo.lowFloor = lowFloor_Temp;
                routeInfo.busRemark = "";
                routeInfo.eventFlag = eventFlag;
                routeInfo.direction = direction;

                realtimeRouteInfoArrayList.add(routeInfo);
            }
        } catch (Exception e1) {
            // A mid-list failure keeps the buses already added and prints the error.
            e1.printStackTrace();
        }
        return realtimeRouteInfoArrayList;
    }

    /**
     * mbis version of getRealLocationsBis with identical parsing; only the URL differs.
     */
    public static ArrayList getRealLocationsMobile(int connectTimeout, int readTimeout, String routeId) {
        String data = ParamBuilder.append("busRouteId=", routeId);

        String url = "https://mbis.sejong.go.kr/web/traffic/searchBusRealLocationDetail.do";

        ArrayList realtimeRouteInfoArrayList = new ArrayList();

        JSONObject json = null;
        JSONArray busRealLocList = new JSONArray();
        // The retry loop and the parse share this try, so a second failed attempt ends in the
        // catch below rather than reaching the caller.
        try {
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busRealLocList = json.getJSONArray("busRealLocList");
                    retry = 0;
                } catch (Exception e1) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e1;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busRealLocList.length(); ++loop) {
                JSONObject location = busRealLocList.getJSONObject(loop);
                String eventType = location.isNull("event_type") ? "" : location.getString("event_type");
                String lowFloor_Temp = location.isNull("low_flag") ? "" : location.getString("low_flag");
                String plateNo_Temp = location.isNull("plate_no") ? "" : location.getString("plate_no");
                String stationId_Temp = location.isNull("stop_id") ? "" : location.getString("stop_id");
                String turnFlag = location.isNull("turn_flag") ? "" : location.getString("turn_flag");
                String vehicleId_Temp = location.isNull("veh_id") ? "" : location.getString("veh_id");

                // Direction is "" unless turn_flag is exactly "UP" or "DW", which makes the
                // directed-stop matcher fall back to stop id alone.
                String direction = "UP".equals(turnFlag) ? "up" : ("DW".equals(turnFlag) ? "down" : "");
                // Only event_type "2" sets eventFlag to "1".
                String eventFlag = "2".equals(eventType) ? "1" : "0";

                RouteInfo routeInfo = new RouteInfo();

                routeInfo.stopId = stationId_Temp;
                routeInfo.plateNo = plateNo_Temp;
                routeInfo.vehicleId = vehicleId_Temp;
                routeInfo.lowFloor = lowFloor_Temp;
                routeInfo.busRemark = "";
                routeInfo.eventFlag = eventFlag;
                routeInfo.direction = direction;

                realtimeRouteInfoArrayList.add(routeInfo);
            }
        } catch (Exception e1) {
            // Printed and swallowed; the caller sees only the buses added before the failure.
            e1.printStackTrace();
        }
        return realtimeRouteInfoArrayList;
    }

    /**
     * Timetable rows for a route from the bis JSON endpoint. The route id is sent as busRouteId.
     * Rows keep feed order, and any failure leaves through sneakyThrow.
     */
    public static ArrayList getRouteTimetable(int connectTimeout, int readTimeout, String busRouteId, String day) {
        try {
            // The route id is passed as busRouteId data for the timetable endpoint.
            String data = ParamBuilder.append("busRouteId=", busRouteId);

            String url = "https://bis.sejong.go.kr/web/traffic/searchBusTimeList.do";

            ArrayList timetable = new ArrayList();

            JSONObject json;
            // Starts null, but the loop exits only after a successful getJSONArray or by throwing,
            // so the array is set when the for loop reads it.
            JSONArray busTimeList = null;
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busTimeList = json.getJSONArray("busTimeList");
                    retry = 0;
                } catch (Exception e1) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e1;
                    }
                }
            } while (retry != 0);

            // Both times are overwritten from each row before use, so these first values never
            // reach a record.
            String startTime = " - ";
            String endTime = " - ";

            LoopArray:
            for (int loop = 0; loop < busTimeList.length(); ++loop) {
                JSONObject jsonObject = busTimeList.getJSONObject(loop);
                if (jsonObject == null) {
                    continue LoopArray;
                }
                // get and the String cast throw for a missing key or a non-string value; either
                // failure leaves through sneakyThrow and the whole timetable call fails.
                endTime = ((String) jsonObject.get("arrival_time")).trim();
                startTime = ((String) jsonObject.get("departure_time")).trim();
                String hod = (String) jsonObject.get("holidy_operation_flag");
                String ord = (String) jsonObject.get("ord");
                String remark = (String) jsonObject.get("remark");
                String routeId = (String) jsonObject.get("route_id");
                String sat = (String) jsonObject.get("sat_operation_flag");
                String vacation = (String) jsonObject.get("vacation_operation_flag");
                String week = (String) jsonObject.get("week_operation_flag");

                // An empty time becomes " - ", the same text used for lengths that cannot be
                // split.
                if (!"".equals(startTime)) {
                    // Three characters are read as a one-digit hour and two-digit minutes.
                    // Example: "930" becomes "09:30". Characters are not checked as digits, so any
                    // three-character value is split the same way.
                    if (startTime.length() == 3) {
                        startTime = "0" + startTime.substring(0, 1) + ":" + startTime.substring(1, 3);
                    } else if (startTime.length() == 4) {
                        startTime = startTime.substring(0, 2) + ":" + startTime.substring(2, 4);
                    } else {
                        startTime = " - ";
                    }
                } else {
                    startTime = " - ";
                }

                // Arrival time follows the same rules as departure: "" or an unsplittable length
                // gives " - ".
                if (!"".equals(endTime)) {
                    if (endTime.length() == 3) {
                        endTime = "0" + endTime.substring(0, 1) + ":" + endTime.substring(1, 3);
                    } else if (endTime.length() == 4) {
                        endTime = endTime.substring(0, 2) + ":" + endTime.substring(2, 4);
                    } else {
                        endTime = " - ";
                    }
                } else {
                    endTime = " - ";
                }

                // Only the runs of the given day ("week", "sat", "holi" or "vacation") are kept.
                String dayFlag = "week".equals(day) ? week : "sat".equals(day) ? sat : "holi".equals(day) ? hod : vacation;
                // A null day skips filtering and keeps every row. A non-null day other than week,
                // sat or holi reads the vacation flag, so day "sun" keeps rows whose
                // vacation_operation_flag is "Y". The test is exact, so "y" does not count.
                if (day != null && !"Y".equals(dayFlag)) {
                    continue LoopArray;
                }
                RouteInfo routeInfo = new RouteInfo();
                routeInfo.departureTime = startTime; // 출발 시간
                routeInfo.arrivalTime = endTime; // 도착시간
                // Rows are appended in feed order and carry only the two formatted times.
                timetable.add(routeInfo);
            }

            return timetable;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Arrival predictions at a stop from the openapi arrival feed, one RouteInfo per approaching
     * bus, completed from RouteStationDb and sorted. Unlike getBusLocations, failures here leave
     * through sneakyThrow.
     */
    public static ArrayList getArrivalInfo(Context context, int connectTimeout, int readTimeout, String stopId) {
        String requestURL = ParamBuilder.append("http://openapi.tago.go.kr/openapi/service/ArvlInfoInqireService/getSttnAcctoArvlPrearngeInfoList?ServiceKey=YOUR_SERVICE_KEY&cityCode=12&nodeId=SJB", stopId);
        // numOfRows=50 limits one response to 50 arrivals, and only that response is parsed.
        requestURL = ParamBuilder.append(requestURL, "&numOfRows=50");

        ArrayList busInfo = new ArrayList();

        // Everything after URL building is in this try, and its catch rethrows, so callers such as
        // getStopRoutesWithFallback see the failure.
        try {
            XmlPullParser xmlPullParser = null;
            int attempt = 1;
            int retry;
            do {
                try {
                    String xml = request(connectTimeout, readTimeout, requestURL, null, null, null, null);
                    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                    parserFactory.setNamespaceAware(true);
                    xmlPullParser = parserFactory.newPullParser();
                    xmlPullParser.setInput(new StringReader(xml));
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        attempt++;
                        SystemClock.sleep(500);
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            int eventType = xmlPullParser.getEventType();
            String tagName = "";
            boolean isRoute = false;
            String vehicleTp_Temp = "";
            String routeId_Temp = "";
            String routeNo_Temp = "";
            String arrprevstationcnt_Temp = "";
            String arrtime_Temp = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xmlPullParser.getName();
                    // The gate opens at item and at header, so both bus fields and resultCode are
                    // read.
                    if (tagName.equals("item")) {
                        isRoute = true;
                    }
                    if (tagName.equals("header")) {
                        isRoute = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = xmlPullParser.getName();
                    if (tagName.equals("item")) {
                        RouteInfo routeInfo = new RouteInfo();

                        routeInfo.cityCode = "007";
                        routeInfo.routeId = routeId_Temp;
                        routeInfo.routeSubId = "";
                        routeInfo.routeName = routeNo_Temp;
                        routeInfo.routeNote = "";
                        routeInfo.routeExtra = "";
                        routeInfo.routeDirection = "";
                        routeInfo.routeType = "";
                        routeInfo.lowFloor = vehicleTp_Temp;
                        routeInfo.vehicleInfo = "";
                        routeInfo.busRemark = "";
                        routeInfo.vehicleInfoA = "";
                        routeInfo.eventFlag = "";
                        routeInfo.vehicleInfoC = "";

                        // RouteUtils.formatArrival converts the raw arrtime text. A result of "-1"
                        // gives status EMPTY with an empty arrivalInfo; any other result gives OK
                        // with that text.
                        String arrivalInfo = RouteUtils.formatArrival(arrtime_Temp);
                        if ("-1".equals(arrivalInfo)) {
                            routeInfo.arrivalStatus = "EMPTY";
                            routeInfo.arrivalInfo = "";
                        } else {
                            routeInfo.arrivalStatus = "OK";
                            routeInfo.arrivalInfo = arrivalInfo;
                        }
                        routeInfo.remainingTime = "";
                        routeInfo.lastStopName = "";
                        routeInfo.lastStopId = "";
                        // remainingStops keeps the arrprevstationcnt text as is, with no digit
                        // extraction, unlike the bis and mbis parsers.
                        routeInfo.remainingStops = arrprevstationcnt_Temp;
                        routeInfo.remainingTimeText = "";
                        routeInfo.detailInfo = "";
                        routeInfo.detailLink = "";
                        routeInfo.startStopId = "";
                        routeInfo.destination = "";
                        routeInfo.stopOrder = "";
                        routeInfo.vehicleId = "";
                        routeInfo.congestionCode = "";
                        routeInfo.plateNo = "";
                        routeInfo.congestionText = "";

                        busInfo.add(routeInfo);

                        vehicleTp_Temp = "";
                        routeId_Temp = "";
                        routeNo_Temp = "";
                        arrprevstationcnt_Temp = "";
                        arrtime_Temp = "";
                        isRoute = false;
                    }
                } else if (eventType == XmlPullParser.TEXT && isRoute) {
                    switch (tagName) {
                        case "routeid":
                            // SJB is removed from the route id so the findRoute lookup below
                            // receives the bare id.
                            routeId_Temp = xmlPullParser.getText().replace("SJB", "");
                            break;
                        case "vehicletp":
                            // lowFloor becomes "1" when the vehicle type text contains "저상",
                            // otherwise "".
                            vehicleTp_Temp = xmlPullParser.getText().contains("저상") ? "1" : "";
                            break;
                        case "arrtime":
                            arrtime_Temp = xmlPullParser.getText();
                            break;
                        case "arrprevstationcnt":
                            arrprevstationcnt_Temp = xmlPullParser.getText();
                            break;
                        case "routeno":
                            routeNo_Temp = xmlPullParser.getText();
                            break;
                        // These tags are read and their text dropped.
                        case "nodeid":
                        case "nodenm":
                        case "routetp":
                            xmlPullParser.getText();
                            break;
                        case "resultCode":
                            String resultCode = xmlPullParser.getText();
                            if (!"00".equals(resultCode)) {
                                throw new ApiException("2004");
                            }
                            break;
                        default:
                            break;
                    }
                }

                eventType = xmlPullParser.next();
            }

            // Enrichment pass: each arrival's route fields are completed from the database, keyed
            // by route id and the routeSubId "" set at parse time.
            Iterator iter = busInfo.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                String routeId_Temp2 = route.routeId;
                String routeSubId_Temp = route.routeSubId;
                // findRoute's result is read directly, so a null return would throw and leave
                // through sneakyThrow.
                RouteInfo routeInfo = RouteStationDb.getInstance(context).findRoute("007", routeId_Temp2, routeSubId_Temp);
                route.cityCode = "007";
                // Defaults apply when the database field is empty: routeDirection "1", routeSeq
                // "0", and "" for the names and the explanation.
                route.routeDirection = TextUtils.isEmpty(routeInfo.routeDirection) ? "1" : routeInfo.routeDirection;
                route.routeSeq = TextUtils.isEmpty(routeInfo.routeSeq) ? "0" : routeInfo.routeSeq;
                route.startStopName = TextUtils.isEmpty(routeInfo.startStopName) ? "" : routeInfo.startStopName;
                route.endStopName = TextUtils.isEmpty(routeInfo.endStopName) ? "" : routeInfo.endStopName;
                route.routeExplain = TextUtils.isEmpty(routeInfo.routeExplain) ? "" : routeInfo.routeExplain;
                // routeType was set to "" during parsing, so this branch is always taken here: the
                // database value, or "99" when it is empty.
                if (TextUtils.isEmpty(route.routeType)) {
                    route.routeType = TextUtils.isEmpty(routeInfo.routeType) ? "99" : routeInfo.routeType;
                }
            }

            // Sorting runs after enrichment, so fields filled from the database are in place when
            // the comparator reads the rows.
            Collections.sort(busInfo, new RouteUtils.StopOrderComparator());
        } catch (Exception e) {
            // Only Exception is caught here; an Error passes straight through, and everything else
            // leaves through sneakyThrow unchanged.
            throw sneakyThrow(e);
        }
        return busInfo;
    }

    /**
     * Every route serving a stop, from the bis JSON endpoint, one row per entry in
     * busStopRouteList. The provide_code and provide_type pair is turned into an arrival status of
     * OK, TURN, START or EMPTY, empty fields are filled from RouteStationDb, and the list is
     * sorted.
     */
    public static ArrayList<RouteInfo> getStopRoutesBis(Context context, int connectTimeout, int readTimeout, String stationId) {
        try {
            String paramKey = "busStopId=";
            String data = ParamBuilder.append(paramKey, stationId);

            String url = "https://bis.sejong.go.kr/web/traffic/searchBusStopRoute.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = new JSONObject();
            JSONArray busStopRouteList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busStopRouteList = json.getJSONArray("busStopRouteList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        // The pause comes before attempt++ here, unlike the route methods, but the
                        // count and the single retry are the same.
                        SystemClock.sleep(500);
                        attempt++;
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busStopRouteList.length(); ++loop) {
                JSONObject jsonObject = busStopRouteList.getJSONObject(loop);
                // destination and endStopName both read ed_stop_name, so they start with the same
                // text.
                String destination_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");
                String lastStopName_Temp = jsonObject.isNull("last_stop_name") ? "" : jsonObject.getString("last_stop_name");
                String plateNo_Temp = jsonObject.isNull("plate_no") ? "" : jsonObject.getString("plate_no");
                String provideCode_Temp = jsonObject.isNull("provide_code") ? "" : jsonObject.getString("provide_code");
                // All spaces are removed from provide_type at read time, so the text comparisons
                // below work on space-free strings.
                String provideType_Temp = jsonObject.isNull("provide_type") ? "" : jsonObject.getString("provide_type").replace(" ", "");
                String routeId_Temp = jsonObject.isNull("route_id") ? "" : jsonObject.getString("route_id");
                String routeName_Temp = jsonObject.isNull("route_name") ? "" : jsonObject.getString("route_name");
                // route_type is trimmed, so padding in the feed does not stop the database
                // fallback for an empty type.
                String routeType_Temp = jsonObject.isNull("route_type") ? "" : jsonObject.getString("route_type").trim();
                String rstop_Temp = jsonObject.isNull("rstop") ? "" : jsonObject.getString("rstop");
                String vehicleId_Temp = jsonObject.isNull("veh_id") ? "" : jsonObject.getString("veh_id");
                String routeDirection_Temp = jsonObject.isNull("route_direction") ? "" : jsonObject.getString("route_direction");
                String routeExplain_Temp = jsonObject.isNull("route_explain") ? "" : jsonObject.getString("route_explain");
                String startStopName_Temp = jsonObject.isNull("st_stop_name") ? "" : jsonObject.getString("st_stop_name");
                String endStopName_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");

                String arrivalStatus_Temp = "EMPTY";
                String turnText_Temp = "";
                String arrivalInfo_Temp = "";

                // provide_code "2" gives TURN with the provide_type text as turnText, unless that
                // text is exactly "정보없음", which gives EMPTY.
                if ("2".equals(provideCode_Temp)) {
                    // The comparison sees the text with spaces already removed, so any spacing of
                    // "정보없음" still matches.
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "TURN";
                        // The replacement turns "회차지대기중" into "회차지 대기", putting back a space
                        // removed at read time and dropping the final 중; other text passes through
                        // unchanged.
                        turnText_Temp = provideType_Temp.replace("회차지대기중", "회차지 대기");
                        arrivalInfo_Temp = "";
                    }
                } else if ("1".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "START";
                        turnText_Temp = provideType_Temp.replace("출발예정", "");
                        arrivalInfo_Temp = "";
                    }
                } else if ("3".equals(provideCode_Temp)) {
                    // Code "3" always gives OK, even when provide_type has no digits and
                    // arrivalInfo ends up "".
                    arrivalStatus_Temp = "OK";
                    // The pattern matches runs of digits, and the loop keeps only the last run.
                    // Example: text whose digit runs are 12 and 3 yields "3". Text with no digits
                    // yields "".
                    Pattern digitRuns = Pattern.compile("[0-9]+");
                    Matcher m = digitRuns.matcher(provideType_Temp);
                    arrivalInfo_Temp = "";
                    while (m.find()) {
                        arrivalInfo_Temp = m.group();
                    }
                    turnText_Temp = "";
                } else {
                    // Any other code, including "" from a null field, gives EMPTY with blank
                    // texts.
                    arrivalStatus_Temp = "EMPTY";
                    turnText_Temp = "";
                    arrivalInfo_Temp = "";
                }

                String remain_Temp = "";
                // remainingStops keeps only the last run of digits in rstop; an rstop with no
                // digits leaves it "". The pattern is compiled again for every row.
                Pattern digitRuns = Pattern.compile("[0-9]+");
                Matcher m = digitRuns.matcher(rstop_Temp);
                while (m.find()) {
                    remain_Temp = m.group();
                }

                RouteInfo routeInfo = new RouteInfo();

                routeInfo.cityCode = "007";
                routeInfo.routeId = routeId_Temp;
                // routeSubId is "" for every row, and that value is what findRoute receives below.
                routeInfo.routeSubId = "";
                routeInfo.routeName = routeName_Temp;
                routeInfo.routeNote = "";
                routeInfo.routeExtra = "";
                routeInfo.routeDirection = routeDirection_Temp;
                routeInfo.routeType = routeType_Temp;
                routeInfo.lowFloor = "";
                routeInfo.vehicleInfo = "";
                routeInfo.busRemark = "";
                routeInfo.vehicleInfoA = "";
                routeInfo.eventFlag = "";
                routeInfo.vehicleInfoC = "";
                routeInfo.arrivalStatus = arrivalStatus_Temp;
                routeInfo.arrivalAlert = "";
                routeInfo.turnText = turnText_Temp;
                routeInfo.turnSub = "";
                routeInfo.lastStopName = lastStopName_Temp;
                routeInfo.lastStopId = "";
                routeInfo.arrivalInfo = arrivalInfo_Temp;
                routeInfo.remainingStops = remain_Temp;
                routeInfo.remainingTime = "";
                routeInfo.remainingTimeText = "";
                routeInfo.detailInfo = "";
                routeInfo.detailLink = "";
                routeInfo.startStopId = "";
                routeInfo.destination = destination_Temp;
                routeInfo.stopOrder = "";
                routeInfo.vehicleId = vehicleId_Temp;
                routeInfo.congestionCode = "";
                routeInfo.plateNo = plateNo_Temp;
                routeInfo.congestionText = "";
                routeInfo.endStopName = endStopName_Temp;
                routeInfo.startStopName = startStopName_Temp;
                routeInfo.routeExplain = routeExplain_Temp;

                routeInfoArrayList.add(routeInfo);
            }

            // Enrichment pass that fills only fields left empty by the feed, so values from the
            // feed always take priority.
            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                String id = route.routeId;
                String subId = route.routeSubId;
                RouteInfo station = RouteStationDb.getInstance(context).findRoute("007", id, subId);
                route.cityCode = "007";
                // routeSeq is not set from the feed, so it comes from the database, or "0" when
                // the database has none.
                if (TextUtils.isEmpty(route.routeSeq)) {
                    route.routeSeq = TextUtils.isEmpty(station.routeSeq) ? "0" : station.routeSeq;
                }
                if (TextUtils.isEmpty(route.startStopName)) {
                    route.startStopName = TextUtils.isEmpty(station.startStation) ? "" : station.startStation;
                }
                if (TextUtils.isEmpty(route.endStopName)) {
                    route.endStopName = TextUtils.isEmpty(station.lastStation) ? "" : station.lastStation;
                }
                if (TextUtils.isEmpty(route.routeExplain)) {
                    // An empty route_explain is filled from the database's routeDirection field,
                    // not from a field of the same name.
                    route.routeExplain = TextUtils.isEmpty(station.routeDirection) ? "" : station.routeDirection;
                }
                // An empty route type falls back to the database value, then to "99".
                if (TextUtils.isEmpty(route.routeType)) {
                    route.routeType = TextUtils.isEmpty(station.routeType) ? "99" : station.routeType;
                }
            }

            // Sorting comes after enrichment so that fields filled there, such as routeSeq, are
            // present when the comparator runs.
            Collections.sort(routeInfoArrayList, new RouteUtils.StopOrderComparator());
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 특정 정류소를 지나는 모든 노선 API (모바일)
     */
    public static ArrayList<RouteInfo> getStopRoutesMobile(Context context, int connectTimeout, int readTimeout, String stationId) {
        // Same parsing as getStopRoutesBis against the mbis stop-route endpoint; the sort
        // comparator and the fallback rules are the same.
        try {
            String paramKey = "busStopId=";
            String data = ParamBuilder.append(paramKey, stationId);

            String url = "https://mbis.sejong.go.kr/mobile/traffic/searchBusStopRoute.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = new JSONObject();
            JSONArray busStopRouteList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busStopRouteList = json.getJSONArray("busStopRouteList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        SystemClock.sleep(500);
                        attempt++;
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busStopRouteList.length(); ++loop) {
                JSONObject jsonObject = busStopRouteList.getJSONObject(loop);
                String destination_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");
                String lastStopName_Temp = jsonObject.isNull("last_stop_name") ? "" : jsonObject.getString("last_stop_name");
                String plateNo_Temp = jsonObject.isNull("plate_no") ? "" : jsonObject.getString("plate_no");
                String provideCode_Temp = jsonObject.isNull("provide_code") ? "" : jsonObject.getString("provide_code");
                // Spaces are stripped here, which is why the status texts below are compared and
                // replaced in their space-free form.
                String provideType_Temp = jsonObject.isNull("provide_type") ? "" : jsonObject.getString("provide_type").replace(" ", "");
                String routeId_Temp = jsonObject.isNull("route_id") ? "" : jsonObject.getString("route_id");
                String routeName_Temp = jsonObject.isNull("route_name") ? "" : jsonObject.getString("route_name");
                String routeType_Temp = jsonObject.isNull("route_type") ? "" : jsonObject.getString("route_type").trim();
                String rstop_Temp = jsonObject.isNull("rstop") ? "" : jsonObject.getString("rstop");
                String vehicleId_Temp = jsonObject.isNull("veh_id") ? "" : jsonObject.getString("veh_id");
                String routeDirection_Temp = jsonObject.isNull("route_direction") ? "" : jsonObject.getString("route_direction");
                String routeExplain_Temp = jsonObject.isNull("route_explain") ? "" : jsonObject.getString("route_explain");
                String startStopName_Temp = jsonObject.isNull("st_stop_name") ? "" : jsonObject.getString("st_stop_name");
                String endStopName_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");

                String arrivalStatus_Temp = "EMPTY";
                String turnText_Temp = "";
                String arrivalInfo_Temp = "";

                // Status mapping: "2" gives TURN, "1" gives START, "3" gives OK with the last
                // digit run, and anything else or "정보없음" gives EMPTY.
                if ("2".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "TURN";
                        turnText_Temp = provideType_Temp.replace("회차지대기중", "회차지 대기");
                        arrivalInfo_Temp = "";
                    }
                } else if ("1".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "START";
                        turnText_Temp = provideType_Temp.replace("출발예정", "");
                        arrivalInfo_Temp = "";
                    }
                } else if ("3".equals(provideCode_Temp)) {
                    // OK carries the last digit run of provide_type as arrivalInfo; turnText stays
                    // "".
                    arrivalStatus_Temp = "OK";
                    Pattern digitRuns = Pattern.compile("[0-9]+");
                    Matcher m = digitRuns.matcher(provideType_Temp);
                    arrivalInfo_Temp = "";
                    while (m.find()) {
                        arrivalInfo_Temp = m.group();
                    }
                    turnText_Temp = "";
                } else {
                    arrivalStatus_Temp = "EMPTY";
                    turnText_Temp = "";
                    arrivalInfo_Temp = "";
                }

                String remain_Temp = "";
                // rstop yields its last run of digits, or "" when it has none.
                Pattern digitRuns = Pattern.compile("[0-9]+");
                Matcher m = digitRuns.matcher(rstop_Temp);
                while (m.find()) {
                    remain_Temp = m.group();
                }

                RouteInfo routeInfo = new RouteInfo();

                routeInfo.cityCode = "007";
                routeInfo.routeId = routeId_Temp;
                routeInfo.routeSubId = "";
                routeInfo.routeName = routeName_Temp;
                routeInfo.routeNote = "";
                routeInfo.routeExtra = "";
                routeInfo.routeDirection = routeDirection_Temp;
                routeInfo.routeType = routeType_Temp;
                routeInfo.lowFloor = "";
                routeInfo.vehicleInfo = "";
                routeInfo.busRemark = "";
                routeInfo.vehicleInfoA = "";
                routeInfo.eventFlag = "";
                routeInfo.vehicleInfoC = "";
                routeInfo.arrivalStatus = arrivalStatus_Temp;
                routeInfo.arrivalAlert = "";
                routeInfo.turnText = turnText_Temp;
                routeInfo.turnSub = "";
                routeInfo.lastStopName = lastStopName_Temp;
                routeInfo.lastStopId = "";
                routeInfo.arrivalInfo = arrivalInfo_Temp;
                routeInfo.remainingStops = remain_Temp;
                routeInfo.remainingTime = "";
                routeInfo.remainingTimeText = "";
                routeInfo.detailInfo = "";
                routeInfo.detailLink = "";
                routeInfo.startStopId = "";
                routeInfo.destination = destination_Temp;
                routeInfo.stopOrder = "";
                routeInfo.vehicleId = vehicleId_Temp;
                routeInfo.congestionCode = "";
                routeInfo.plateNo = plateNo_Temp;
                routeInfo.congestionText = "";
                routeInfo.endStopName = endStopName_Temp;
                routeInfo.startStopName = startStopName_Temp;
                routeInfo.routeExplain = routeExplain_Temp;

                routeInfoArrayList.add(routeInfo);
            }

            // Only empty fields are filled from findRoute; routeSeq always comes from there or
            // defaults to "0".
            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                String id = route.routeId;
                String subId = route.routeSubId;
                RouteInfo station = RouteStationDb.getInstance(context).findRoute("007", id, subId);
                route.cityCode = "007";
                if (TextUtils.isEmpty(route.routeSeq)) {
                    route.routeSeq = TextUtils.isEmpty(station.routeSeq) ? "0" : station.routeSeq;
                }
                if (TextUtils.isEmpty(route.startStopName)) {
                    route.startStopName = TextUtils.isEmpty(station.startStation) ? "" : station.startStation;
                }
                if (TextUtils.isEmpty(route.endStopName)) {
                    route.endStopName = TextUtils.isEmpty(station.lastStation) ? "" : station.lastStation;
                }
                if (TextUtils.isEmpty(route.routeExplain)) {
                    route.routeExplain = TextUtils.isEmpty(station.routeDirection) ? "" : station.routeDirection;
                }
                if (TextUtils.isEmpty(route.routeType)) {
                    route.routeType = TextUtils.isEmpty(station.routeType) ? "99" : station.routeType;
                }
            }

            // Every row from the feed is returned, EMPTY ones included, unlike the by-vehicle and
            // by-route variants.
            Collections.sort(routeInfoArrayList, new RouteUtils.StopOrderComparator());
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * bis stop-route parsing as in getStopRoutesBis, keeping only the row for route routeId whose
     * veh_id equals extra, and only when its status is not EMPTY. The result is sorted with
     * RouteOrderComparator.
     */
    public static ArrayList getStopRoutesByVehicle(Context context, int connectTimeout, int readTimeout, String stopId, String routeId, String extra) {
        try {
            String paramKey = "busStopId=";
            String data = ParamBuilder.append(paramKey, stopId);

            String url = "https://bis.sejong.go.kr/web/traffic/searchBusStopRoute.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = new JSONObject();
            JSONArray busStopRouteList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busStopRouteList = json.getJSONArray("busStopRouteList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        SystemClock.sleep(500);
                        attempt++;
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busStopRouteList.length(); ++loop) {
                JSONObject jsonObject = busStopRouteList.getJSONObject(loop);
                String destination_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");
                String lastStopName_Temp = jsonObject.isNull("last_stop_name") ? "" : jsonObject.getString("last_stop_name");
                String plateNo_Temp = jsonObject.isNull("plate_no") ? "" : jsonObject.getString("plate_no");
                String provideCode_Temp = jsonObject.isNull("provide_code") ? "" : jsonObject.getString("provide_code");
                String provideType_Temp = jsonObject.isNull("provide_type") ? "" : jsonObject.getString("provide_type").replace(" ", "");
                String routeId_Temp = jsonObject.isNull("route_id") ? "" : jsonObject.getString("route_id");
                String routeName_Temp = jsonObject.isNull("route_name") ? "" : jsonObject.getString("route_name");
                String routeType_Temp = jsonObject.isNull("route_type") ? "" : jsonObject.getString("route_type").trim();
                String rstop_Temp = jsonObject.isNull("rstop") ? "" : jsonObject.getString("rstop");
                String vehicleId_Temp = jsonObject.isNull("veh_id") ? "" : jsonObject.getString("veh_id");
                String routeDirection_Temp = jsonObject.isNull("route_direction") ? "" : jsonObject.getString("route_direction");
                String routeExplain_Temp = jsonObject.isNull("route_explain") ? "" : jsonObject.getString("route_explain");
                String startStopName_Temp = jsonObject.isNull("st_stop_name") ? "" : jsonObject.getString("st_stop_name");
                String endStopName_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");

                String arrivalStatus_Temp = "EMPTY";
                String turnText_Temp = "";
                String arrivalInfo_Temp = "";

                if ("2".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "TURN";
                        turnText_Temp = provideType_Temp.replace("회차지대기중", "회차지 대기");
                        arrivalInfo_Temp = "";
                    }
                } else if ("1".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "START";
                        turnText_Temp = provideType_Temp.replace("출발예정", "");
                        arrivalInfo_Temp = "";
                    }
                } else if ("3".equals(provideCode_Temp)) {
                    arrivalStatus_Temp = "OK";
                    Pattern digitRuns = Pattern.compile("[0-9]+");
                    Matcher m = digitRuns.matcher(provideType_Temp);
                    arrivalInfo_Temp = "";
                    while (m.find()) {
                        arrivalInfo_Temp = m.group();
                    }
                    turnText_Temp = "";
                } else {
                    arrivalStatus_Temp = "EMPTY";
                    turnText_Temp = "";
                    arrivalInfo_Temp = "";
                }

                String remain_Temp = "";
                Pattern digitRuns = Pattern.compile("[0-9]+");
                Matcher m = digitRuns.matcher(rstop_Temp);
                while (m.find()) {
                    remain_Temp = m.group();
                }

                // routeId and extra are the receivers of equals, so a null for either throws and
                // leaves through sneakyThrow.
                if (routeId.equals(routeId_Temp) && extra.equals(vehicleId_Temp)) {
                    // Only TURN, START and OK rows pass; a matching bus whose status is EMPTY is
                    // dropped, which can leave the list empty.
                    if (!TextUtils.isEmpty(arrivalStatus_Temp) && !"EMPTY".equals(arrivalStatus_Temp)) {
                        RouteInfo routeInfo = new RouteInfo();

                        routeInfo.cityCode = "007";
                        routeInfo.routeId = routeId_Temp;
                        routeInfo.routeSubId = "";
                        routeInfo.routeName = routeName_Temp;
                        routeInfo.routeNote = "";
                        routeInfo.routeExtra = "";
                        routeInfo.routeDirection = routeDirection_Temp;
                        routeInfo.routeType = routeType_Temp;
                        routeInfo.lowFloor = "";
                        routeInfo.vehicleInfo = "";
                        routeInfo.busRemark = "";
                        routeInfo.vehicleInfoA = "";
                        routeInfo.eventFlag = "";
                        routeInfo.vehicleInfoC = "";
                        routeInfo.arrivalStatus = arrivalStatus_Temp;
                        routeInfo.arrivalAlert = "";
                        routeInfo.turnText = turnText_Temp;
                        routeInfo.turnSub = "";
                        routeInfo.lastStopName = lastStopName_Temp;
                        routeInfo.lastStopId = "";
                        routeInfo.arrivalInfo = arrivalInfo_Temp;
                        routeInfo.remainingStops = remain_Temp;
                        routeInfo.remainingTime = "";
                        routeInfo.remainingTimeText = "";
                        routeInfo.detailInfo = "";
                        routeInfo.detailLink = "";
                        routeInfo.startStopId = "";
                        routeInfo.destination = destination_Temp;
                        routeInfo.stopOrder = "";
                        routeInfo.vehicleId = vehicleId_Temp;
                        routeInfo.congestionCode = "";
                        routeInfo.plateNo = plateNo_Temp;
                        routeInfo.congestionText = "";
                        routeInfo.endStopName = endStopName_Temp;
                        routeInfo.startStopName = startStopName_Temp;
                        routeInfo.routeExplain = routeExplain_Temp;

                        routeInfoArrayList.add(routeInfo);
                    }
                }
            }

            // Usually zero or one row remains here, unless the feed repeats the same route and
            // vehicle pair, so this pass costs at most a few lookups.
            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                String id = route.routeId;
                String subId = route.routeSubId;
                RouteInfo station = RouteStationDb.getInstance(context).findRoute("007", id, subId);
                route.cityCode = "007";
                if (TextUtils.isEmpty(route.routeSeq)) {
                    route.routeSeq = TextUtils.isEmpty(station.routeSeq) ? "0" : station.routeSeq;
                }
                if (TextUtils.isEmpty(route.startStopName)) {
                    route.startStopName = TextUtils.isEmpty(station.startStation) ? "" : station.startStation;
                }
                if (TextUtils.isEmpty(route.endStopName)) {
                    route.endStopName = TextUtils.isEmpty(station.lastStation) ? "" : station.lastStation;
                }
                if (TextUtils.isEmpty(route.routeExplain)) {
                    route.routeExplain = TextUtils.isEmpty(station.routeDirection) ? "" : station.routeDirection;
                }
                if (TextUtils.isEmpty(route.routeType)) {
                    route.routeType = TextUtils.isEmpty(station.routeType) ? "99" : station.routeType;
                }
            }

            // RouteOrderComparator is used here, where the all-routes methods use
            // StopOrderComparator.
            Collections.sort(routeInfoArrayList, new RouteUtils.RouteOrderComparator());
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * mbis version of getStopRoutesByVehicle with the same route, vehicle and status filter.
     */
    public static ArrayList getStopRoutesByVehicleMobile(Context context, int connectTimeout, int readTimeout, String stopId, String routeId, String extra) {
        try {
            String paramKey = "busStopId=";
            String data = ParamBuilder.append(paramKey, stopId);

            String url = "https://mbis.sejong.go.kr/mobile/traffic/searchBusStopRoute.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = new JSONObject();
            JSONArray busStopRouteList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busStopRouteList = json.getJSONArray("busStopRouteList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        SystemClock.sleep(500);
                        attempt++;
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busStopRouteList.length(); ++loop) {
                JSONObject jsonObject = busStopRouteList.getJSONObject(loop);
                String destination_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");
                String lastStopName_Temp = jsonObject.isNull("last_stop_name") ? "" : jsonObject.getString("last_stop_name");
                String plateNo_Temp = jsonObject.isNull("plate_no") ? "" : jsonObject.getString("plate_no");
                String provideCode_Temp = jsonObject.isNull("provide_code") ? "" : jsonObject.getString("provide_code");
                String provideType_Temp = jsonObject.isNull("provide_type") ? "" : jsonObject.getString("provide_type").replace(" ", "");
                String routeId_Temp = jsonObject.isNull("route_id") ? "" : jsonObject.getString("route_id");
                String routeName_Temp = jsonObject.isNull("route_name") ? "" : jsonObject.getString("route_name");
                String routeType_Temp = jsonObject.isNull("route_type") ? "" : jsonObject.getString("route_type").trim();
                String rstop_Temp = jsonObject.isNull("rstop") ? "" : jsonObject.getString("rstop");
                String vehicleId_Temp = jsonObject.isNull("veh_id") ? "" : jsonObject.getString("veh_id");
                String routeDirection_Temp = jsonObject.isNull("route_direction") ? "" : jsonObject.getString("route_direction");
                String routeExplain_Temp = jsonObject.isNull("route_explain") ? "" : jsonObject.getString("route_explain");
                String startStopName_Temp = jsonObject.isNull("st_stop_name") ? "" : jsonObject.getString("st_stop_name");
                String endStopName_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");

                String arrivalStatus_Temp = "EMPTY";
                String turnText_Temp = "";
                String arrivalInfo_Temp = "";

                if ("2".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "TURN";
                        turnText_Temp = provideType_Temp.replace("회차지대기중", "회차지 대기");
                        arrivalInfo_Temp = "";
                    }
                } else if ("1".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "START";
                        turnText_Temp = provideType_Temp.replace("출발예정", "");
                        arrivalInfo_Temp = "";
                    }
                } else if ("3".equals(provideCode_Temp)) {
                    arrivalStatus_Temp = "OK";
                    Pattern digitRuns = Pattern.compile("[0-9]+");
                    Matcher m = digitRuns.matcher(provideType_Temp);
                    arrivalInfo_Temp = "";
                    while (m.find()) {
                        arrivalInfo_Temp = m.group();
                    }
                    turnText_Temp = "";
                } else {
                    arrivalStatus_Temp = "EMPTY";
                    turnText_Temp = "";
                    arrivalInfo_Temp = "";
                }

                String remain_Temp = "";
                Pattern digitRuns = Pattern.compile("[0-9]+");
                Matcher m = digitRuns.matcher(rstop_Temp);
                while (m.find()) {
                    remain_Temp = m.group();
                }

                // A row is kept only when both the route id and the vehicle id match the arguments
                // exactly.
                if (routeId.equals(routeId_Temp) && extra.equals(vehicleId_Temp)) {
                    if (!TextUtils.isEmpty(arrivalStatus_Temp) && !"EMPTY".equals(arrivalStatus_Temp)) {
                        RouteInfo routeInfo = new RouteInfo();

                        routeInfo.cityCode = "007";
                        routeInfo.routeId = routeId_Temp;
                        routeInfo.routeSubId = "";
                        routeInfo.routeName = routeName_Temp;
                        routeInfo.routeNote = "";
                        routeInfo.routeExtra = "";
                        routeInfo.routeDirection = routeDirection_Temp;
                        // routeType_Temp was trimmed at read time, so this second trim leaves it
                        // unchanged.
                        routeInfo.routeType = routeType_Temp.trim();
                        routeInfo.lowFloor = "";
                        routeInfo.vehicleInfo = "";
                        routeInfo.busRemark = "";
                        routeInfo.vehicleInfoA = "";
                        routeInfo.eventFlag = "";
                        routeInfo.vehicleInfoC = "";
                        routeInfo.arrivalStatus = arrivalStatus_Temp;
                        routeInfo.arrivalAlert = "";
                        routeInfo.turnText = turnText_Temp;
                        routeInfo.turnSub = "";
                        routeInfo.lastStopName = lastStopName_Temp;
                        routeInfo.lastStopId = "";
                        routeInfo.arrivalInfo = arrivalInfo_Temp;
                        routeInfo.remainingStops = remain_Temp;
                        routeInfo.remainingTime = "";
                        routeInfo.remainingTimeText = "";
                        routeInfo.detailInfo = "";
                        routeInfo.detailLink = "";
                        routeInfo.startStopId = "";
                        routeInfo.destination = destination_Temp;
                        routeInfo.stopOrder = "";
                        routeInfo.vehicleId = vehicleId_Temp;
                        routeInfo.congestionCode = "";
                        routeInfo.plateNo = plateNo_Temp;
                        routeInfo.congestionText = "";
                        routeInfo.endStopName = endStopName_Temp;
                        routeInfo.startStopName = startStopName_Temp;
                        routeInfo.routeExplain = routeExplain_Temp;

                        routeInfoArrayList.add(routeInfo);
                    }
                }
            }

            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                String id = route.routeId;
                String subId = route.routeSubId;
                RouteInfo station = RouteStationDb.getInstance(context).findRoute("007", id, subId);
                route.cityCode = "007";
                if (TextUtils.isEmpty(route.routeSeq)) {
                    route.routeSeq = TextUtils.isEmpty(station.routeSeq) ? "0" : station.routeSeq;
                }
                if (TextUtils.isEmpty(route.startStopName)) {
                    route.startStopName = TextUtils.isEmpty(station.startStation) ? "" : station.startStation;
                }
                if (TextUtils.isEmpty(route.endStopName)) {
                    route.endStopName = TextUtils.isEmpty(station.lastStation) ? "" : station.lastStation;
                }
                if (TextUtils.isEmpty(route.routeExplain)) {
                    route.routeExplain = TextUtils.isEmpty(station.routeDirection) ? "" : station.routeDirection;
                }
                if (TextUtils.isEmpty(route.routeType)) {
                    route.routeType = TextUtils.isEmpty(station.routeType) ? "99" : station.routeType;
                }
            }

            // The filtered rows are sorted by route order, like the bis version.
            Collections.sort(routeInfoArrayList, new RouteUtils.RouteOrderComparator());
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * bis stop-route parsing that keeps every row of route routeId whose status is not EMPTY, one
     * per approaching bus, sorted by route order.
     */
    public static ArrayList getStopRoutesByRoute(Context context, int connectTimeout, int readTimeout, String stopId, String routeId) {
        try {
            String paramKey = "busStopId=";
            String data = ParamBuilder.append(paramKey, stopId);

            String url = "https://bis.sejong.go.kr/web/traffic/searchBusStopRoute.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = new JSONObject();
            JSONArray busStopRouteList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busStopRouteList = json.getJSONArray("busStopRouteList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        SystemClock.sleep(500);
                        attempt++;
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busStopRouteList.length(); ++loop) {
                JSONObject jsonObject = busStopRouteList.getJSONObject(loop);
                String destination_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");
                String lastStopName_Temp = jsonObject.isNull("last_stop_name") ? "" : jsonObject.getString("last_stop_name");
                String plateNo_Temp = jsonObject.isNull("plate_no") ? "" : jsonObject.getString("plate_no");
                String provideCode_Temp = jsonObject.isNull("provide_code") ? "" : jsonObject.getString("provide_code");
                String provideType_Temp = jsonObject.isNull("provide_type") ? "" : jsonObject.getString("provide_type").replace(" ", "");
                String routeId_Temp = jsonObject.isNull("route_id") ? "" : jsonObject.getString("route_id");
                String routeName_Temp = jsonObject.isNull("route_name") ? "" : jsonObject.getString("route_name");
                String routeType_Temp = jsonObject.isNull("route_type") ? "" : jsonObject.getString("route_type").trim();
                String rstop_Temp = jsonObject.isNull("rstop") ? "" : jsonObject.getString("rstop");
                String vehicleId_Temp = jsonObject.isNull("veh_id") ? "" : jsonObject.getString("veh_id");
                String routeDirection_Temp = jsonObject.isNull("route_direction") ? "" : jsonObject.getString("route_direction");
                String routeExplain_Temp = jsonObject.isNull("route_explain") ? "" : jsonObject.getString("route_explain");
                String startStopName_Temp = jsonObject.isNull("st_stop_name") ? "" : jsonObject.getString("st_stop_name");
                String endStopName_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");

                String arrivalStatus_Temp = "EMPTY";
                String turnText_Temp = "";
                String arrivalInfo_Temp = "";

                if ("2".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "TURN";
                        turnText_Temp = provideType_Temp.replace("회차지대기중", "회차지 대기");
                        arrivalInfo_Temp = "";
                    }
                } else if ("1".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "START";
                        turnText_Temp = provideType_Temp.replace("출발예정", "");
                        arrivalInfo_Temp = "";
                    }
                } else if ("3".equals(provideCode_Temp)) {
                    arrivalStatus_Temp = "OK";
                    Pattern digitRuns = Pattern.compile("[0-9]+");
                    Matcher m = digitRuns.matcher(provideType_Temp);
                    arrivalInfo_Temp = "";
                    while (m.find()) {
                        arrivalInfo_Temp = m.group();
                    }
                    turnText_Temp = "";
                } else {
                    arrivalStatus_Temp = "EMPTY";
                    turnText_Temp = "";
                    arrivalInfo_Temp = "";
                }

                String remain_Temp = "";
                Pattern digitRuns = Pattern.compile("[0-9]+");
                Matcher m = digitRuns.matcher(rstop_Temp);
                while (m.find()) {
                    remain_Temp = m.group();
                }

                // No vehicle filter here, so each bus of the route with a usable status becomes
                // its own row; joinArrivals later folds them into one record.
                if (routeId.equals(routeId_Temp) && !TextUtils.isEmpty(arrivalStatus_Temp) && !"EMPTY".equals(arrivalStatus_Temp)) {
                    RouteInfo routeInfo = new RouteInfo();

                    routeInfo.cityCode = "007";
                    routeInfo.routeId = routeId_Temp;
                    routeInfo.routeSubId = "";
                    routeInfo.routeName = routeName_Temp;
                    routeInfo.routeNote = "";
                    routeInfo.routeExtra = "";
                    routeInfo.routeDirection = routeDirection_Temp;
                    routeInfo.routeType = routeType_Temp;
                    routeInfo.lowFloor = "";
                    routeInfo.vehicleInfo = "";
                    routeInfo.busRemark = "";
                    routeInfo.vehicleInfoA = "";
                    routeInfo.eventFlag = "";
                    routeInfo.vehicleInfoC = "";
                    routeInfo.arrivalStatus = arrivalStatus_Temp;
                    routeInfo.arrivalAlert = "";
                    routeInfo.turnText = turnText_Temp;
                    routeInfo.turnSub = "";
                    routeInfo.lastStopName = lastStopName_Temp;
                    routeInfo.lastStopId = "";
                    routeInfo.arrivalInfo = arrivalInfo_Temp;
                    routeInfo.remainingStops = remain_Temp;
                    routeInfo.remainingTime = "";
                    routeInfo.remainingTimeText = "";
                    routeInfo.detailInfo = "";
                    routeInfo.detailLink = "";
                    routeInfo.startStopId = "";
                    routeInfo.destination = destination_Temp;
                    routeInfo.stopOrder = "";
                    routeInfo.vehicleId = vehicleId_Temp;
                    routeInfo.congestionCode = "";
                    routeInfo.plateNo = plateNo_Temp;
                    routeInfo.congestionText = "";
                    routeInfo.endStopName = endStopName_Temp;
                    routeInfo.startStopName = startStopName_Temp;
                    routeInfo.routeExplain = routeExplain_Temp;

                    routeInfoArrayList.add(routeInfo);
                }
            }

            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                String id = route.routeId;
                String subId = route.routeSubId;
                RouteInfo station = RouteStationDb.getInstance(context).findRoute("007", id, subId);
                route.cityCode = "007";
                if (TextUtils.isEmpty(route.routeSeq)) {
                    route.routeSeq = TextUtils.isEmpty(station.routeSeq) ? "0" : station.routeSeq;
                }
                if (TextUtils.isEmpty(route.startStopName)) {
                    route.startStopName = TextUtils.isEmpty(station.startStation) ? "" : station.startStation;
                }
                if (TextUtils.isEmpty(route.endStopName)) {
                    route.endStopName = TextUtils.isEmpty(station.lastStation) ? "" : station.lastStation;
                }
                if (TextUtils.isEmpty(route.routeExplain)) {
                    route.routeExplain = TextUtils.isEmpty(station.routeDirection) ? "" : station.routeDirection;
                }
                if (TextUtils.isEmpty(route.routeType)) {
                    route.routeType = TextUtils.isEmpty(station.routeType) ? "99" : station.routeType;
                }
            }

            // Rows of one route reach joinArrivals in the comparator's order, and that order
            // decides which bus fills slot 1.
            Collections.sort(routeInfoArrayList, new RouteUtils.RouteOrderComparator());
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * mbis version of getStopRoutesByRoute, keeping all non-EMPTY rows of the given route.
     */
    public static ArrayList getStopRoutesByRouteMobile(Context context, int connectTimeout, int readTimeout, String stopId, String routeId) {
        try {
            String paramKey = "busStopId=";
            String data = ParamBuilder.append(paramKey, stopId);

            String url = "https://mbis.sejong.go.kr/mobile/traffic/searchBusStopRoute.do";

            ArrayList routeInfoArrayList = new ArrayList();

            JSONObject json = new JSONObject();
            JSONArray busStopRouteList = new JSONArray();
            int attempt = 1;
            int retry;
            do {
                try {
                    String response = request(connectTimeout, readTimeout, url, data, null, null, null);
                    json = new JSONObject(response);
                    busStopRouteList = json.getJSONArray("busStopRouteList");
                    retry = 0;
                } catch (Exception e) {
                    if (attempt < 2) {
                        SystemClock.sleep(500);
                        attempt++;
                        retry = 1;
                    } else {
                        throw e;
                    }
                }
            } while (retry != 0);

            for (int loop = 0; loop < busStopRouteList.length(); ++loop) {
                JSONObject jsonObject = busStopRouteList.getJSONObject(loop);
                String destination_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");
                String lastStopName_Temp = jsonObject.isNull("last_stop_name") ? "" : jsonObject.getString("last_stop_name");
                String plateNo_Temp = jsonObject.isNull("plate_no") ? "" : jsonObject.getString("plate_no");
                String provideCode_Temp = jsonObject.isNull("provide_code") ? "" : jsonObject.getString("provide_code");
                String provideType_Temp = jsonObject.isNull("provide_type") ? "" : jsonObject.getString("provide_type").replace(" ", "");
                String routeId_Temp = jsonObject.isNull("route_id") ? "" : jsonObject.getString("route_id");
                String routeName_Temp = jsonObject.isNull("route_name") ? "" : jsonObject.getString("route_name");
                String routeType_Temp = jsonObject.isNull("route_type") ? "" : jsonObject.getString("route_type").trim();
                String rstop_Temp = jsonObject.isNull("rstop") ? "" : jsonObject.getString("rstop");
                String vehicleId_Temp = jsonObject.isNull("veh_id") ? "" : jsonObject.getString("veh_id");
                String routeDirection_Temp = jsonObject.isNull("route_direction") ? "" : jsonObject.getString("route_direction");
                String routeExplain_Temp = jsonObject.isNull("route_explain") ? "" : jsonObject.getString("route_explain");
                String startStopName_Temp = jsonObject.isNull("st_stop_name") ? "" : jsonObject.getString("st_stop_name");
                String endStopName_Temp = jsonObject.isNull("ed_stop_name") ? "" : jsonObject.getString("ed_stop_name");

                String arrivalStatus_Temp = "EMPTY";
                String turnText_Temp = "";
                String arrivalInfo_Temp = "";

                if ("2".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "TURN";
                        turnText_Temp = provideType_Temp.replace("회차지대기중", "회차지 대기");
                        arrivalInfo_Temp = "";
                    }
                } else if ("1".equals(provideCode_Temp)) {
                    if ("정보없음".equals(provideType_Temp)) {
                        arrivalStatus_Temp = "EMPTY";
                        turnText_Temp = "";
                        arrivalInfo_Temp = "";
                    } else {
                        arrivalStatus_Temp = "START";
                        turnText_Temp = provideType_Temp.replace("출발예정", "");
                        arrivalInfo_Temp = "";
                    }
                } else if ("3".equals(provideCode_Temp)) {
                    arrivalStatus_Temp = "OK";
                    Pattern digitRuns = Pattern.compile("[0-9]+");
                    Matcher m = digitRuns.matcher(provideType_Temp);
                    arrivalInfo_Temp = "";
                    while (m.find()) {
                        arrivalInfo_Temp = m.group();
                    }
                    turnText_Temp = "";
                } else {
                    arrivalStatus_Temp = "EMPTY";
                    turnText_Temp = "";
                    arrivalInfo_Temp = "";
                }

                String remain_Temp = "";
                Pattern digitRuns = Pattern.compile("[0-9]+");
                Matcher m = digitRuns.matcher(rstop_Temp);
                while (m.find()) {
                    remain_Temp = m.group();
                }

                // A route id mismatch or an EMPTY status skips the row before any RouteInfo is
                // built.
                if (routeId.equals(routeId_Temp) && !TextUtils.isEmpty(arrivalStatus_Temp) && !"EMPTY".equals(arrivalStatus_Temp)) {
                    RouteInfo routeInfo = new RouteInfo();

                    routeInfo.cityCode = "007";
                    routeInfo.routeId = routeId_Temp;
                    routeInfo.routeSubId = "";
                    routeInfo.routeName = routeName_Temp;
                    routeInfo.routeNote = "";
                    routeInfo.routeExtra = "";
                    routeInfo.routeDirection = routeDirection_Temp;
                    routeInfo.routeType = routeType_Temp.trim();
                    routeInfo.lowFloor = "";
                    routeInfo.vehicleInfo = "";
                    routeInfo.busRemark = "";
                    routeInfo.vehicleInfoA = "";
                    routeInfo.eventFlag = "";
                    routeInfo.vehicleInfoC = "";
                    routeInfo.arrivalStatus = arrivalStatus_Temp;
                    routeInfo.arrivalAlert = "";
                    routeInfo.turnText = turnText_Temp;
                    routeInfo.turnSub = "";
                    routeInfo.lastStopName = lastStopName_Temp;
                    routeInfo.lastStopId = "";
                    routeInfo.arrivalInfo = arrivalInfo_Temp;
                    routeInfo.remainingStops = remain_Temp;
                    routeInfo.remainingTime = "";
                    routeInfo.remainingTimeText = "";
                    routeInfo.detailInfo = "";
                    routeInfo.detailLink = "";
                    routeInfo.startStopId = "";
                    routeInfo.destination = destination_Temp;
                    routeInfo.stopOrder = "";
                    routeInfo.vehicleId = vehicleId_Temp;
                    routeInfo.congestionCode = "";
                    routeInfo.plateNo = plateNo_Temp;
                    routeInfo.congestionText = "";
                    routeInfo.endStopName = endStopName_Temp;
                    routeInfo.startStopName = startStopName_Temp;
                    routeInfo.routeExplain = routeExplain_Temp;

                    routeInfoArrayList.add(routeInfo);
                }
            }

            Iterator iter = routeInfoArrayList.iterator();
            while (iter.hasNext()) {
                RouteInfo route = (RouteInfo) iter.next();
                String id = route.routeId;
                String subId = route.routeSubId;
                RouteInfo station = RouteStationDb.getInstance(context).findRoute("007", id, subId);
                route.cityCode = "007";
                if (TextUtils.isEmpty(route.routeSeq)) {
                    route.routeSeq = TextUtils.isEmpty(station.routeSeq) ? "0" : station.routeSeq;
                }
                if (TextUtils.isEmpty(route.startStopName)) {
                    route.startStopName = TextUtils.isEmpty(station.startStation) ? "" : station.startStation;
                }
                if (TextUtils.isEmpty(route.endStopName)) {
                    route.endStopName = TextUtils.isEmpty(station.lastStation) ? "" : station.lastStation;
                }
                if (TextUtils.isEmpty(route.routeExplain)) {
                    route.routeExplain = TextUtils.isEmpty(station.routeDirection) ? "" : station.routeDirection;
                }
                if (TextUtils.isEmpty(route.routeType)) {
                    route.routeType = TextUtils.isEmpty(station.routeType) ? "99" : station.routeType;
                }
            }

            // Sorted with RouteOrderComparator, the same as the bis version, so both tiers hand
            // joinArrivals rows in the same kind of order.
            Collections.sort(routeInfoArrayList, new RouteUtils.RouteOrderComparator());
            return routeInfoArrayList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Three-tier lookup of all routes at a stop: bis, then mbis, then the openapi arrival feed.
     * Each tier's failure is printed before the next is tried.
     */
    public static ArrayList getStopRoutesWithFallback(Context context, String stopId, String reserved) throws ApiException {
        try {
            // The timeouts 3 and 5 are passed straight to request; the mbis and openapi tiers use
            // the same pair.
            return getStopRoutesBis(context, 3, 5, stopId);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                return getStopRoutesMobile(context, 3, 5, stopId);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    // The openapi arrival tier builds rows with routeId and routeName, the two
                    // fields joinArrivals groups on.
                    return getArrivalInfo(context, 3, 5, stopId);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        // Reached only when every tier threw; an empty list from any tier counts as success and is
        // returned at once without trying the next.
        throw new ApiException("2004");
    }

    /**
     * Two-tier lookup for one route and one vehicle: bis, then mbis. There is no openapi tier
     * here.
     */
    public static ArrayList getStopRoutesByVehicleWithFallback(Context context, String stopId, String routeId, String reserved, String vehicleId) throws ApiException {
        try {
            // The bis tier gets a read timeout of 10 while the mbis tier gets 5. vehicleId is
            // passed as the extra argument, which is matched against veh_id.
            return getStopRoutesByVehicle(context, 3, 10, stopId, routeId, vehicleId);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                // Runs only if the bis call threw; an empty bis result is returned as it is.
                return getStopRoutesByVehicleMobile(context, 3, 5, stopId, routeId, vehicleId);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Thrown only when both tiers failed with an exception.
        throw new ApiException("2004");
    }

    /**
     * Two-tier lookup of all buses of one route at a stop: bis with read timeout 10, then mbis
     * with 5.
     */
    public static ArrayList getStopRoutesByRouteWithFallback(Context context, String stopId, String routeId, String reserved) throws ApiException {
        try {
            // An empty list here means the route currently has no bus with a usable status; it is
            // returned, not treated as a failure.
            return getStopRoutesByRoute(context, 3, 10, stopId, routeId);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                return getStopRoutesByRouteMobile(context, 3, 5, stopId, routeId);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Both tiers threw, so the caller gets the same ApiException("2004") as the other
        // fallbacks.
        throw new ApiException("2004");
    }

    /**
     * Every route at a stop, one record per route with its next two buses in the slots 1 and 2
     * (joined from the per-bus rows of getStopRoutesWithFallback).
     */
    public static ArrayList<RouteInfo> getStopRoutes(Context context, String stopId, String reserved) throws ApiException {
        // Passing null as the tracked vehicle makes joinArrivals start every route at its first
        // row, as delivered by whichever tier answered.
        return joinArrivals(getStopRoutesWithFallback(context, stopId, reserved), null);
    }

    /** One route at a stop with its next two buses in the slots 1 and 2. */
    public static ArrayList<RouteInfo> loadArrivalsFirst(Context context, String stopId, String routeId, String reserved) throws ApiException {
        // With no tracked vehicle, slot 1 is the first row that the route-order sort left for the
        // route.
        return joinArrivals(getStopRoutesByRouteWithFallback(context, stopId, routeId, reserved), null);
    }

    /**
     * One route at a stop, the bus with the given vehicle id in slot 1 and the bus after it in
     * slot 2; once that bus has gone, the next two buses.
     */
    public static ArrayList<RouteInfo> loadArrivals(Context context, String stopId, String routeId, String reserved, String vehicleId) throws ApiException {
        // The tracked id is compared with vehicleId, which the stop-route parsers fill from
        // veh_id.
        return joinArrivals(getStopRoutesByRouteWithFallback(context, stopId, routeId, reserved), vehicleId);
    }

    /** Groups per-bus rows by route, in their order, into one record with two bus slots. */
    static ArrayList<RouteInfo> joinArrivals(ArrayList rows, String trackedVehicleId) {
        // LinkedHashMap keeps routes in the order their first row appears. Example: rows for 100,
        // 200 and 100 give two records, 100 first, holding two buses and one.
        LinkedHashMap<String, ArrayList<RouteInfo>> byRoute = new LinkedHashMap<>();
        for (Object o : rows) {
            RouteInfo row = (RouteInfo) o;
            // routeId is the key unless it is empty, in which case rows are grouped by routeName
            // instead.
            String key = TextUtils.isEmpty(row.routeId) ? row.routeName : row.routeId;
            ArrayList<RouteInfo> buses = byRoute.get(key);
            if (buses == null) {
                // The bucket is created once per new key and reused for every later row with that
                // key.
                byRoute.put(key, buses = new ArrayList<>());
            }
            buses.add(row);
        }
        ArrayList<RouteInfo> joined = new ArrayList<>();
        for (ArrayList<RouteInfo> buses : byRoute.values()) {
            int first = 0;
            // The search runs only when a tracked id is given; without one, or when the id is not
            // found, first stays 0. Example: buses A, B, C with tracked B give slots B and C;
            // tracked D gives A and B; tracked C gives C and no second bus.
            for (int i = 0; !TextUtils.isEmpty(trackedVehicleId) && i < buses.size(); i++) {
                if (trackedVehicleId.equals(buses.get(i).vehicleId)) {
                    first = i;
                    break;
                }
            }
            // Each bucket holds at least one row because it was created for a row, so index first
            // is always valid.
            RouteInfo bus1 = buses.get(first);
            // Slot 2 is the row after the chosen one, or null when the chosen bus is the last of
            // its route.
            RouteInfo bus2 = first + 1 < buses.size() ? buses.get(first + 1) : null;
            // The joined record starts as a clone of the slot-1 row, so all of that bus's other
            // fields carry over unchanged.
            RouteInfo vo = (RouteInfo) bus1.clone();
            // These four copies expose the slot-1 row's cityCode, routeName, routeType and
            // destination under the names the joined record uses.
            vo.apiVersion = bus1.cityCode;
            vo.routeNumber = bus1.routeName;
            vo.routeKind = bus1.routeType;
            vo.lastStation = bus1.destination;
            // A fresh RouteInfo stands in for a missing second bus so the slot-2 reads below need
            // no null checks; nonNull turns any null field into "".
            RouteInfo second = bus2 == null ? new RouteInfo() : bus2;
            vo.arrivalStatus1 = bus1.arrivalStatus;
            // Slot-2 status is set to "EMPTY" explicitly when there is no second bus, rather than
            // read from the blank record.
            vo.arrivalStatus2 = bus2 == null ? "EMPTY" : bus2.arrivalStatus;
            vo.arrivalTime1 = nonNull(bus1.arrivalInfo);
            vo.arrivalTime2 = nonNull(second.arrivalInfo);
            vo.remainStops1 = nonNull(bus1.remainingStops);
            vo.remainStops2 = nonNull(second.remainingStops);
            vo.message1 = nonNull(bus1.turnText);
            vo.message2 = nonNull(second.turnText);
            vo.arrivalKey1 = nonNull(bus1.vehicleId);
            vo.arrivalKey2 = nonNull(second.vehicleId);
            vo.vehicleNumber1 = nonNull(bus1.plateNo);
            vo.vehicleNumber2 = nonNull(second.plateNo);
            vo.busType1 = nonNull(bus1.lowFloor);
            vo.busType2 = nonNull(second.lowFloor);
            vo.congestion1 = nonNull(bus1.congestionCode);
            vo.congestion2 = nonNull(second.congestionCode);
            joined.add(vo);
        }
        // One record per route, in first-appearance order; an empty input gives an empty list.
        return joined;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original throwable is thrown as
        // is. Callers let T be inferred as RuntimeException, which is why checked exceptions pass
        // without a throws clause.
        throw (T) thrown;
    }
}
