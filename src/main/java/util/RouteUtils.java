/*
 * Static helpers for the app's screens: theme and size conversions, one shared toast, device-state
 * checks, and formatters that turn raw route, stop and arrival fields into labels. The formatters
 * return "" or the input itself for null, empty or unparseable input instead of throwing. The two
 * comparators share number() to sort text fields numerically, with missing values last.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.info.RouteInfo;

import com.bravitra.agplove53.y2014.sejongbus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Labels, colours and small helpers shared by the screens, the widgets and the alarm. */
public class RouteUtils {
    /**
     * The one toast on screen; showMessage cancels it before showing the next, so quick repeats do
     * not queue up.
     */
    public static Toast toast;

    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an attribute that points at a colour resource yields the colour
        // itself in data.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** The language the app shows its texts in. */
    public static String getLanguage(Context context) {
        // Always Korean, whatever the context.
        return "ko";
    }

    public static int dpToPx(Context context, int dp) {
        // Example: at density 2.0, 16 dp gives 32 px; at density 1.5, 3 dp gives 4.5, which rounds
        // to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static void showToast(Context context, String message) {
        showMessage(context, message, false, 0);
    }

    /** A toast that replaces the one before it; long when asked. */
    public static void showMessage(Context context, String message, boolean longDuration, int kind) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public static long parseDate(String date, String pattern) {
        try {
            // Any parse failure, including a null date or text that does not match the pattern,
            // gives 0.
            return new SimpleDateFormat(pattern, Locale.KOREA).parse(date).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static Bitmap createTextBitmap(String text, float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        // ascent is negative, so baseline is the distance from the top edge down to the text's
        // baseline.
        float baseline = -paint.ascent();
        // At least one pixel each way, because Bitmap.createBitmap rejects a zero size, which an
        // empty text would otherwise give.
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f));
        int height = Math.max(1, (int) (baseline + paint.descent() + 0.5f));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, baseline, paint);
        return bitmap;
    }

    /** Hides the soft keyboard of the screen. */
    public static void prepareScreen(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** True when the device's location services are off. */
    public static boolean needsLocationSettings(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Also true when there is no location manager; either the GPS or the network provider
        // being on is enough for false.
        return lm == null || !(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isDataSavingMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static int getRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am == null ? AudioManager.RINGER_MODE_NORMAL : am.getRingerMode();
    }

    public static boolean isValidColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            // parseColor accepts #RRGGBB, #AARRGGBB and a few colour names; anything else throws.
            android.graphics.Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** True when there is no record, or it names no route, no stop and holds no route. */
    public static boolean isEmpty(RouteInfo vo) {
        return vo == null || (TextUtils.isEmpty(vo.routeId) && TextUtils.isEmpty(vo.stationId) && vo.route == null);
    }

    public static boolean isWithinTime(int fromHour, int fromMinute, int toHour, int toMinute) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Both ends are inclusive and compared as minutes of the day. A window crossing midnight,
        // such as 23:00 to 01:00, needs minutes at least 1380 and at most 60, so it never matches.
        return minutes >= fromHour * 60 + fromMinute && minutes <= toHour * 60 + toMinute;
    }

    /** Days from the first yyyyMMdd date to the second. */
    public static long daysBetween(String from, String to) {
        long a = parseDate(from, "yyyyMMdd");
        long b = parseDate(to, "yyyyMMdd");
        // The added 12 hours absorb a day of 23 or 25 hours before truncation: a 24-hour gap is
        // 1.5 days and counts as 1, and a 23-hour gap is about 1.46 and still counts as 1. An
        // unparseable date counts as 0 ms.
        return TimeUnit.MILLISECONDS.toDays(b - a + TimeUnit.HOURS.toMillis(12));
    }

    // ---- city, region and route-type labels ----

    /** The city a code stands for: "007" Sejong, "000" the metro. */
    public static String getCityLabel(String code) {
        if ("000".equals(code)) {
            return "지하철";
        }
        if ("007".equals(code)) {
            return "세종";
        }
        // Any other code is shown as it is; null or empty gives "".
        return TextUtils.isEmpty(code) ? "" : code;
    }

    public static String getRegionLabel(String code) {
        if ("000".equals(code) || "007".equals(code)) {
            return getCityLabel(code);
        }
        // Any other code is read as a route type, so an unknown code gets the default route-type
        // name.
        return getRouteTypeName(code);
    }

    public static String getRegionCode(String code) {
        // A non-empty code gets a leading space; null or empty gives "" with no stray space.
        return TextUtils.isEmpty(code) ? "" : " " + code;
    }

    public static String getRegionColor(String code) {
        return "000".equals(code) ? "#FF0052A4" : getRouteTypeColor(code);
    }

    public static String prepareRouteType(String kind) {
        return TextUtils.isEmpty(kind) ? "" : kind.trim();
    }

    public static String getRouteTypeName(String routeType) {
        // The type is trimmed first, so " 2 " matches "2"; null, empty and unknown types all fall
        // to the default.
        switch (routeType == null ? "" : routeType.trim()) {
            case "1": return "급행";
            case "2": return "간선";
            case "3": return "지선";
            case "4": return "마을";
            case "5": return "광역";
            default: return "일반";
        }
    }

    public static String getRouteTypeColor(String routeType) {
        switch (routeType == null ? "" : routeType.trim()) {
            case "1": return "#FFE60012";
            case "2": return "#FF0068B7";
            case "3": return "#FF3CB44A";
            case "4": return "#FFF39800";
            case "5": return "#FF8E44AD";
            default: return "#FF555555";
        }
    }

    /** The prefix before a stop number: none for this city's stops. */
    public static String getTypePrefix(String region) {
        return "000".equals(region) ? "M" : "";
    }

    public static String getStationTypeName(String stationType) {
        switch (stationType == null ? "" : stationType.trim()) {
            case "1": return "중앙차로";
            case "2": return "가로변";
            // Unknown types come back untrimmed, unlike the matched cases.
            default: return stationType == null ? "" : stationType;
        }
    }

    public static String formatNo(String stationNo) {
        return TextUtils.isEmpty(stationNo) ? "" : stationNo.trim();
    }

    public static String getStationCodePrefix(String stationCode) {
        return TextUtils.isEmpty(stationCode) ? "" : stationCode.trim() + " ";
    }

    public static String formatDetail(String detail) {
        return TextUtils.isEmpty(detail) ? "" : detail.trim();
    }

    public static String formatRegion(String region) {
        return getCityLabel(region);
    }

    public static String formatRouteName(String routeTitle) {
        return TextUtils.isEmpty(routeTitle) ? "" : routeTitle.trim() + " ";
    }

    /** "up" and "down" as the direction words shown to a rider. */
    public static String formatDirection(String direction) {
        if (direction == null) {
            return "";
        }
        switch (direction.trim()) {
            case "up": return "상행";
            case "down": return "하행";
            // Any other value passes through trimmed.
            default: return direction.trim();
        }
    }

    // ---- arrival texts ----

    /** Seconds as whole minutes; "-1" for a value that is not a number. */
    public static String formatArrival(String seconds) {
        try {
            // Integer division truncates toward zero: "125" gives "2", "59" gives "0", "-30" gives
            // "0" and "-60" gives "-1". A null or a non-number also gives "-1".
            return String.valueOf(Integer.parseInt(seconds.trim()) / 60);
        } catch (Exception e) {
            return "-1";
        }
    }

    /** Seconds as "N분 M초". */
    public static String formatArrivalTime(String seconds) {
        try {
            int s = Integer.parseInt(seconds.trim());
            // Example: "125" gives 2 minutes and 5 seconds; on failure the input is returned as it
            // is, or "" for null.
            return (s / 60) + "분 " + (s % 60) + "초";
        } catch (Exception e) {
            return seconds == null ? "" : seconds;
        }
    }

    public static String toMinuteDiff(String seconds) {
        return formatArrival(seconds);
    }

    public static String formatRemainTime(String seconds) {
        String minutes = formatArrival(seconds);
        // A real "-60" seconds also yields "-1" minutes, so it prints nothing, the same as bad
        // input.
        return "-1".equals(minutes) ? "" : minutes + "분";
    }

    public static String formatRemainStations(String seconds) {
        // Turns the seconds into whole minutes, then into the clock time from formatMinutes; bad
        // input ends as "".
        return formatMinutes(formatArrival(seconds));
    }

    /** The clock time a bus due in this many minutes arrives at ("HH:mm"); "" when not a number. */
    public static String formatMinutes(String minutes) {
        try {
            int m = Integer.parseInt(minutes.trim());
            if (m < 0) {
                return "";
            }
            // m * 60000L is computed as a long, so large minute counts do not overflow an int.
            // Example: 10 minutes gives the clock time ten minutes from now.
            return new SimpleDateFormat("HH:mm", Locale.KOREA).format(new Date(System.currentTimeMillis() + m * 60000L));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatPosition(String cityCode, String position) {
        return TextUtils.isEmpty(position) ? "" : position.trim();
    }

    public static String formatDistance(String cityCode, String meters) {
        try {
            double m = Double.parseDouble(meters.trim());
            // Example: "1500" gives "1.5km", and "999.9" gives "999m" because the cast truncates.
            return m >= 1000 ? String.format(Locale.KOREA, "%.1fkm", m / 1000) : ((int) m) + "m";
        } catch (Exception e) {
            return "";
        }
    }

    /** The unit of a seat or passenger count. */
    public static String getSeatUnit(Context context, String cityCode) {
        // Code "002" selects the first unit; every other code, null included, selects the second.
        return "002".equals(cityCode) ? "석" : "명";
    }

    public static String getCongestionText(String cityCode, String congestion) {
        switch (congestion == null ? "" : congestion.trim()) {
            case "1": return "여유";
            case "2": return "보통";
            case "3": return "혼잡";
            case "4": return "매우혼잡";
            default: return "";
        }
    }

    /** Stop lists in route order, then by route number. */
    public static class StopOrderComparator implements Comparator<RouteInfo> {
        @Override
        public int compare(RouteInfo a, RouteInfo b) {
            int c = Long.compare(number(a.routeSeq), number(b.routeSeq));
            // Sorts by routeSeq as a number, then by routeName; a missing or digit-less value
            // sorts after all others.
            return c != 0 ? c : Long.compare(number(a.routeName), number(b.routeName));
        }
    }

    /** Buses of one route: arriving ones first, soonest first, then by stops to go. */
    public static class RouteOrderComparator implements Comparator<RouteInfo> {
        @Override
        public int compare(RouteInfo a, RouteInfo b) {
            // Example: an "OK" bus with arrivalInfo 120 comes before an "OK" bus with 300, and
            // both come before any "START" bus; remaining ties go to fewer remainingStops.
            int c = Integer.compare(rank(a.arrivalStatus), rank(b.arrivalStatus));
            if (c == 0) {
                c = Long.compare(number(a.arrivalInfo), number(b.arrivalInfo));
            }
            return c != 0 ? c : Long.compare(number(a.remainingStops), number(b.remainingStops));
        }

        private static int rank(String status) {
            if ("OK".equals(status)) return 0;
            if ("START".equals(status)) return 1;
            if ("TURN".equals(status)) return 2;
            // Any other status, null included, ranks last.
            return 3;
        }
    }

    static long number(String s) {
        if (s == null) {
            return Long.MAX_VALUE;
        }
        // Non-digits are dropped before parsing, so "12-1" reads as 121 and "9A" as 9.
        String digits = s.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? Long.MAX_VALUE : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            // A value with too many digits for a long also sorts last.
            return Long.MAX_VALUE;
        }
    }
}
