/*
 * Stand-in for Google Maps' Projection (com.google.android.gms.maps.Projection), with only the
 * members the app calls: a camera's view of Web Mercator tiles of 256 px, in a nominal map view
 * of 1080x1920 px.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;
    private final double[] center;
    /** The world's width in pixels at the camera's zoom. */
    private final double scale;

    Projection(CameraPosition camera) {
        center = world(camera.target);
        scale = 256 * Math.pow(2, camera.zoom);
    }

    /** A point's place on the map's square world of side 1, from its north-west corner. */
    static double[] world(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[]{point.longitude / 360 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, HEIGHT), fromScreen(WIDTH, 0)));
    }

    public Point toScreenLocation(LatLng location) {
        double[] point = world(location);
        // The nearer copy of the point, east or west.
        double dx = point[0] - center[0] - Math.rint(point[0] - center[0]);
        return new Point((int) Math.round(WIDTH / 2.0 + dx * scale),
                (int) Math.round(HEIGHT / 2.0 + (point[1] - center[1]) * scale));
    }

    private LatLng fromScreen(int x, int y) {
        double wx = center[0] + (x - WIDTH / 2.0) / scale;
        double wy = Math.max(0, Math.min(1, center[1] + (y - HEIGHT / 2.0) / scale));
        // A view wider than the world shows every longitude.
        double longitude = scale <= WIDTH ? (x == 0 ? -180 : 180) : (wx - Math.floor(wx)) * 360 - 180;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), longitude);
    }
}
