/*
 * Supplies Google Maps with ranking tile URLs by filling a fixed path template with the tile
 * position, the three flags as 1 or 0, the region and the key. The base address comes from the
 * "rendator.rankingService" system property, which is read on every call. Returning null tells the
 * map there is no tile, which happens when key or region is null or the zoom is outside 1 to 20.
 */
package pl.rendator.rendator.map;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * @brief Custom tile provider - an interface between the Google Maps API and custom ranking tiles provided by the server
 */
public class RankingsTileProvider extends UrlTileProvider {
    private final String key;
    private final String region;
    private final boolean ranked;
    private final boolean global;
    private final boolean filtered;

    /**
     * Only key and region are compared, so providers that differ only in the three flags or in
     * tile size are equal. hashCode uses the same two fields to stay consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof RankingsTileProvider))
            return false;

        RankingsTileProvider other = (RankingsTileProvider)o;

        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;

        if (region == null) {
            if (other.region != null)
                return false;
        } else if (!region.equals(other.region))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { key, region });
    }

    public RankingsTileProvider(int width, int height, String key, String region, boolean ranked, boolean global, boolean filtered) {
        super(width, height);
        this.key = key;
        this.region = region;
        this.ranked = ranked;
        this.global = global;
        this.filtered = filtered;
    }

    /**
     * Zoom 0 is rejected, as is anything above 20; x and y are not consulted.
     */
    private boolean isValidZoom(int x, int y, int zoom) {
        // Ignore worldwide map
        return zoom >= 1 && zoom <= 20;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        if (key == null || region == null)
            return null;

        // Locale.US keeps the numbers in ASCII digits whatever the device locale. For x=3, y=5,
        // zoom=4, ranked, not global, filtered, region "pl" and key "abc", the part after the base
        // reads /app/pl/getrankings/tile/3/5/4/0/1/0/1/pl/abc/0.
        final String url = String.format(Locale.US, "%s/app/pl/getrankings/tile/%d/%d/%d/0/%d/%d/%d/%s/%s/0",
                System.getProperty("rendator.rankingService", "https://www.ranking-service.example"), x, y, zoom, ranked ? 1 : 0, global ? 1 : 0, filtered ? 1: 0, region, key);
        if (isValidZoom(x, y, zoom)) {
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                // A malformed base taken from the system property ends here as an AssertionError
                // rather than as a missing tile.
                throw new AssertionError(e);
            }
        } else
            return null;
    }

    public boolean isRanked() {
        return ranked;
    }

    public boolean isGlobal() {
        return global;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public String getKey() {
        return key;
    }

    public String getRegion() {
        return region;
    }
}
