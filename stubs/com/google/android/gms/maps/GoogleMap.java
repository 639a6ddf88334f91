/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps.GoogleMap), with only the
 * members the app calls. It draws nothing but keeps what the app gives it: the camera, moved by
 * CameraUpdateFactory's updates; the markers; the tile overlays, whose providers are asked for
 * the tile under the camera, which is fetched as a map fetches the tiles it shows; and the
 * listeners. The my-location layer is fed by the platform's LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class GoogleMap {
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    /** What the map shows: the markers' options and the overlays' tile providers. */
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<UrlTileProvider> overlays = new ArrayList<>();
    /** The tiles asked for, by URL: the fetched image, or null while fetching or if it failed. */
    final Map<String, byte[]> tiles = Collections.synchronizedMap(new LinkedHashMap<>());
    // A new map shows the whole world.
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private final LocationListener myLocation = this::onLocationChanged;

    GoogleMap(Context context) {
        this.context = context;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        UrlTileProvider provider = options.getTileProvider();
        overlays.add(provider);
        loadTiles();
        return new TileOverlay(() -> overlays.remove(provider));
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(options, () -> markers.remove(options));
    }

    /** The camera arrives on the main thread after this call returns, as at an animation's end. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            camera = new CameraPosition(update.target, update.zoom > 0 ? update.zoom : camera.zoom);
            if (callback != null) {
                callback.onFinish();
            }
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
            loadTiles();
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    /** Asks each location provider but the passive one for fixes, as the device feeds a map. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locations.removeUpdates(myLocation);
        if (!enabled) {
            return;
        }
        for (String provider : locations.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locations.requestLocationUpdates(provider, 0, 0, myLocation, Looper.getMainLooper());
            }
        }
    }

    private void onLocationChanged(Location location) {
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Asks each overlay for the tile at the camera's target and zoom, off the main thread. */
    private void loadTiles() {
        int zoom = (int) camera.zoom;
        double[] point = Projection.world(camera.target);
        int x = (int) (point[0] * (1 << zoom));
        int y = (int) (point[1] * (1 << zoom));
        for (UrlTileProvider provider : overlays) {
            CompletableFuture.runAsync(() -> {
                URL url = provider.getTileUrl(x, y, zoom);
                if (url != null && !tiles.containsKey(url.toString())) {
                    tiles.put(url.toString(), null);
                    try (InputStream in = url.openStream()) {
                        tiles.put(url.toString(), in.readAllBytes());
                    } catch (Exception e) {
                        // A tile that cannot be fetched stays blank.
                    }
                }
            });
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
