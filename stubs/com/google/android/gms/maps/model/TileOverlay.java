/*
 * Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model.TileOverlay), with only
 * the member the app calls: an overlay on a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final Runnable remove;

    /** @param remove takes the overlay off its map */
    public TileOverlay(Runnable remove) {
        this.remove = remove;
    }

    public void remove() {
        remove.run();
    }
}
