/*
 * Static helpers grouped in one class, sharing no state between methods. classifyDay checks that a
 * yyyyMMdd string is a real date and labels it SUN, SATUR or WEEK from its weekday. A weekday that
 * appears in a fixed built-in list is relabelled HOLI. ensureTable and restrictDatabasePermissions
 * prepare a SQLite database: the first creates or checks a table's columns, the second narrows the
 * database file's permissions. The other methods are small integer and string utilities, plus a
 * wrapper that picks a provider class depending on whether the delegate is Serializable.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.inject.Provider;

import logging.LogSink;
import provider.SerializableProvider;
import provider.PlainProvider;

public class AppUtils {

    /**
     * ensureTable and restrictDatabasePermissions take their own logger parameter, which shadows
     * this field inside them.
     */
    public static  LogSink logger;

    // Classifies a yyyyMMdd date as "SUN", "SATUR", "WEEK" or "HOLI"; returns an "ERROR_" value on bad input.
    public static String classifyDay(String dateStr){

        // Every path after validation overwrites this before the return, either with a weekday
        // label or with ERROR_WEEK.
        String ret = "";

        boolean isValidDate = false;
        // Validation is a round trip: parse the string, format the result back and compare.
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // over into another date. The reformatted text then differs and the method returns
        // ERROR_VERIFY. A null or empty input throws inside parse, is swallowed, and also ends as
        // ERROR_VERIFY.
        SimpleDateFormat s_df1 = new SimpleDateFormat("yyyyMMdd", Locale.KOREA );
        SimpleDateFormat s_df2 = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Date s_date;
        try {
            s_date = s_df1.parse(dateStr);
            String javaYyyyMMdd = s_df2.format(s_date);
            // The canonical form has only digits, so ignoring case gives the same result as exact
            // equality here.
            if(javaYyyyMMdd.equalsIgnoreCase(dateStr)) {
                isValidDate = true;
            }
        } catch (Exception e) {
        }
        if(!isValidDate)
            return "ERROR_VERIFY";


        // This parse uses the same pattern and locale as the check above, which already succeeded.
        // Any exception here is therefore unexpected, and the catch maps it to ERROR_WEEK.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Date date;
        try {
            date = df.parse(dateStr);

            // The calendar and the parser both use the default time zone, so the parsed midnight
            // falls on the same calendar day.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            String ndayStr = "";

            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and all seven are matched below,
            // so the default branch is only a guard.
            int nday = cal.get(Calendar.DAY_OF_WEEK) ;
            switch (nday) {
                case Calendar.SUNDAY:
                    ndayStr = "SUN";
                    break ;
                case Calendar.MONDAY :
                    ndayStr = "WEEK";
                    break ;
                case Calendar.TUESDAY :
                    ndayStr = "WEEK";
                    break ;
                case Calendar.WEDNESDAY :
                    ndayStr = "WEEK";
                    break ;
                case Calendar.THURSDAY :
                    ndayStr = "WEEK";
                    break ;
                case Calendar.FRIDAY :
                    ndayStr = "WEEK";
                    break ;
                case Calendar.SATURDAY :
                    ndayStr = "SATUR";
                    break ;
                default :
                    ndayStr = "ERROR_WEEK";
                    break ;
            }

            ret = ndayStr;
        } catch (Exception e) {
            e.printStackTrace();
            ret = "ERROR_WEEK";
        }
        // Only weekday results are checked against the list. A listed date that falls on a
        // Saturday or Sunday keeps SATUR or SUN. For example, a listed Monday becomes HOLI, while
        // an unlisted Monday stays WEEK.
        if("WEEK".equals(ret)) {
            // Known holiday dates (yyyyMMdd)
            ArrayList<String> holidayList = new ArrayList<String>();



            // The list is rebuilt on every call and searched linearly. A string that appears more
            // than once changes nothing, because the loop stops at the first match. Dates after
            // the last listed entry can never become HOLI.
            holidayList.add("20160101");
            holidayList.add("20160207");holidayList.add("20160208");holidayList.add("20160209");holidayList.add("20160210");
            holidayList.add("20160301");
            holidayList.add("20160413");
            holidayList.add("20160505");
            holidayList.add("20160514");
            holidayList.add("20160606");
            holidayList.add("20160815");
            holidayList.add("20160914");
            holidayList.add("20160915");
            holidayList.add("20160916");
            holidayList.add("20161003");
            holidayList.add("20161009");
            holidayList.add("20161225");
            holidayList.add("20170101");
            holidayList.add("20170127"); holidayList.add("20170128"); holidayList.add("20170129"); holidayList.add("20170130");
            holidayList.add("20170301");
            holidayList.add("20170503"); holidayList.add("20170505");
            holidayList.add("20170606");
            holidayList.add("20170815");
            holidayList.add("20171003");holidayList.add("20171003");holidayList.add("20171004");holidayList.add("20171005");
            holidayList.add("20171004");holidayList.add("20171009");
            holidayList.add("20171220");holidayList.add("20171225");
            holidayList.add("20180101");
            holidayList.add("20180215");holidayList.add("20180216");holidayList.add("20180217");
            holidayList.add("20180301");
            holidayList.add("20180505");
            holidayList.add("20180522");
            holidayList.add("20180606");holidayList.add("20180613");
            holidayList.add("20180815");
            holidayList.add("20180923");holidayList.add("20180924");holidayList.add("20180925");
            holidayList.add("20181003");
            holidayList.add("20181009");
            holidayList.add("20181225");
            holidayList.add("20190101");
            holidayList.add("20190204");holidayList.add("20190205");holidayList.add("20190206");
            holidayList.add("20190301");
            holidayList.add("20190505");
            holidayList.add("20190512");
            holidayList.add("20190606");
            holidayList.add("20190815");
            holidayList.add("20190912");holidayList.add("20190913");holidayList.add("20190914");
            holidayList.add("20191003");
            holidayList.add("20191009");
            holidayList.add("20191225");
            holidayList.add("20200101");
            holidayList.add("20200124");holidayList.add("20200125");holidayList.add("20200126");
            holidayList.add("20200301");
            holidayList.add("20200415");
            holidayList.add("20200430");holidayList.add("20200505");
            holidayList.add("20200606");
            holidayList.add("20200815");
            holidayList.add("20200930");holidayList.add("20201001");holidayList.add("20201002");holidayList.add("20201003");
            holidayList.add("20201009");
            holidayList.add("20201225");
            holidayList.add("20210101");
            holidayList.add("20210211");holidayList.add("20210212");holidayList.add("20210213");
            holidayList.add("20210301");
            holidayList.add("20210505");
            holidayList.add("20210519");
            holidayList.add("20210606");
            holidayList.add("20210815");
            holidayList.add("20210920");holidayList.add("20210921");holidayList.add("20210922");
            holidayList.add("20211003");
            holidayList.add("20211009");
            holidayList.add("20211225");
            holidayList.add("20220101");
            holidayList.add("20220131");holidayList.add("20220201");holidayList.add("20220202");

            holidayList.add("20220301");
            holidayList.add("20220505");holidayList.add("20220508");
            holidayList.add("20220601");
            holidayList.add("20220606");
            holidayList.add("20220815");
            holidayList.add("20220909");holidayList.add("20220910");holidayList.add("20220911");
            holidayList.add("20221003");
            holidayList.add("20221009");
            holidayList.add("20221221");
            holidayList.add("20221225");
            holidayList.add("20230101");
            holidayList.add("20230121");holidayList.add("20230122");holidayList.add("20230123");
            holidayList.add("20230301");
            holidayList.add("20230505");
            holidayList.add("20230527");
            holidayList.add("20230606");
            holidayList.add("20230815");
            holidayList.add("20230928");holidayList.add("20230929");holidayList.add("20230930");
            holidayList.add("20231003");
            holidayList.add("20231009");
            holidayList.add("20231225");
            holidayList.add("20240101");
            holidayList.add("20240209");holidayList.add("20240210");holidayList.add("20240211");
            holidayList.add("20240301");
            holidayList.add("20240410"); holidayList.add("20240505");
            holidayList.add("20240515");
            holidayList.add("20240606");
            holidayList.add("20240815");
            holidayList.add("20240916");holidayList.add("20240917");holidayList.add("20240918");
            holidayList.add("20241003");
            holidayList.add("20241009");
            holidayList.add("20241225");

            holidayList.add("20250101");
            holidayList.add("20250128");holidayList.add("20250129");holidayList.add("20250130");
            holidayList.add("20250301");
            holidayList.add("20250505");
            holidayList.add("20250505");
            holidayList.add("20250606");
            holidayList.add("20250815");
            holidayList.add("20251003");
            holidayList.add("20251005");holidayList.add("20251006");holidayList.add("20251007");
            holidayList.add("20251009");
            holidayList.add("20251225");
            holidayList.add("20260101");
            holidayList.add("20260216");holidayList.add("20260217");holidayList.add("20260218");
            holidayList.add("20260301");
            // Collections.addAll appends in argument order, exactly like the single add calls
            // around it.
            Collections.addAll(holidayList,"20260505", "20260524", "20260606", "20260815");
            Collections.addAll(holidayList,"20260924", "20260925", "20260926", "20261003");
            Collections.addAll(holidayList,"20261009","20261225", "20270101", "20270206");
            Collections.addAll(holidayList,"20270207","20270208","20270301","20270505");
            holidayList.add("20270513");Collections.addAll(holidayList,"20270606", "20270815","20270914","20270915");Collections.addAll(holidayList,"20270916","20271003","20271009","20271225");
            Collections.addAll(holidayList,"20280101","20280126","20280127","20280128");holidayList.add("20280301");holidayList.add("20280502");holidayList.add("20280505");
            holidayList.add("20280606");holidayList.add("20280815");holidayList.add("20281002");holidayList.add("20281003");holidayList.add("20281003");
            holidayList.add("20281004");
            holidayList.add("20281009");holidayList.add("20281225");
            Collections.addAll(holidayList,"20290101","20290212","20290213","20290214");Collections.addAll(holidayList,"20290301","20290505","20290520","20290606");
            Collections.addAll(holidayList,"20290815","20290921","20290922","20290923");Collections.addAll(holidayList,"20291003","20291009","20291225","20300101");
            Collections.addAll(holidayList,"20300202","20300203","20300204","20300301");Collections.addAll(holidayList,"20300505","20300509","20300606","20300815");
            Collections.addAll(holidayList,"20300911","20300912","20300913","20301003"); holidayList.add("20301009");holidayList.add("20301225");

            // Plain string equality works because dateStr has already been shown to equal its own
            // canonical yyyyMMdd form.
            for(String h : holidayList) {
                if(dateStr.equals(h)){
                    ret = "HOLI";
                    break;
                }
            }

        }else if("SATUR".equals(ret)) {

        }else if("SUN".equals(ret)) {

        }

        // The result is one of SUN, SATUR, WEEK, HOLI, ERROR_VERIFY or ERROR_WEEK.
        return ret;
    }
    // Creates the table if it does not exist, adds missing optional columns and checks the required ones.
    public static void ensureTable(com.google.android.gms.measurement.internal.Monitor logger, SQLiteDatabase db, String tableName, String createTableString, String requiredColumns, String[] addColumns) {
        // The monitor is required even when nothing ends up being logged.
        if(logger==null)
            throw new IllegalArgumentException("Monitor must not be null");
        Cursor cursor=null;
        boolean tableExists=false;
        try{
            // Any sqlite_master entry with this name counts as existing, whatever its type. If the
            // lookup itself fails, the error is logged and the table is treated as absent, so the
            // create statement runs next.
            cursor=db.query("SQLITE_MASTER",new String[]{"name"},"name=?",new String[]{tableName},null,null,null);
            tableExists=cursor.moveToFirst();
        }catch(SQLiteException e){
            logger.error.log("Error querying for table",tableName,e);
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        if(!tableExists){
            // The statement runs verbatim and only when the table is absent. An exception from it
            // is not caught and leaves this method.
            db.execSQL(createTableString);
        }
        try{
            HashSet<String> columns=new HashSet();
            // 22 is the length of the two fixed pieces: 14 characters for "SELECT * FROM " and 8
            // for " LIMIT 0".
            StringBuilder sql=new StringBuilder(tableName.length()+22);
            // LIMIT 0 returns the column names without reading any rows. tableName is concatenated
            // straight into the SQL, so it must be a valid identifier.
            sql.append("SELECT * FROM ").append(tableName).append(" LIMIT 0");
            Cursor columnCursor=db.rawQuery(sql.toString(),null);
            try{
                Collections.addAll(columns,columnCursor.getColumnNames());
            }finally{
                columnCursor.close();
            }
            // Names are split on bare commas and not trimmed, so "a, b" looks for a column named "
            // b". Each found name is removed from the set. As a result, a name listed twice fails
            // on its second check and throws. Whatever remains in the set afterwards is neither
            // required nor yet handled.
            String[] required=requiredColumns.split(",");
            int count=required.length;
            for(int i=0;i<count;i++){
                String column=required[i];
                if(!columns.remove(column)){
                    // 35 covers the fixed text: 6 characters for "Table " and 29 for " is missing
                    // required column: ".
                    StringBuilder message=new StringBuilder((tableName.length()+35)+ String.valueOf(column).length());
                    message.append("Table ").append(tableName).append(" is missing required column: ").append(column);
                    throw new SQLiteException(message.toString());
                }
            }
            // addColumns holds pairs of column name and the SQL that adds it
            if(addColumns!=null){
                // The array must have even length, holding name/statement pairs such as {"c",
                // "ALTER TABLE t ADD COLUMN c INTEGER"}. The statement runs only when the name is
                // absent. A trailing name without a statement would index past the end whenever
                // that column is missing.
                for(int i=0;i< addColumns.length;i+=2){
                    if(!columns.remove(addColumns[i]))
                        db.execSQL(addColumns[i+1]);
                }
            }
            // Leftover columns are neither required nor optional. They are only logged, not
            // treated as an error.
            if(!columns.isEmpty())
                logger.error.log("Table has extra columns. table, columns",tableName,TextUtils.join(", ",columns));
        }catch(SQLiteException e){
            // Every SQLiteException from the verification block, including the missing-column one
            // built above, is logged as a warning and rethrown to the caller.
            logger.warn.log("Failed to verify columns on table that was just created",tableName);
            throw e;
        }
    }
    public static void restrictDatabasePermissions(com.google.android.gms.measurement.internal.Monitor logger, SQLiteDatabase db) {
        if(logger==null)
            throw new IllegalArgumentException("Monitor must not be null");
        // The first two calls clear read and write for everyone, and the last two grant them back
        // to the owner only, leaving the owner with read/write access. The order matters: clearing
        // after granting would remove the owner's access as well. Each failure is logged on its
        // own and none of them throws.
        File file=new File(db.getPath());
        if(!file.setReadable(false,false))
            logger.error.log("Failed to turn off database read permission");
        if(!file.setWritable(false,false))
            logger.error.log("Failed to turn off database write permission");
        if(!file.setReadable(true,true))
            logger.error.log("Failed to turn on database read permission for owner");
        if(!file.setWritable(true,true))
            logger.error.log("Failed to turn on database write permission for owner");
    }

    /**
     * Expects min <= max. For example, clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
     */
    public static int clamp(int value, int min, int max) {
        // If min is greater than max, the lower bound wins. For example, clamp(5, 10, 0) returns
        // 10, because 5 < 10 is tested first.
        return value < min ? min : value > max ? max : value;
    }
    /**
     * even must be as long as odd or exactly one character longer; otherwise this throws. For
     * example, "ace" and "bd" give "abcde".
     */
    public static String interleave(String even, String odd){
        // A null argument throws a NullPointerException here, before the length check.
        int oddLength=odd.length();
        int evenLength=even.length();
        // A length difference of 0 or 1 passes. For example, "ab" and "" differ by 2 and throw.
        if(evenLength-oddLength<0||evenLength-oddLength>1){
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder result=new StringBuilder(even.length()+odd.length());
        for(int i=0;i<even.length();i++){
            result.append(even.charAt(i));
            // When even is one character longer, its last character has no partner and is appended
            // alone.
            if(odd.length()>i){
                result.append(odd.charAt(i));
            }
        }
        return result.toString();
    }
    public static final int floorMod(int x, int y) {
        // Java's % keeps the sign of the dividend, so a negative result is shifted up by y. For
        // example, -7 % 3 is -1, which becomes 2, while 7 % 3 stays 1. A y of 0 throws
        // ArithmeticException. With a negative y, a non-negative remainder is returned unchanged,
        // so 7 and -3 give 1.
        int mod = x % y;
        return mod >= 0 ? mod : mod + y;
    }
    public static <T> Provider<T> wrapProvider(Provider<T> delegate) {
        // A delegate that is already one of the two wrapper types is returned as is, so repeated
        // calls do not stack wrappers.
        if (delegate instanceof PlainProvider || delegate instanceof SerializableProvider) {
            return delegate;
        }

        // Among other delegates, those implementing Serializable go to SerializableProvider and
        // the rest go to PlainProvider. A null delegate fails every instanceof test and reaches
        // the PlainProvider constructor.
        if (delegate instanceof Serializable) {
            return new SerializableProvider<>(delegate);
        } else {
            return new PlainProvider<>(delegate);
        }
    }
}
