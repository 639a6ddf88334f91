/*
 * Immutable wrapper around an Android Location that adds a mock-location flag supplied by the
 * caller and the device time at which the wrapper was made. The accessors read straight through to
 * the wrapped Location. The factory turns a null Location into a null sample, so the accessors
 * never meet a null Location.
 */
package org.app.core.location;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;

import java.util.Date;

public class LocationSample {
    private final Location location;
    private final long createdAt;
    private final boolean mockEnabled;

    private LocationSample(Location location, boolean mockEnabled) {
        this.location = location;
        this.mockEnabled = mockEnabled;
        // Creation time on this device, independent of the fix time returned by getTime.
        this.createdAt = new Date().getTime();
    }

    public static LocationSample of(Location location, boolean mockEnabled) {
        return location == null ? null : new LocationSample(location, mockEnabled);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static Boolean isMockFromProvider(Location location) {
        // The && pair is the ternary's whole condition: below JELLY_BEAN_MR2, or for a null
        // location, the result is null rather than false, so callers must handle three outcomes.
        return (location != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? location.isFromMockProvider() : null;
    }

    public float distanceTo(LocationSample dest) {
        // Distance in meters between the two wrapped fixes; dest must be non-null.
        return this.location.distanceTo(dest.location);
    }

    public float getAccuracy() {
        return this.location.getAccuracy();
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public double getLatitude() {
        return this.location.getLatitude();
    }

    public double getLongitude() {
        return this.location.getLongitude();
    }

    public String getProvider() {
        return this.location.getProvider();
    }

    public long getTime() {
        return this.location.getTime();
    }

    public boolean hasAccuracy() {
        return this.location.hasAccuracy();
    }

    public Boolean getMockFlag() {
        return isMockFromProvider(this.location);
    }

    public boolean isMockEnabled() {
        return mockEnabled;
    }

    @Override
    public String toString() {
        return "LocationEx{" +
                "mCreatedAt=" + createdAt +
                ", mLocation=" + location +
                ", mIsMockEnabled=" + mockEnabled +
                '}';
    }
}
