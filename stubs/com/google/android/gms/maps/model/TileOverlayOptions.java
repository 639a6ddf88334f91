/*
 * Stand-in for Google Maps' TileOverlayOptions
 * (com.google.android.gms.maps.model.TileOverlayOptions): the tile source of an overlay to add.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private UrlTileProvider tileProvider;

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public UrlTileProvider getTileProvider() {
        return tileProvider;
    }
}
