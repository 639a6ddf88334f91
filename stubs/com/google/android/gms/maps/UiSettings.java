/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps.UiSettings), with only the
 * member the app calls; the stand-in map draws no buttons.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
