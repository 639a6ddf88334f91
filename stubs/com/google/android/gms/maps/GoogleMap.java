/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps.GoogleMap), with only the
 * members the app calls. The stand-in SupportMapFragment never hands out a map, so nothing in the
 * Robolectric host implements this.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public interface GoogleMap {

    TileOverlay addTileOverlay(TileOverlayOptions options);

    Marker addMarker(MarkerOptions options);

    void animateCamera(CameraUpdate update, CancelableCallback callback);

    CameraPosition getCameraPosition();

    Projection getProjection();

    void setMyLocationEnabled(boolean enabled);

    UiSettings getUiSettings();

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void setOnMyLocationChangeListener(OnMyLocationChangeListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
