// Stand-in for Google Maps' MapView (the map renderer needs Play services, which do not run
// here): a plain view that fits its markers into its area and draws each as a dot with its title.
// No map tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8F0E0);
        dot.setColor(Color.RED);
        text.setColor(Color.BLACK);
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * These lifecycle calls do nothing. The real MapView needs onCreate and the others forwarded
     * before it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.markers.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker m : map.markers) {
            minLat = Math.min(minLat, m.getPosition().latitude);
            maxLat = Math.max(maxLat, m.getPosition().latitude);
            minLng = Math.min(minLng, m.getPosition().longitude);
            maxLng = Math.max(maxLng, m.getPosition().longitude);
        }
        float pad = 40 * getResources().getDisplayMetrics().density;
        double latSpan = Math.max(maxLat - minLat, 1e-4);
        double lngSpan = Math.max(maxLng - minLng, 1e-4);
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker m : map.markers) {
            float x = (float) (pad + (m.getPosition().longitude - minLng) / lngSpan * (getWidth() - 2 * pad));
            float y = (float) (pad + (maxLat - m.getPosition().latitude) / latSpan * (getHeight() - 2 * pad));
            canvas.drawCircle(x, y, radius, dot);
            if (m.getTitle() != null) {
                canvas.drawText(m.getTitle(), x + radius * 1.5f, y + radius / 2, text);
            }
        }
    }
}
