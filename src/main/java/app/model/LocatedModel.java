package app.model;

/**
 * Base of the records reported for a place on the map.
 */
public abstract class LocatedModel extends BaseModel {
    private final CachedField.DoubleField latitude = new CachedField.DoubleField(this, "latitude");
    private final CachedField.DoubleField longitude = new CachedField.DoubleField(this, "longitude");

    public double getLatitude() {
        return latitude.getValue();
    }

    public double getLongitude() {
        return longitude.getValue();
    }
}
