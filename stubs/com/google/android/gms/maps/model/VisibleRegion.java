/*
 * Stand-in for Google Maps' VisibleRegion (com.google.android.gms.maps.model.VisibleRegion), with
 * only the field the app reads.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
