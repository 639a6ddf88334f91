/*
 * Stand-in for Google Maps' UrlTileProvider (com.google.android.gms.maps.model.UrlTileProvider):
 * tiles of the given size in pixels, each fetched from the URL getTileUrl gives.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
