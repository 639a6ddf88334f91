/*
 * Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model.TileOverlay), with only
 * the member the app calls; overlays come from a GoogleMap, which the host never has.
 */
package com.google.android.gms.maps.model;

public interface TileOverlay {
    void remove();
}
