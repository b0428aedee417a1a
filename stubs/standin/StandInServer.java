// The project's stand-in for the servers the app calls, which cannot be reached from here: the
// city's bus-information JSON endpoints (bis and mbis), the national open-data XML endpoints, the
// two route-DB mirrors, the push-token registration and the Remote Config fetch. It holds its own
// small data set (data/stops.tsv, data/routes.tsv) and computes every answer from the request and
// the clock: each route runs from its first to its last departure every interval minutes and takes
// a fixed number of minutes between stops, so where each bus is, and when it reaches a stop, follow.
//
// Usage: java -cp <sqlite-jdbc> StandInServer.java <key store (PKCS12)> <key store password> <data folder>
// It listens on 127.0.0.1 ports 80 (http) and 443 (https).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final class Stop {
        String id, number, name, area, region;
        double lat, lng;
    }

    static final class Route {
        String id, number, type, region, company;
        int interval, minutesPerStop, first, last; // minutes of the day
        List<Stop> stops = new ArrayList<>();

        /** Minutes between departures on a day type: "week", "sat" or "holi". */
        int interval(String day) {
            return "sat".equals(day) ? interval * 3 / 2 : "holi".equals(day) ? interval * 2 : interval;
        }

        List<Integer> departures(String day) {
            List<Integer> runs = new ArrayList<>();
            for (int t = first; t <= last; t += interval(day)) {
                runs.add(t);
            }
            return runs;
        }

        int indexOf(String stopId) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).id.equals(stopId)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A bus now on its route: which run, and the index of the stop it is at or has just left. */
    static final class Bus {
        Route route;
        int run;
        int departure;
        double at; // stops travelled, fractional
        String vehicleId() {
            return route.id + String.format("%03d", run);
        }
        String plate() {
            return "세종70자" + (1000 + Math.abs(route.id.hashCode()) % 80 * 100 + run % 100);
        }
        String lowFloor() {
            return run % 2 == 0 ? "1" : "0";
        }
    }

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final Map<String, Route> routes = new LinkedHashMap<>();
    final List<String> tokens = new CopyOnWriteArrayList<>();
    byte[] zip;
    String dbTime;

    StandInServer(File data) throws Exception {
        for (String line : Files.readAllLines(new File(data, "stops.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            Stop s = new Stop();
            s.id = f[0]; s.number = f[1]; s.name = f[2]; s.area = f[3];
            s.lat = Double.parseDouble(f[4]); s.lng = Double.parseDouble(f[5]); s.region = f[6];
            stops.put(s.id, s);
        }
        for (String line : Files.readAllLines(new File(data, "routes.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            Route r = new Route();
            r.id = f[0]; r.number = f[1]; r.type = f[2]; r.region = f[3];
            r.interval = Integer.parseInt(f[4]); r.minutesPerStop = Integer.parseInt(f[5]);
            r.first = minutes(f[6]); r.last = minutes(f[7]); r.company = f[8];
            for (String id : f[9].split(",")) {
                r.stops.add(stops.get(id));
            }
            routes.put(r.id, r);
        }
        dbTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        zip = buildZip();
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
    }

    /** "HMM" or "HHMM", as the timetable feed writes times: 00:00 is "000", 14:15 is "1415". */
    static String hmm(int minutes) {
        return String.format("%d%02d", minutes / 60, minutes % 60);
    }

    static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static String today() {
        DayOfWeek d = LocalDate.now().getDayOfWeek();
        return d == DayOfWeek.SUNDAY ? "holi" : d == DayOfWeek.SATURDAY ? "sat" : "week";
    }

    static double nowMinutes() {
        LocalTime t = LocalTime.now();
        return t.toSecondOfDay() / 60.0;
    }

    /** The buses of a route that are on the road now, in departure order. */
    List<Bus> busesNow(Route r) {
        List<Bus> buses = new ArrayList<>();
        double now = nowMinutes();
        List<Integer> runs = r.departures(today());
        for (int i = 0; i < runs.size(); i++) {
            double travelled = (now - runs.get(i)) / r.minutesPerStop;
            if (travelled >= 0 && travelled <= r.stops.size() - 1) {
                Bus b = new Bus();
                b.route = r; b.run = i; b.departure = runs.get(i); b.at = travelled;
                buses.add(b);
            }
        }
        return buses;
    }

    /** The next run of a route that has not left yet today, or -1. */
    int nextDeparture(Route r) {
        double now = nowMinutes();
        for (int t : r.departures(today())) {
            if (t > now) return t;
        }
        return -1;
    }

    // ---- the route DB file ----

    byte[] buildZip() throws Exception {
        Path dir = Files.createTempDirectory("standin-db");
        File db = new File(dir.toFile(), "new_info.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath()); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE Route (region TEXT, routeType TEXT, routeId TEXT, routeIdSub TEXT, routeNumber TEXT,"
                    + " routeNumberSub TEXT, routeClass TEXT, routeDirection TEXT, routeArea TEXT, distance TEXT, drivingCount TEXT,"
                    + " weekInterval TEXT, saturInterval TEXT, holiInterval TEXT, startStationId TEXT, startStation TEXT,"
                    + " lastStationId TEXT, lastStation TEXT, turnStationId TEXT, turnStation TEXT, weekStartTime TEXT,"
                    + " weekLastTime TEXT, saturStartTime TEXT, saturLastTime TEXT, holiStartTime TEXT, holiLastTime TEXT,"
                    + " company TEXT, tel TEXT, fax TEXT, routeTemp TEXT, useYn TEXT)");
            st.execute("CREATE TABLE Station (region TEXT, stationId TEXT, stationIdSub TEXT, stationQr TEXT, stationName TEXT,"
                    + " stationArea TEXT, stationType TEXT, latX NUMERIC, longY NUMERIC, cosLatX NUMERIC, sinLatX NUMERIC,"
                    + " cosLongY NUMERIC, sinLongY NUMERIC, stationTemp TEXT, useYn TEXT)");
            st.execute("CREATE TABLE Warning ('warning' TEXT)");
            st.execute("CREATE INDEX Route_idx01 ON Route (region, routeId, routeIdSub, useYn)");
            st.execute("CREATE INDEX Route_idx02 ON Route (region, routeNumber, routeNumberSub, useYn)");
            st.execute("CREATE INDEX Station_idx01 ON Station (region, stationId, stationIdSub, useYn)");
            st.execute("CREATE INDEX Station_idx02 ON Station (region, stationQr, UseYn)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO Route VALUES (?,?,?,'',?,'',?,?,'세종',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'044-000-0000','','','Y')")) {
                for (Route r : routes.values()) {
                    Stop first = r.stops.get(0), last = r.stops.get(r.stops.size() - 1);
                    double km = 0;
                    for (int i = 1; i < r.stops.size(); i++) km += meters(r.stops.get(i - 1), r.stops.get(i)) / 1000;
                    Object[] v = {r.region, r.type, r.id, r.number, r.type, first.name + " → " + last.name,
                            String.format("%.1f", km), String.valueOf(r.stops.size()),
                            String.valueOf(r.interval("week")), String.valueOf(r.interval("sat")), String.valueOf(r.interval("holi")),
                            first.id, first.name, last.id, last.name, last.id, last.name,
                            clock(r.first), clock(r.last), clock(r.first), clock(r.last), clock(r.first), clock(r.last), r.company};
                    for (int i = 0; i < v.length; i++) ps.setString(i + 1, String.valueOf(v[i]));
                    ps.executeUpdate();
                }
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO Station VALUES (?,?,'',?,?,?,'',?,?,?,?,?,?,'','Y')")) {
                for (Stop s : stops.values()) {
                    double la = Math.toRadians(s.lat), lo = Math.toRadians(s.lng);
                    Object[] v = {s.region, s.id, s.number, s.name, s.area, s.lat, s.lng, Math.cos(la), Math.sin(la), Math.cos(lo), Math.sin(lo)};
                    for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
                    ps.executeUpdate();
                }
            }
            st.execute("PRAGMA user_version = 1");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("new_info.db"));
            out.write(Files.readAllBytes(db.toPath()));
            out.closeEntry();
        }
        db.delete();
        dir.toFile().delete();
        return bytes.toByteArray();
    }

    static double meters(Stop a, Stop b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    // ---- answers ----

    static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\');
            b.append(ch);
        }
        return b.append('"').toString();
    }

    static String object(Map<String, String> fields) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(json(e.getKey())).append(':').append(json(e.getValue()));
        }
        return b.append('}').toString();
    }

    static String list(String key, List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("{" + json(key) + ":[");
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) b.append(',');
            b.append(object(rows.get(i)));
        }
        return b.append("]}").toString();
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    String routeDetail(Route r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < r.stops.size(); i++) {
            Stop s = r.stops.get(i);
            rows.add(row("lat", coord(s.lat), "lng", coord(s.lng), "service_id", s.number,
                    "stop_id", s.id, "stop_name", s.name, "stop_ord", String.valueOf(i + 1), "turn_flag", "UP"));
        }
        return list("busRouteDetailList", rows);
    }

    /** As the feed writes a coordinate: 36.48 stays "36.48", and a stop not yet placed is "0". */
    static String coord(double d) {
        return java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    String realLocations(Route r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Bus b : busesNow(r)) {
            Stop at = r.stops.get((int) Math.floor(b.at));
            rows.add(row("event_type", b.at % 1 == 0 ? "2" : "1", "low_flag", b.lowFloor(), "plate_no", b.plate(),
                    "stop_id", at.id, "turn_flag", "UP", "veh_id", b.vehicleId()));
        }
        return list("busRealLocList", rows);
    }

    String timetable(Route r) {
        List<Map<String, String>> rows = new ArrayList<>();
        int ord = 0;
        for (String day : new String[] {"week", "sat", "holi"}) {
            for (int t : r.departures(day)) {
                int end = t + (r.stops.size() - 1) * r.minutesPerStop;
                String week = day.equals("week") ? "Y" : "N";
                rows.add(row("arrival_time", hmm(end), "departure_time", hmm(t), "holidy_operation_flag", day.equals("holi") ? "Y" : "N",
                        "ord", String.valueOf(++ord), "remark", "", "route_id", r.id, "sat_operation_flag", day.equals("sat") ? "Y" : "N",
                        "vacation_operation_flag", week, "week_operation_flag", week));
            }
        }
        return list("busTimeList", rows);
    }

    /** Every route at a stop with the buses still to reach it, soonest first, or its next departure. */
    String stopRoutes(String stopId) {
        List<Map<String, String>> rows = new ArrayList<>();
        double now = nowMinutes();
        for (Route r : routes.values()) {
            int j = r.indexOf(stopId);
            if (j < 0 || !"007".equals(r.region)) continue;
            Stop first = r.stops.get(0), last = r.stops.get(r.stops.size() - 1);
            List<Bus> coming = new ArrayList<>();
            for (Bus b : busesNow(r)) {
                if (b.at <= j) coming.add(b);
            }
            for (Bus b : coming) {
                int minutes = (int) Math.ceil(b.departure + j * r.minutesPerStop - now);
                rows.add(stopRouteRow(r, first, last, "3", minutes + "분", String.valueOf(j - (int) Math.floor(b.at)), b.plate(), b.vehicleId()));
            }
            if (coming.size() < 2) {
                int next = nextDeparture(r);
                rows.add(next < 0 ? stopRouteRow(r, first, last, "1", "정보없음", "", "", "")
                        : stopRouteRow(r, first, last, "1", clock(next) + "출발예정", String.valueOf(j), "", ""));
            }
        }
        return list("busStopRouteList", rows);
    }

    static Map<String, String> stopRouteRow(Route r, Stop first, Stop last, String code, String type, String rstop, String plate, String veh) {
        return row("ed_stop_name", last.name, "last_stop_name", last.name, "plate_no", plate, "provide_code", code,
                "provide_type", type, "route_id", r.id, "route_name", r.number, "route_type", r.type, "rstop", rstop + "번째 전",
                "veh_id", veh, "route_direction", last.name + " 방면", "route_explain", first.name + " - " + last.name, "st_stop_name", first.name);
    }

    /**
     * Always one page holding every item: numOfRows and pageNo are neither read nor written, while
     * the open-data service pages its answers.
     */
    static String xml(List<Map<String, String>> items) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header><resultCode>00</resultCode>"
                + "<resultMsg>NORMAL SERVICE.</resultMsg></header><body><items>");
        for (Map<String, String> item : items) {
            b.append("<item>");
            for (Map.Entry<String, String> e : item.entrySet()) {
                b.append('<').append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</").append(e.getKey()).append('>');
            }
            b.append("</item>");
        }
        return b.append("</items><totalCount>").append(items.size()).append("</totalCount></body></response>").toString();
    }

    String tagoRouteStops(Route r) {
        List<Map<String, String>> items = new ArrayList<>();
        for (int i = 0; i < r.stops.size(); i++) {
            Stop s = r.stops.get(i);
            items.add(row("nodeid", "SJB" + s.id, "nodenm", s.name, "nodeord", String.valueOf(i + 1), "routeid", "SJB" + r.id));
        }
        return xml(items);
    }

    String tagoBusLocations(Route r) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Bus b : busesNow(r)) {
            int k = (int) Math.floor(b.at);
            items.add(row("nodeid", "SJB" + r.stops.get(k).id, "nodenm", r.stops.get(k).name, "nodeord", String.valueOf(k + 1),
                    "routenm", r.number, "routetp", "일반", "vehicleno", b.plate(), "vehicletp", "1".equals(b.lowFloor()) ? "저상버스" : "일반차량"));
        }
        return xml(items);
    }

    String tagoArrivals(String stopId) {
        List<Map<String, String>> items = new ArrayList<>();
        double now = nowMinutes();
        for (Route r : routes.values()) {
            int j = r.indexOf(stopId);
            if (j < 0 || !"007".equals(r.region)) continue;
            for (Bus b : busesNow(r)) {
                if (b.at > j) continue;
                int seconds = (int) Math.round((b.departure + j * r.minutesPerStop - now) * 60);
                items.add(row("arrprevstationcnt", String.valueOf(j - (int) Math.floor(b.at)), "arrtime", String.valueOf(seconds),
                        "nodeid", "SJB" + stopId, "routeid", "SJB" + r.id, "routeno", r.number, "vehicletp", "1".equals(b.lowFloor()) ? "저상버스" : "일반차량"));
            }
        }
        return xml(items);
    }

    // ---- HTTP ----

    static Map<String, String> params(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(raw, StandardCharsets.UTF_8)));
            String jsonType = "application/json; charset=UTF-8";
            if (host.endsWith("sejong.go.kr")) {
                Route r = routes.get(p.getOrDefault("busRouteId", ""));
                if (path.endsWith("/searchBusStopRoute.do")) {
                    send(ex, 200, jsonType, stopRoutes(p.getOrDefault("busStopId", "")).getBytes(StandardCharsets.UTF_8));
                } else if (r == null) {
                    send(ex, 200, jsonType, "{\"busRouteDetailList\":[],\"busRealLocList\":[],\"busTimeList\":[]}".getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/searchBusRouteDetail.do")) {
                    send(ex, 200, jsonType, routeDetail(r).getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/searchBusRealLocationDetail.do")) {
                    send(ex, 200, jsonType, realLocations(r).getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/searchBusTimeList.do")) {
                    send(ex, 200, jsonType, timetable(r).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else if (host.equals("openapi.tago.go.kr")) {
                String xmlType = "text/xml; charset=UTF-8";
                // Only routeId and nodeId are read here; cityCode and serviceKey, which the
                // open-data service requires, are ignored, so any key is accepted.
                Route r = routes.get(p.getOrDefault("routeId", "").replace("SJB", ""));
                if (path.endsWith("/getSttnAcctoArvlPrearngeInfoList")) {
                    send(ex, 200, xmlType, tagoArrivals(p.getOrDefault("nodeId", "").replace("SJB", "")).getBytes(StandardCharsets.UTF_8));
                } else if (r != null && path.endsWith("/getRouteAcctoThrghSttnList")) {
                    send(ex, 200, xmlType, tagoRouteStops(r).getBytes(StandardCharsets.UTF_8));
                } else if (r != null && path.endsWith("/getRouteAcctoBusLcList")) {
                    send(ex, 200, xmlType, tagoBusLocations(r).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, xmlType, xml(new ArrayList<>()).getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.startsWith("mirror-") && path.endsWith("/new_info.zip")) {
                send(ex, 200, "application/zip", zip);
            } else if (host.equals("bus-server.example") && path.equals("/fcm/fcm_common_reg.php")) {
                if ("POST".equals(ex.getRequestMethod())) {
                    tokens.add(p.getOrDefault("region", "") + "\t" + p.getOrDefault("fcm_id", ""));
                    send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain; charset=UTF-8", String.join("\n", tokens).getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals("firebaseremoteconfig.googleapis.com") && path.endsWith(":fetch")) {
                // Every fetch gets the same entries with state UPDATE, whatever the body or API
                // key; the Remote Config service answers per app and can report other states.
                String body = "{\"entries\":" + object(row("sejongbus_db", dbTime, "download_sourceforge", "false",
                        "performance", "true", "sejongbus_app_emergency_update", "")) + ",\"state\":\"UPDATE\"}";
                send(ex, 200, jsonType, body.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        StandInServer server = new StandInServer(new File(args[2]));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    server.handle(ex);
                }
            });
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("stand-in server: listening on 127.0.0.1:80 and :443, route DB built " + server.dbTime
                + " (" + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS) + ")");
    }
}
