/*
 * Stand-in for Google Maps' LatLngBounds (com.google.android.gms.maps.model.LatLngBounds): the box
 * between a south-west and a north-east corner.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        // A box crossing the 180th meridian has its east edge at a smaller longitude.
        if (east < west) {
            east += 360;
        }
        double longitude = (west + east) / 2;
        if (longitude > 180) {
            longitude -= 360;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2, longitude);
    }
}
