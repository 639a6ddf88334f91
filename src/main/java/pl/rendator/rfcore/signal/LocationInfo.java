/*
 * Holds one location fix as labelled values, built empty or copied from a LocationSample by
 * fromLocation. Latitude and longitude default to 999 and accuracy to -1, and fromLocation also
 * records the provider and both mock flags.
 */
package pl.rendator.rfcore.signal;

import org.app.core.location.LocationSample;

import pl.rendator.rfcore.signal.value.ByteCountValue;
import pl.rendator.rfcore.signal.value.DefaultedValue;
import pl.rendator.rfcore.signal.value.RawValue;

public class LocationInfo {
    private final ByteCountValue fixDate = new ByteCountValue("Fix date");
    private final RawValue<Double> latitude;
    private final RawValue<Double> longitude;
    private final RawValue<Integer> accuracy;
    private final RawValue<String> provider;
    private final RawValue<Boolean> locationFromMock;
    private final RawValue<Boolean> mockEnabled;

    /**
     * Latitude, longitude and accuracy get defaults so that an unset fix still has a value;
     * provider and the two mock flags are plain RawValue instances.
     */
    private LocationInfo() {
        this.latitude = new DefaultedValue<>("Latitude", "deg", 999D);
        this.longitude = new DefaultedValue<>("Longitude", "deg", 999D);
        this.accuracy = new DefaultedValue<>("Accuracy", "m", -1);
        this.provider = new RawValue<>("Provider", null);
        this.locationFromMock = new RawValue<>("Location from mock", null);
        this.mockEnabled = new RawValue<>("Location mock enabled", null);
    }

    public static LocationInfo newEmpty() {
        return new LocationInfo();
    }

    public static LocationInfo fromLocation(LocationSample location) {
        LocationInfo info = new LocationInfo();

        // A null sample leaves every field in its initial state.
        if (location == null) {
            return info;
        }

        info.fixDate.setRawValue(location.getTime());
        info.latitude.setRawValue(location.getLatitude());
        info.longitude.setRawValue(location.getLongitude());
        // Without accuracy the value is -1, matching the default; otherwise the float is truncated
        // toward zero, so 12.7 becomes 12.
        info.accuracy.setRawValue(location.hasAccuracy() ? (int)location.getAccuracy() : -1);
        info.provider.setRawValue(location.getProvider());
        info.locationFromMock.setRawValue(location.getMockFlag());
        info.mockEnabled.setRawValue(location.isMockEnabled());
        return info;
    }

    public RawValue<Integer> getAccuracy() {
        return this.accuracy;
    }

    public RawValue<Long> getFixDate() {
        return this.fixDate;
    }

    public RawValue<Boolean> getLocationFromMock() {
        return this.locationFromMock;
    }

    public RawValue<Double> getLatitude() {
        return this.latitude;
    }

    public RawValue<Double> getLongitude() {
        return this.longitude;
    }

    public RawValue<Boolean> getMockEnabled() {
        return this.mockEnabled;
    }

    @Override
    public String toString() {
        // Joins each value's string form in field order.
        return "" + fixDate + latitude + longitude + accuracy + provider + locationFromMock + mockEnabled;
    }
}
