/*
 * Spherical-earth helpers: destinationPoint walks a great-circle path from a point, and
 * isWithinDistance compares GeoUtil's metre distance with a radius, inclusively.
 */
package util;

import android.graphics.PointF;

import app.util.GeoUtil;

/** Points as (x = latitude, y = longitude) in degrees. */
public class GeoMath {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    /** The point reached from start after the given metres on the given bearing. */
    public static PointF destinationPoint(PointF start, double meters, double bearingDegrees) {
        // Example: 111,195 m on bearing 0 from (0, 0) is about 0.01745 rad, so the result is about
        // (1, 0).
        double d = meters / EARTH_RADIUS_METERS;
        double b = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(start.x);
        double lon1 = Math.toRadians(start.y);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
        // The longitude is not wrapped, so it can fall outside -180 to 180.
        double lon2 = lon1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new PointF((float) Math.toDegrees(lat2), (float) Math.toDegrees(lon2));
    }

    public static boolean isWithinDistance(PointF center, PointF point, int radiusMeters) {
        return GeoUtil.distance(center.x, center.y, point.x, point.y, "meter") <= radiusMeters;
    }
}
