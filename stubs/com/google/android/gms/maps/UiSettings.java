/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps.UiSettings), with only the
 * member the app calls; see GoogleMap.
 */
package com.google.android.gms.maps;

public interface UiSettings {
    void setMyLocationButtonEnabled(boolean enabled);
}
