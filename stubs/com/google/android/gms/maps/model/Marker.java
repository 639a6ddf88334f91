/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model.Marker), with only the
 * member the app calls: a marker on a GoogleMap, kept with the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions options;
    private final Runnable remove;

    /** @param remove takes the marker off its map */
    public Marker(MarkerOptions options, Runnable remove) {
        this.options = options;
        this.remove = remove;
    }

    public void remove() {
        remove.run();
    }
}
