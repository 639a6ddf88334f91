/*
 * Stand-in for Google Maps' Projection (com.google.android.gms.maps.Projection), with only the
 * members the app calls; see GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public interface Projection {
    VisibleRegion getVisibleRegion();

    Point toScreenLocation(LatLng location);
}
