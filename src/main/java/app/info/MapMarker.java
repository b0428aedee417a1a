package app.info;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;

/**
 * Fields are public, mutable and not checked for null. The ClusterItem getters return whatever the
 * fields hold at call time.
 */
public class MapMarker implements ClusterItem {

    public LatLng position;
    public String title;
    public String snippet;
    public RouteInfo category;

    public MapMarker(LatLng position, String title, String snippet, RouteInfo category) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.category = category;
    }

    @Override
    public LatLng getPosition() {
        return this.position;
    }

    @Override
    public String getSnippet() {
        return this.snippet;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
