/*
 * Opens one shared SQLite database file, "new_info.db", through SQLiteOpenHelper, and serves
 * read-only lookups of bus routes and stations from its Route and Station tables. On first
 * creation it builds the Route, Station and Warning tables, inserts one fixed Warning row and adds
 * four lookup indexes. Callers get the helper from getInstance, and every query runs on the single
 * database handle the constructor opens. Each query method wraps its SQL result rows into
 * RouteInfo objects, which carry both route and station fields. getNearbyStations uses SQL to keep
 * stations inside a box around a point, drops those beyond a stored radius, and sorts the rest by
 * distance. Each query method catches its own exceptions, so a failed query yields an empty or
 * partly filled result instead of an error.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.location.Location;
import android.text.TextUtils;

import app.info.RouteInfo;
import util.GeoMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RouteStationDb extends SQLiteOpenHelper {
	/**
	 * The table names are instance fields that the SQL strings below concatenate, so they must
	 * stay declared above those strings; Java runs instance field initializers in textual order,
	 * and a simple-name reference to a field declared later does not compile.
	 */
	public String routeTable = "Route";
	public String stationTable = "Station";
	public String warningTable = "Warning";
	
	/**
	 * Set by the constructor; getInstance passes the application context. Only getNearbyStations
	 * reads it, to load the search radius from shared preferences.
	 */
	public Context context;
	/**
	 * Holds the one helper that getInstance hands out; close resets it to null so the next
	 * getInstance call builds a fresh helper and reopens the file.
	 */
	public static RouteStationDb instance = null;

	/**
	 * Synchronized so two threads cannot both see null and create two helpers. The application
	 * context is used so the long-lived singleton does not keep whatever context the caller passed
	 * in.
	 */
	public static synchronized RouteStationDb getInstance(Context context) {
		if(instance == null) {
			instance = new RouteStationDb(context.getApplicationContext());
			return instance;
		}

		return instance;
	}

	/**
	 * Every Route column is TEXT, including distance, drivingCount, the intervals and the times,
	 * which is why the queries use CAST when they need numeric ordering.
	 */
	public String createRouteTableSql = "CREATE TABLE " + routeTable 
			+ " ( region TEXT, routeType TEXT, routeId TEXT, routeIdSub TEXT, routeNumber TEXT, routeNumberSub TEXT, routeClass TEXT, routeDirection TEXT, routeArea TEXT, distance TEXT, drivingCount TEXT, weekInterval TEXT, saturInterval TEXT, holiInterval TEXT, startStationId TEXT, startStation TEXT, lastStationId TEXT, lastStation TEXT, turnStationId TEXT, turnStation TEXT, weekStartTime TEXT, weekLastTime TEXT, saturStartTime TEXT, saturLastTime TEXT, holiStartTime TEXT, holiLastTime TEXT, company TEXT, tel TEXT,  fax TEXT,  routeTemp TEXT,  useYn TEXT)";

	/**
	 * latX and longY are NUMERIC, so comparisons against them are numeric. The cos/sin columns are
	 * created here, but no query in this class reads them.
	 */
	public String createStationTableSql = "CREATE TABLE " + stationTable
			+ " ( region TEXT, stationId TEXT, stationIdSub TEXT, stationQr TEXT, stationName TEXT, stationArea TEXT, stationType TEXT, latX NUMERIC, longY NUMERIC, cosLatX NUMERIC, sinLatX NUMERIC, cosLongY NUMERIC, sinLongY NUMERIC,  stationTemp TEXT,  useYn TEXT)";

	/**
	 * A single-column table. Its only row comes from insertWarningSql, which onCreate runs
	 * immediately after this statement.
	 */
	public String createWarningTableSql = "CREATE TABLE " + warningTable
			+ " ( 'warning'\tTEXT)";
	
	/**
	 * Runs once, from onCreate. It names the column Warning while the table declares 'warning';
	 * SQLite treats identifiers case-insensitively, so both refer to the same column.
	 */
	public String insertWarningSql = "insert or replace into Warning  (  Warning )  values  ('DB\uc758 \ubaa8\ub4e0 \ubb38\uad6c \ubc0f \ub370\uc774\ud130\uc5d0 \ub300\ud55c \ubb34\ub2e8 \ub3c4\uc6a9 \ubc0f \ubcf5\uc81c \uc0ac\uc6a9\uc744 \uae08\uc9c0\ud569\ub2c8\ub2e4. \ubb34\ub2e8 \ubcf5\uc81c \uc0ac\uc6a9\uc2dc  \uad00\uacc4 \ubc95\ub839\uc5d0 \uc758\uac70 \ucc98\ubc8c\uc744 \ubc1b\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.' )";
	
	/**
	 * Every index leads with region and ends with useYn, matching the region equality and useYn =
	 * 'Y' filters in the queries below.
	 */
	public String createRouteIdIndexSql = "CREATE INDEX Route_idx01 ON " + routeTable
			+ " (region, routeId, routeIdSub, useYn);";
	
	public String createRouteNumberIndexSql = "CREATE INDEX Route_idx02 ON " + routeTable
			+ " (region, routeNumber, routeNumberSub, useYn);";
	
	public String createStationIdIndexSql = "CREATE INDEX Station_idx01 ON " + stationTable
			+ " (region, stationId, stationIdSub, useYn);";
	
	/**
	 * The capitalised UseYn refers to the same useYn column, because SQLite column names are
	 * case-insensitive.
	 */
	public String createStationQrIndexSql = "CREATE INDEX Station_idx02 ON " + stationTable
			+ " (region, stationQr, UseYn);";
	
	
	/**
	 * Opened once in the constructor and shared by every query in this class; close() is the only
	 * place that closes it.
	 */
	public SQLiteDatabase database;

	/**
	 * Acts only while a singleton is registered. It closes the shared handle and clears instance,
	 * so later getInstance calls build a new helper instead of returning one with a closed
	 * database.
	 */
	@Override
	public synchronized void close() {

		if (instance != null) {
			database.close();
			instance = null;
		}
	}

	/**
	 * Orders stations by ascending distanceFromCenter, for example 120.5 before 480.0.
	 * Double.compare gives a total order, so equal or NaN distances do not break Collections.sort.
	 */
	public static final Comparator<RouteInfo> distanceComparator = new Comparator<RouteInfo>() {
		public int compare(RouteInfo left, RouteInfo right) {
			return Double.compare(left.distanceFromCenter, right.distanceFromCenter);
		}
	};

	/**
	 * SQLiteOpenHelper calls this only when the database has no schema yet, which here happens
	 * during the constructor's getReadableDatabase call. The tables must be created before the
	 * insert and the indexes, because both refer to them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// All eight statements share one try, so the first failure skips the remaining ones. The
		// exception is printed rather than rethrown, so the helper carries on as if creation had
		// succeeded.
		try {
			db.execSQL(createRouteTableSql);
			db.execSQL(createStationTableSql);
			db.execSQL(createWarningTableSql);
			db.execSQL(insertWarningSql);
			
			db.execSQL(createRouteIdIndexSql);
			db.execSQL(createRouteNumberIndexSql);
			db.execSQL(createStationIdIndexSql);
			db.execSQL(createStationQrIndexSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * The version passed to the superclass is fixed at 1, so this empty hook only runs if that
	 * number is raised while an older file exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Field initializers, including every SQL string, run before this body, so onCreate can use
	 * them when getReadableDatabase triggers it. Context is stored after the database opens, which
	 * is fine because onCreate and onOpen do not use it.
	 */
	public RouteStationDb(Context context) {
		super(context, "new_info.db", null, 1);
		this.database = getReadableDatabase();
		this.context = context;
	}

    /**
     * Returns active routes (useYn = 'Y') in an order chosen by mode. Only mode 2 uses search. Any
     * mode other than 1, 2 or 3 returns every active route with no extra filter and no ORDER BY.
     */
    public ArrayList<RouteInfo> getRoutes(int mode, String search) {
        String[] selectionArgs = null;

        // Each selected column is wrapped in ifnull(...,''), so every string placed in RouteInfo
        // is non-null, and an absent value becomes an empty string.
        String sql = "select ifnull(region,'') region, ifnull(routeType,'') routeType, ifnull(routeId,'') routeId, ifnull(routeIdSub,'') routeIdSub, ifnull(routeNumber,'') routeNumber, ifnull(routeNumberSub,'') routeNumberSub, ifnull(routeClass,'') routeClass, ifnull(routeDirection,'') routeDirection, ifnull(routeArea,'') routeArea, ifnull(distance,'') distance, ifnull(drivingCount,'') drivingCount, ifnull(weekInterval,'') weekInterval, ifnull(saturInterval,'') saturInterval, ifnull(holiInterval,'') holiInterval, ifnull(startStationId,'') startStationId, ifnull(startStation,'') startStation, ifnull(lastStationId,'') lastStationId, ifnull(lastStation,'') lastStation, ifnull(turnStationId,'') turnStationId, ifnull(turnStation,'') turnStation, ifnull(weekStartTime,'') weekStartTime, ifnull(weekLastTime,'') weekLastTime, ifnull(saturStartTime,'') saturStartTime, ifnull(saturLastTime,'') saturLastTime, ifnull(holiStartTime,'') holiStartTime, ifnull(holiLastTime,'') holiLastTime, ifnull(company,'') company, ifnull(tel,'') tel, ifnull(fax,'') fax, ifnull(routeTemp,'') routeTemp " + " from " + routeTable + " where " + "useYn = 'Y' ";

        if (mode == 1) { // 전체
            // SQLite evaluates the parenthesised test to 1 or 0, so this drops rows where region
            // is '001' and routeType is '7' or '8'. If the test yields NULL, for example region
            // NULL with routeType '7', the row is dropped too. CAST sorts route numbers
            // numerically, so '9' comes before '10', where text order would put '10' first.
            sql += " and 1 != (region = '001' and routetype in ('7','8')) order by region, routeType, CAST(routenumber AS INTEGER)";
        } else if (mode == 2) { // 검색
            // The search text is bound as a parameter and wrapped in % on both sides, so "12"
            // matches "112" and "1205". A % or _ typed by the user acts as a LIKE wildcard.
            sql += " and routeNumber like '%'|| ? ||'%' and 1 != (region = '001' and routetype in ('7','8')) order by region, routeType, CAST(routenumber AS INTEGER)";
            selectionArgs = new String[]{search};
        } else if (mode == 3) {
            // Mode 3 keeps only region '000' and does not apply the routeType exclusion of modes 1
            // and 2. It orders by drivingCount cast to an integer, so '5' sorts before '40'.
            sql += " and region = '000'  order by region, CAST(drivingCount AS INTEGER)";
        }


        Cursor cursor = null;

        ArrayList<RouteInfo> list = new ArrayList<RouteInfo>();
        try {
            // selectionArgs stays null for modes 1 and 3 and for any other mode, because their SQL
            // has no placeholders.
            cursor = database.rawQuery(sql, selectionArgs);

            // Every row becomes a new RouteInfo, appended in cursor order, so the list keeps the
            // ORDER BY chosen above.
            while (cursor.moveToNext()) {
                String region = cursor.getString(cursor.getColumnIndex("region"));
                String routeType = cursor.getString(cursor.getColumnIndex("routeType"));
                String routeId = cursor.getString(cursor.getColumnIndex("routeId"));
                String routeIdSub = cursor.getString(cursor.getColumnIndex("routeIdSub"));
                String routeNumber = cursor.getString(cursor.getColumnIndex("routeNumber"));
                String routeNumberSub = cursor.getString(cursor.getColumnIndex("routeNumberSub"));
                String routeClass = cursor.getString(cursor.getColumnIndex("routeClass"));
                String routeDirection = cursor.getString(cursor.getColumnIndex("routeDirection"));
                String routeArea = cursor.getString(cursor.getColumnIndex("routeArea"));

                String distance = cursor.getString(cursor.getColumnIndex("distance"));
                String drivingCount = cursor.getString(cursor.getColumnIndex("drivingCount"));
                String weekInterval = cursor.getString(cursor.getColumnIndex("weekInterval"));
                String saturInterval = cursor.getString(cursor.getColumnIndex("saturInterval"));
                String holiInterval = cursor.getString(cursor.getColumnIndex("holiInterval"));

                String startStationId = cursor.getString(cursor.getColumnIndex("startStationId"));
                String startStation = cursor.getString(cursor.getColumnIndex("startStation"));
                String lastStationId = cursor.getString(cursor.getColumnIndex("lastStationId"));
                String lastStation = cursor.getString(cursor.getColumnIndex("lastStation"));
                String turnStationId = cursor.getString(cursor.getColumnIndex("turnStationId"));
                String turnStation = cursor.getString(cursor.getColumnIndex("turnStation"));

                String weekStartTime = cursor.getString(cursor.getColumnIndex("weekStartTime"));
                String weekLastTime = cursor.getString(cursor.getColumnIndex("weekLastTime"));
                String saturStartTime = cursor.getString(cursor.getColumnIndex("saturStartTime"));
                String saturLastTime = cursor.getString(cursor.getColumnIndex("saturLastTime"));
                String holiStartTime = cursor.getString(cursor.getColumnIndex("holiStartTime"));
                String holiLastTime = cursor.getString(cursor.getColumnIndex("holiLastTime"));

                String company = cursor.getString(cursor.getColumnIndex("company"));

                String tel = cursor.getString(cursor.getColumnIndex("tel"));
                String fax = cursor.getString(cursor.getColumnIndex("fax"));
                String routeTemp = cursor.getString(cursor.getColumnIndex("routeTemp"));

                RouteInfo route = new RouteInfo();

                route.region = region;
                route.routeType = routeType;
                route.routeId = routeId;
                route.routeIdSub = routeIdSub;
                route.routeNumber = routeNumber;
                route.routeNumberSub = routeNumberSub;

                route.routeClass = routeClass;
                route.routeDirection = routeDirection;
                route.routeArea = routeArea;

                route.distance = distance;
                route.drivingCount = drivingCount;
                route.weekInterval = weekInterval;
                route.saturInterval = saturInterval;
                route.holiInterval = holiInterval;

                route.startStationId = startStationId;
                route.startStation = startStation;
                route.lastStationId = lastStationId;
                route.lastStation = lastStation;
                route.turnStationId = turnStationId;
                route.turnStation = turnStation;

                route.weekStartTime = weekStartTime;
                route.weekLastTime = weekLastTime;
                route.saturStartTime = saturStartTime;
                route.saturLastTime = saturLastTime;
                route.holiStartTime = holiStartTime;
                route.holiLastTime = holiLastTime;

                route.company = company;
                route.tel = tel;
                route.fax = fax;
                route.routeTemp = routeTemp;

                list.add(route);

            }

        } catch (Exception e) {
            // A failure is printed, not thrown. The list keeps any routes read before the failure,
            // so callers cannot tell a failed query from an empty or short result.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including after an exception part-way
                // through the loop.
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns active stations filtered by mode. search feeds modes 2 to 5, while region, stationId
     * and stationIdSub are read only by mode 7. Any other mode returns every active station,
     * unordered.
     */
    public ArrayList<RouteInfo> getStations(int mode, String search, String region, String stationId, String stationIdSub) {
        String[] selectionArgs = null;

        // Text columns fall back to an empty string, and latX and longY fall back to 0, so a
        // station without coordinates comes back at 0,0 rather than null.
        String sql = "select " + " ifnull(region,'') region," + " ifnull(stationId,'') stationId," + " ifnull(stationIdSub,'') stationIdSub"
                + ", ifnull(stationQr,'')  stationQr" + ", ifnull(stationName,'') stationName," + " ifnull(stationArea,'') stationArea,"
                + " ifnull(stationType,'') stationType," + " ifnull(latX,0) latX," + "  ifnull(longY,0) longY,"
                + "  ifnull(stationTemp,'') stationTemp" + " from " + stationTable + " where " + "UseYn = 'Y' ";

        // Mode 6 excludes region '000' and adds no ORDER BY, so rows arrive in whatever order
        // SQLite returns them.
        if (mode == 6) {
            sql += " and region != '000' ";
        } else if (mode == 4) {
            // A prefix match on stationQr only: "12" matches "1234" but not "0123".
            sql += " and region != '000'  and stationQr like ? ||'%'  order by region, stationQr ";
            selectionArgs = new String[] { search };
        } else if (mode == 5) {
            // A substring match on stationName, ordered by region and then name.
            sql += " and region != '000'  and stationName like '%'|| ? ||'%'  order by region, stationName ";
            selectionArgs = new String[] { search };
        } else if (mode == 2) {
            // The same search value fills all three placeholders. The name can match anywhere, the
            // QR code must match from its start, and region '000' rows also match a QR code
            // containing the search anywhere.
            sql += " and (stationName like '%'|| ? ||'%' or stationQr like ? ||'%' or (region = '000' and stationQr like '%' || ? ||'%' ))";
            sql += " order by region, stationName ";
            selectionArgs = new String[] { search, search, search };

        } else if (mode == 3) {
            sql += " and region != '000'  and (stationName like '%'|| ? ||'%' or stationQr like ? ||'%' or (region = '000' and stationQr like '%' || ? ||'%' )) order by region, stationName ";
            selectionArgs = new String[] { search, search, search };
        } else if (mode == 7) {
            // With a non-empty stationIdSub, all three parts must match exactly. With a null or
            // empty one, every sub-id under the region and stationId matches, so several rows can
            // come back.
            sql += " and region = ?  and stationId = ? ";
            if (!TextUtils.isEmpty(stationIdSub)) {
                sql += " and stationIdSub = ?";
                selectionArgs = new String[] { region, stationId, stationIdSub };
            } else {
                selectionArgs = new String[] { region, stationId };
            }

        }


        Cursor cursor = null;

        ArrayList<RouteInfo> list = new ArrayList<RouteInfo>();
        try {
            cursor = database.rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                String regionn = cursor.getString(cursor.getColumnIndex("region"));

                String stationIdd = cursor.getString(cursor.getColumnIndex("stationId"));
                String stationIdSubb = cursor.getString(cursor.getColumnIndex("stationIdSub"));

                String stationQr = cursor.getString(cursor.getColumnIndex("stationQr"));
                String stationName = cursor.getString(cursor.getColumnIndex("stationName"));
                String stationArea = cursor.getString(cursor.getColumnIndex("stationArea"));
                String stationType = cursor.getString(cursor.getColumnIndex("stationType"));

                // getDouble reads the NUMERIC coordinates, which the ifnull above has already
                // turned into 0 when missing.
                double latX = cursor.getDouble(cursor.getColumnIndex("latX"));
                double longY = cursor.getDouble(cursor.getColumnIndex("longY"));

                String stationTemp = cursor.getString(cursor.getColumnIndex("stationTemp"));

                // Stations reuse RouteInfo; only the station fields are filled here, and route
                // fields keep whatever RouteInfo sets by default.
                RouteInfo station = new RouteInfo();
                station.region = regionn;
                station.stationId = stationIdd;
                station.stationIdSub = stationIdSubb;
                station.stationQr = stationQr;
                station.stationName = stationName;
                station.stationArea = stationArea;
                station.stationType = stationType;
                station.latX = latX;
                station.longY = longY;
                station.stationTemp = stationTemp;

                list.add(station);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Looks up one active route by region and routeId, adding routeIdSub only when it is
     * non-empty. If several rows match, each one replaces the previous, so the last row returned
     * wins.
     */
    public RouteInfo findRoute(String region, String routeId, String routeIdSub) {

        String sql = "select ifnull(region,'') region, ifnull(routeType,'') routeType, ifnull(routeId,'') routeId, ifnull(routeIdSub,'') routeIdSub, ifnull(routeNumber,'') routeNumber, ifnull(routeNumberSub,'') routeNumberSub, ifnull(routeClass,'') routeClass, ifnull(routeDirection,'') routeDirection, ifnull(routeArea,'') routeArea, ifnull(distance,'') distance, ifnull(drivingCount,'') drivingCount, ifnull(weekInterval,'') weekInterval, ifnull(saturInterval,'') saturInterval, ifnull(holiInterval,'') holiInterval, ifnull(startStationId,'') startStationId, ifnull(startStation,'') startStation, ifnull(lastStationId,'') lastStationId, ifnull(lastStation,'') lastStation, ifnull(turnStationId,'') turnStationId, ifnull(turnStation,'') turnStation, ifnull(weekStartTime,'') weekStartTime, ifnull(weekLastTime,'') weekLastTime, ifnull(saturStartTime,'') saturStartTime, ifnull(saturLastTime,'') saturLastTime, ifnull(holiStartTime,'') holiStartTime, ifnull(holiLastTime,'') holiLastTime, ifnull(company,'') company, ifnull(tel,'') tel, ifnull(fax,'') fax, ifnull(routeTemp,'') routeTemp " + " from " + routeTable + " where " + "region = ? and routeId = ? and useYn = 'Y' ";

        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(routeIdSub)) {
            sql += " and routeIdSub = ?";
            selectionArgs = new String[] { region, routeId, routeIdSub };
        } else {
            selectionArgs = new String[] { region, routeId };
        }

        // This instance is returned when no row matches or the query fails before the first row.
        // Nothing in this method sets its fields, so callers get a RouteInfo with default field
        // values rather than null.
        RouteInfo route = new RouteInfo();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, selectionArgs);

            // Each row replaces route with a freshly filled object instead of adding to a list.
            while (cursor.moveToNext()) {
                String regionn = cursor.getString(cursor.getColumnIndex("region"));
                String routeTyp = cursor.getString(cursor.getColumnIndex("routeType"));
                String routeIdd = cursor.getString(cursor.getColumnIndex("routeId"));
                String routeIdSubb = cursor.getString(cursor.getColumnIndex("routeIdSub"));
                String routeNumber = cursor.getString(cursor.getColumnIndex("routeNumber"));
                String routeNumberSub = cursor.getString(cursor.getColumnIndex("routeNumberSub"));
                String routeClas = cursor.getString(cursor.getColumnIndex("routeClass"));
                String routeDirectio = cursor.getString(cursor.getColumnIndex("routeDirection"));
                String routeAre = cursor.getString(cursor.getColumnIndex("routeArea"));

                String distanc = cursor.getString(cursor.getColumnIndex("distance"));
                String drivingCoun = cursor.getString(cursor.getColumnIndex("drivingCount"));
                String weekInterva = cursor.getString(cursor.getColumnIndex("weekInterval"));
                String saturInterva = cursor.getString(cursor.getColumnIndex("saturInterval"));
                String holiInterva = cursor.getString(cursor.getColumnIndex("holiInterval"));

                String startStationI = cursor.getString(cursor.getColumnIndex("startStationId"));
                String startStatio = cursor.getString(cursor.getColumnIndex("startStation"));
                String lastStationI = cursor.getString(cursor.getColumnIndex("lastStationId"));
                String lastStatio = cursor.getString(cursor.getColumnIndex("lastStation"));
                String turnStationI = cursor.getString(cursor.getColumnIndex("turnStationId"));
                String turnStatio = cursor.getString(cursor.getColumnIndex("turnStation"));

                String weekStartTim = cursor.getString(cursor.getColumnIndex("weekStartTime"));
                String weekLastTim = cursor.getString(cursor.getColumnIndex("weekLastTime"));
                String saturStartTim = cursor.getString(cursor.getColumnIndex("saturStartTime"));
                String saturLastTim = cursor.getString(cursor.getColumnIndex("saturLastTime"));
                String holiStartTim = cursor.getString(cursor.getColumnIndex("holiStartTime"));
                String holiLastTim = cursor.getString(cursor.getColumnIndex("holiLastTime"));

                String compan = cursor.getString(cursor.getColumnIndex("company"));

                String tel = cursor.getString(cursor.getColumnIndex("tel"));
                String fax = cursor.getString(cursor.getColumnIndex("fax"));
                String routeTem = cursor.getString(cursor.getColumnIndex("routeTemp"));

                route = new RouteInfo();

                route.region = regionn;
                route.routeType = routeTyp;
                route.routeId = routeIdd;
                route.routeIdSub = routeIdSubb;
                route.routeNumber = routeNumber;
                route.routeNumberSub = routeNumberSub;

                route.routeClass = routeClas;
                route.routeDirection = routeDirectio;
                route.routeArea = routeAre;

                route.distance = distanc;
                route.drivingCount = drivingCoun;
                route.weekInterval = weekInterva;
                route.saturInterval = saturInterva;
                route.holiInterval = holiInterva;

                route.startStationId = startStationI;
                route.startStation = startStatio;
                route.lastStationId = lastStationI;
                route.lastStation = lastStatio;
                route.turnStationId = turnStationI;
                route.turnStation = turnStatio;

                route.weekStartTime = weekStartTim;
                route.weekLastTime = weekLastTim;
                route.saturStartTime = saturStartTim;
                route.saturLastTime = saturLastTim;
                route.holiStartTime = holiStartTim;
                route.holiLastTime = holiLastTim;

                route.company = compan;
                route.tel = tel;
                route.fax = fax;
                route.routeTemp = routeTem;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return route;
    }

    /**
     * Runs the same SQL, arguments and mapping as findRoute, so for the same inputs both return
     * equal field values.
     */
    public RouteInfo findRouteDetail(String region, String routeId, String routeIdSub) {

        String sql = "select ifnull(region,'') region, ifnull(routeType,'') routeType, ifnull(routeId,'') routeId, ifnull(routeIdSub,'') routeIdSub, ifnull(routeNumber,'') routeNumber, ifnull(routeNumberSub,'') routeNumberSub, ifnull(routeClass,'') routeClass, ifnull(routeDirection,'') routeDirection, ifnull(routeArea,'') routeArea, ifnull(distance,'') distance, ifnull(drivingCount,'') drivingCount, ifnull(weekInterval,'') weekInterval, ifnull(saturInterval,'') saturInterval, ifnull(holiInterval,'') holiInterval, ifnull(startStationId,'') startStationId, ifnull(startStation,'') startStation, ifnull(lastStationId,'') lastStationId, ifnull(lastStation,'') lastStation, ifnull(turnStationId,'') turnStationId, ifnull(turnStation,'') turnStation, ifnull(weekStartTime,'') weekStartTime, ifnull(weekLastTime,'') weekLastTime, ifnull(saturStartTime,'') saturStartTime, ifnull(saturLastTime,'') saturLastTime, ifnull(holiStartTime,'') holiStartTime, ifnull(holiLastTime,'') holiLastTime, ifnull(company,'') company, ifnull(tel,'') tel, ifnull(fax,'') fax, ifnull(routeTemp,'') routeTemp " + " from " + routeTable + " where " + "region = ? and routeId = ? and useYn = 'Y' ";

        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(routeIdSub)) {
            sql += " and routeIdSub = ?";
            selectionArgs = new String[] { region, routeId, routeIdSub };
        } else {
            selectionArgs = new String[] { region, routeId };
        }

        // Returned unchanged when nothing matches, exactly as in findRoute.
        RouteInfo route = new RouteInfo();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                String regionn = cursor.getString(cursor.getColumnIndex("region"));
                String routeTyp = cursor.getString(cursor.getColumnIndex("routeType"));
                String routeIdd = cursor.getString(cursor.getColumnIndex("routeId"));
                String routeIdSubb = cursor.getString(cursor.getColumnIndex("routeIdSub"));
                String routeNumber = cursor.getString(cursor.getColumnIndex("routeNumber"));
                String routeNumberSub = cursor.getString(cursor.getColumnIndex("routeNumberSub"));
                String routeClas = cursor.getString(cursor.getColumnIndex("routeClass"));
                String routeDirectio = cursor.getString(cursor.getColumnIndex("routeDirection"));
                String routeAre = cursor.getString(cursor.getColumnIndex("routeArea"));

                String distanc = cursor.getString(cursor.getColumnIndex("distance"));
                String drivingCoun = cursor.getString(cursor.getColumnIndex("drivingCount"));
                String weekInterva = cursor.getString(cursor.getColumnIndex("weekInterval"));
                String saturInterva = cursor.getString(cursor.getColumnIndex("saturInterval"));
                String holiInterva = cursor.getString(cursor.getColumnIndex("holiInterval"));

                String startStationI = cursor.getString(cursor.getColumnIndex("startStationId"));
                String startStatio = cursor.getString(cursor.getColumnIndex("startStation"));
                String lastStationI = cursor.getString(cursor.getColumnIndex("lastStationId"));
                String lastStatio = cursor.getString(cursor.getColumnIndex("lastStation"));
                String turnStationI = cursor.getString(cursor.getColumnIndex("turnStationId"));
                String turnStatio = cursor.getString(cursor.getColumnIndex("turnStation"));

                String weekStartTim = cursor.getString(cursor.getColumnIndex("weekStartTime"));
                String weekLastTim = cursor.getString(cursor.getColumnIndex("weekLastTime"));
                String saturStartTim = cursor.getString(cursor.getColumnIndex("saturStartTime"));
                String saturLastTim = cursor.getString(cursor.getColumnIndex("saturLastTime"));
                String holiStartTim = cursor.getString(cursor.getColumnIndex("holiStartTime"));
                String holiLastTim = cursor.getString(cursor.getColumnIndex("holiLastTime"));

                String compan = cursor.getString(cursor.getColumnIndex("company"));

                String tel = cursor.getString(cursor.getColumnIndex("tel"));
                String fax = cursor.getString(cursor.getColumnIndex("fax"));
                String routeTem = cursor.getString(cursor.getColumnIndex("routeTemp"));

                route = new RouteInfo();

                route.region = regionn;
                route.routeType = routeTyp;
                route.routeId = routeIdd;
                route.routeIdSub = routeIdSubb;
                route.routeNumber = routeNumber;
                route.routeNumberSub = routeNumberSub;

                route.routeClass = routeClas;
                route.routeDirection = routeDirectio;
                route.routeArea = routeAre;

                route.distance = distanc;
                route.drivingCount = drivingCoun;
                route.weekInterval = weekInterva;
                route.saturInterval = saturInterva;
                route.holiInterval = holiInterva;

                route.startStationId = startStationI;
                route.startStation = startStatio;
                route.lastStationId = lastStationI;
                route.lastStation = lastStatio;
                route.turnStationId = turnStationI;
                route.turnStation = turnStatio;

                route.weekStartTime = weekStartTim;
                route.weekLastTime = weekLastTim;
                route.saturStartTime = saturStartTim;
                route.saturLastTime = saturLastTim;
                route.holiStartTime = holiStartTim;
                route.holiLastTime = holiLastTim;

                route.company = compan;
                route.tel = tel;
                route.fax = fax;
                route.routeTemp = routeTem;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return route;
    }

    /**
     * Returns a single active station. When the query matches several rows, the last row read is
     * the one returned.
     */
    public RouteInfo getStation(int mode, String region, String stationId, String stationIdSub) {
        String[] selectionArgs = null;

        String sql = "select " + " ifnull(region,'') region," + " ifnull(stationId,'') stationId," + " ifnull(stationIdSub,'') stationIdSub"
                + ", ifnull(stationQr,'')  stationQr" + ", ifnull(stationName,'') stationName," + " ifnull(stationArea,'') stationArea,"
                + " ifnull(stationType,'') stationType," + " ifnull(latX,0) latX," + "  ifnull(longY,0) longY,"
                + "  ifnull(stationTemp,'') stationTemp " + " from " + stationTable + " where " + "useYn = 'Y'";

        // Mode 1 matches by id, and adds stationIdSub only when it is non-empty, as in mode 7 of
        // getStations.
        if (mode == 1) {
            sql += " and region = ?  and stationId = ?";
            if (!TextUtils.isEmpty(stationIdSub)) {
                sql += " and stationIdSub = ?";
                selectionArgs = new String[] { region, stationId, stationIdSub };
            } else {
                selectionArgs = new String[] { region, stationId };
            }

        } else if (mode == 2) {
            // stationId and stationIdSub carry the station name and type here
            sql += " and region = ? and stationName = ? and stationType = ?";
            // Binding order follows the three placeholders: region, then stationId as the name,
            // then stationIdSub as the type.
            selectionArgs = new String[] { region, stationId, stationIdSub };
        }

        Cursor cursor = null;

        // Returned as-is when no row matches, for any mode other than 1 or 2 with no active
        // stations, or when the query fails before the first row.
        RouteInfo station = new RouteInfo();
        try {
            cursor = database.rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                String regionn = cursor.getString(cursor.getColumnIndex("region"));

                String stationIdd = cursor.getString(cursor.getColumnIndex("stationId"));
                String stationIdSubb = cursor.getString(cursor.getColumnIndex("stationIdSub"));

                String stationQr = cursor.getString(cursor.getColumnIndex("stationQr"));
                String stationName = cursor.getString(cursor.getColumnIndex("stationName"));
                String stationArea = cursor.getString(cursor.getColumnIndex("stationArea"));
                String stationType = cursor.getString(cursor.getColumnIndex("stationType"));

                double latX = cursor.getDouble(cursor.getColumnIndex("latX"));
                double longY = cursor.getDouble(cursor.getColumnIndex("longY"));

                String stationTemp = cursor.getString(cursor.getColumnIndex("stationTemp"));

                station = new RouteInfo();
                station.region = regionn;
                station.stationId = stationIdd;
                station.stationIdSub = stationIdSubb;
                station.stationQr = stationQr;
                station.stationName = stationName;
                station.stationArea = stationArea;
                station.stationType = stationType;
                station.latX = latX;
                station.longY = longY;
                station.stationTemp = stationTemp;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return station;
    }

    /**
     * Finds stations around lat/lng in three stages: an SQL box filter, then a radius check
     * through GeoMath, then a sort by distance. Each returned station carries the distance from
     * the center that Location.distanceTo computed from its coordinates.
     */
    public ArrayList<RouteInfo> getNearbyStations(double lat, double lng) {

    Location locationA = new Location("centerLocation");
    locationA.setLatitude(lat);
    locationA.setLongitude(lng);

    SharedPreferences preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    // The radius comes from the "RADIUS" key in "app_pref", defaulting to 1000. The same value
    // sizes the SQL box, via mapRadius, and drives the later isWithinDistance filter.
    int radius = preferences.getInt("RADIUS", 1000);

    // The center is rounded to float precision here, because PointF holds floats. The Location
    // objects above and below keep the full double values.
    double dLatitude = (float)lat;
    double dLongitude = (float)lng;

    PointF center = new PointF((float) dLatitude, (float) dLongitude);
    // bounding box slightly larger than the search radius
    double mapRadius = 1.1 * radius;
    // Each call returns a point at mapRadius from the center along bearings 0, 90, 180 and 270.
    // With the default radius, mapRadius is 1100.0. The SQL below reads x as latitude and y as
    // longitude, matching how center was built.
    PointF top = GeoMath.destinationPoint(center, mapRadius, 0);
    PointF right = GeoMath.destinationPoint(center, mapRadius, 90);
    PointF bottom = GeoMath.destinationPoint(center, mapRadius, 180);
    PointF left = GeoMath.destinationPoint(center, mapRadius, 270);

    String sql = "select ifnull(region,'') region, ifnull(stationId,'') stationId, ifnull(stationIdSub,'') stationIdSub, ifnull(stationQr,'')  stationQr, ifnull(stationName,'') stationName, ifnull(stationArea,'') stationArea, ifnull(stationType,'') stationType, ifnull(latX,0) latX,  ifnull(longY,0) longY,  ifnull(stationTemp,'') stationTemp ";

    sql += " from " + stationTable;
    sql += " where " + "useYn = 'Y' ";
    // Filters on the raw column, so stations without a QR code are skipped even though the select
    // list would otherwise report them as an empty string.
    sql += " and stationQr is not null ";
    // The bounds are spliced into the SQL as float strings rather than bound as arguments. The
    // comparisons are strict, so a station exactly on an edge is left out. A NULL latX or longY
    // makes the comparison NULL, so stations without coordinates never pass.
    sql += " and " + " latX " + " > " + String.valueOf(bottom.x);
    sql += " and " + " latX " + " < " + String.valueOf(top.x);
    sql += " and " + " longY " + " < " + String.valueOf(right.y);
    sql += " and " + " longY " + " > " + String.valueOf(left.y);
    sql += " ";

    ArrayList<RouteInfo> stationList = new ArrayList<RouteInfo>();
    Cursor cursor = null;

    try {
        // No selection arguments are passed, since every value is already in the SQL text.
        cursor = database.rawQuery(sql, null);
        // One Location is reused for all rows. Each setLatitude/setLongitude pair overwrites the
        // previous station before distanceTo reads it.
        Location locationB = new Location("targetLocation");

        while (cursor.moveToNext()) {
            String region = cursor.getString(cursor.getColumnIndex("region"));
            String stationId = cursor.getString(cursor.getColumnIndex("stationId"));
            String stationIdSub = cursor.getString(cursor.getColumnIndex("stationIdSub"));
            String stationQr = cursor.getString(cursor.getColumnIndex("stationQr"));
            String stationName = cursor.getString(cursor.getColumnIndex("stationName"));
            String stationArea = cursor.getString(cursor.getColumnIndex("stationArea"));
            String stationType = cursor.getString(cursor.getColumnIndex("stationType"));

            double latX = cursor.getDouble(cursor.getColumnIndex("latX"));
            double longY = cursor.getDouble(cursor.getColumnIndex("longY"));
            String stationTemp = cursor.getString(cursor.getColumnIndex("stationTemp"));

            locationB.setLatitude(latX);
            locationB.setLongitude(longY);

            // distanceTo returns metres as a float. The value is widened to double and stored on
            // the station for the sort below.
            double tempDist = locationA.distanceTo(locationB);

            RouteInfo station = new RouteInfo();
            station.region = region;
            station.stationId = stationId;
            station.stationIdSub = stationIdSub;
            station.stationQr = stationQr;
            station.stationName = stationName;
            station.stationArea = stationArea;
            station.stationType = stationType;
            station.latX = latX;
            station.longY = longY;
            station.stationTemp = stationTemp;
            station.distanceFromCenter = tempDist;

            stationList.add(station);
        }

    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }

    // Iterating from the end lets remove(i) shift only entries that have already been checked.
    // With three stations where the first and last fail, index 2 goes first, then index 0, and
    // nothing is skipped.
    int count = stationList.size();

    // drop stations of the bounding box that lie outside the radius
    for (int i = count - 1; i >= 0; i--) {
        try {

            RouteInfo tstation = stationList.get(i);
            double tlat = tstation.latX;
            double tlng = tstation.longY;

            // The check uses float points, so it works on the same rounded precision as the center
            // rather than on the doubles used for distanceFromCenter.
            PointF point = new PointF((float) tlat, (float) tlng);

            if (!GeoMath.isWithinDistance(center, point, radius)) {
                stationList.remove(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A station whose check throws is removed as well, so the result only holds stations
            // that passed isWithinDistance.
            stationList.remove(i);
        }
    }

    // Sorts the survivors nearest-first with distanceComparator. If the query failed, the list may
    // be empty or partial, and it is still returned.
    Collections.sort(stationList, distanceComparator);

    return stationList;
}
}
