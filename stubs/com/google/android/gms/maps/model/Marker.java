/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model.Marker), with only the
 * member the app calls; markers come from a GoogleMap, which the host never has.
 */
package com.google.android.gms.maps.model;

public interface Marker {
    void remove();
}
