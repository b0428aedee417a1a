/*
 * Haversine great-circle distance on a sphere of the mean Earth radius. Any unit other than
 * "meter", null included, gives kilometres.
 */
package app.util;

public class GeoUtil {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    /** Great-circle distance between two points in degrees, in metres ("meter") or kilometres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        // One degree of latitude along a meridian makes a equal to sin²(0.5°). That gives R·π/180,
        // about 111,195 m, or 111.195 in any other unit.
        double meters = 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return "meter".equals(unit) ? meters : meters / 1000.0;
    }
}
