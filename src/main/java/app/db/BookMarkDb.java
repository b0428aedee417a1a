/*
 * Keeps one shared SQLite helper: getInstance builds it once from the application context, and its
 * constructor opens the writable database, which runs onCreate on first use. Writes keep the whole
 * RouteInfo as a Java-serialized BLOB in data. rows() rebuilds each object from that BLOB, then
 * overwrites id, order, itemType, saveKey, saveValue, viewName and the saved date fields from the
 * row's columns. close() shuts the database and drops the shared instance, so the next getInstance
 * opens a fresh one.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import app.info.RouteInfo;

/**
 * The app's own store (bookmark.db): one table of saved rows (bookmarks of a route, a stop or a
 * route at a stop, schedules, and the route-search history, told apart by saveKey) and one of
 * pushed notices.
 */
public class BookMarkDb extends SQLiteOpenHelper {
    public static final String HISTORY = "history";
    public static final String SCHEDULE = "schedule";
    /**
     * The order is the type numbering of getBookmarksByType (1 to 3); query("") matches exactly
     * these keys, so history and schedule rows stay out.
     */
    private static final String[] TYPE_KEYS = {"routeId", "stationId", "routeId_stationId"};

    /**
     * Guarded by the class lock: getInstance is static synchronized and close locks
     * BookMarkDb.class.
     */
    private static BookMarkDb instance;

    public final String tableName = "bookmark";
    public final String noticeTable = "notice";
    /**
     * Opened once in the constructor and shared by every method; after close() it must not be
     * used.
     */
    public SQLiteDatabase database;

    private BookMarkDb(Context context) {
        super(context, "bookmark.db", null, 1);
        database = getWritableDatabase();
    }

    public static synchronized BookMarkDb getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived instance from holding on to a screen.
            instance = new BookMarkDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // insert never sets routeId or routeIdSub, so they stay '' and the UNIQUE key acts on
        // saveKey, saveValue and region; saving the same triple again replaces the old row.
        db.execSQL("CREATE TABLE " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sort INTEGER,"
                + " saveKey TEXT NOT NULL DEFAULT '" + HISTORY + "', saveValue TEXT NOT NULL DEFAULT '', viewName TEXT, data BLOB,"
                + " region TEXT NOT NULL DEFAULT '', routeType TEXT, routeId TEXT NOT NULL DEFAULT '', routeIdSub TEXT NOT NULL DEFAULT '',"
                + " routeNumber TEXT, routeNumberSub TEXT, routeClass TEXT, routeDirection TEXT, routeArea TEXT, distance TEXT,"
                + " drivingCount TEXT, weekInterval TEXT, saturInterval TEXT, holiInterval TEXT, startStationId TEXT, startStation TEXT,"
                + " lastStationId TEXT, lastStation TEXT, turnStationId TEXT, turnStation TEXT, weekStartTime TEXT, weekLastTime TEXT,"
                + " saturStartTime TEXT, saturLastTime TEXT, holiStartTime TEXT, holiLastTime TEXT, company TEXT, tel TEXT, fax TEXT,"
                + " routeTemp TEXT, regdate TEXT, UNIQUE (saveKey, saveValue, region, routeId, routeIdSub))");
        db.execSQL("CREATE TABLE " + noticeTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, url TEXT,"
                + " readYn TEXT NOT NULL DEFAULT 'N', regdate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        super.close();
        synchronized (BookMarkDb.class) {
            // Only the current instance clears the field, so closing a stale helper leaves a newer
            // one in place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public boolean isBookmarked(String region, String saveKey, String saveValue) {
        // region goes through nonNull as in insert, so a null region finds rows saved with ''.
        try (Cursor c = database.rawQuery("SELECT 1 FROM " + tableName + " WHERE region = ? AND saveKey = ? AND saveValue = ?",
                new String[] {nonNull(region), saveKey, saveValue})) {
            return c.moveToFirst();
        }
    }

    /** Saves vo under the key; keepOrder keeps vo.order as its place, else it goes last. */
    public long insert(String saveKey, String saveValue, String title, RouteInfo vo, boolean keepOrder) {
        ContentValues values = new ContentValues();
        values.put("saveKey", saveKey);
        values.put("saveValue", saveValue);
        values.put("viewName", title);
        values.put("region", nonNull(vo.region));
        values.put("data", serialize(vo));
        if (keepOrder) {
            values.put("sort", vo.order);
        } else {
            // The next place after the highest non-history sort: with sorts 1 to 4 the new row
            // gets 5; with no rows, IFNULL gives 0 and the row gets 1.
            try (Cursor c = database.rawQuery("SELECT IFNULL(MAX(sort), 0) + 1 FROM " + tableName + " WHERE saveKey <> ?", new String[] {HISTORY})) {
                c.moveToFirst();
                values.put("sort", c.getInt(0));
            }
        }
        values.put("regdate", now());
        // CONFLICT_REPLACE deletes a clashing row and inserts a new one, so it gets a new id; -1
        // means the insert failed.
        return database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean remove(String region, String saveKey, String saveValue) {
        // True when at least one row was deleted.
        return database.delete(tableName, "region = ? AND saveKey = ? AND saveValue = ?",
                new String[] {nonNull(region), saveKey, saveValue}) > 0;
    }

    /** Bookmarks in their saved order, of one kind, or of every kind for "". */
    public ArrayList<RouteInfo> query(String saveKey) {
        if (saveKey == null || saveKey.isEmpty()) {
            return rows("saveKey IN (?, ?, ?)", TYPE_KEYS);
        }
        return rows("saveKey = ?", new String[] {saveKey});
    }

    /** 1 routes, 2 stops, 3 routes at a stop. */
    public ArrayList<RouteInfo> getBookmarksByType(int type) {
        // A type outside 1 to 3 throws ArrayIndexOutOfBoundsException; 2 gives "stationId".
        return query(TYPE_KEYS[type - 1]);
    }

    /** The schedules, in their saved order. */
    public ArrayList<RouteInfo> getBookmarkList() {
        return rows("saveKey = ?", new String[] {SCHEDULE});
    }

    private ArrayList<RouteInfo> rows(String where, String[] args) {
        ArrayList<RouteInfo> list = new ArrayList<>();
        // where is spliced into the SQL while its values stay bound; the column indices below
        // follow this select list, with data at 5 and regdate at 6.
        try (Cursor c = database.rawQuery("SELECT id, sort, saveKey, saveValue, viewName, data, regdate FROM " + tableName
                + " WHERE " + where + " ORDER BY sort, id", args)) {
            while (c.moveToNext()) {
                // A null or unreadable BLOB yields an empty RouteInfo, so the row is still listed.
                RouteInfo vo = deserialize(c.getBlob(5));
                vo.id = c.getInt(0);
                vo.order = c.getInt(1);
                vo.itemType = 1;
                vo.saveKey = c.getString(2);
                vo.saveValue = c.getString(3);
                vo.viewName = c.getString(4);
                String regdate = c.getString(6);
                vo.savedDateTime = regdate;
                // regdate is "yyyy-MM-dd HH:mm:ss" from now(): the first 10 characters are the
                // date, index 10 is the space, and the rest is the time.
                vo.savedDate = regdate == null ? null : regdate.substring(0, 10);
                vo.savedTime = regdate == null ? null : regdate.substring(11);
                list.add(vo);
            }
        }
        return list;
    }

    public long insertNotice(String title, String content, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("url", url);
        values.put("readYn", "N");
        values.put("regdate", now());
        return database.insert(noticeTable, null, values);
    }

    public boolean updateReadYn(int noticeId, String readYn) {
        ContentValues values = new ContentValues();
        values.put("readYn", readYn);
        // True when a notice with that id matched.
        return database.update(noticeTable, values, "id = ?", new String[] {String.valueOf(noticeId)}) > 0;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        // A new SimpleDateFormat on each call, since one instance is not thread-safe; the time is
        // in the device's default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.KOREA).format(new java.util.Date());
    }

    private static byte[] serialize(RouteInfo vo) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(vo);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Wrapped unchecked, so insert declares no IOException.
            throw new IllegalStateException(e);
        }
    }

    private static RouteInfo deserialize(byte[] data) {
        if (data == null) {
            return new RouteInfo();
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (RouteInfo) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Read failures are swallowed, e.g. an InvalidClassException after an incompatible
            // change to RouteInfo.
            return new RouteInfo();
        }
    }
}
