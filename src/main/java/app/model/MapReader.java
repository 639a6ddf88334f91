package app.model;

import java.util.Map;

/**
 * Typed reads from the map a cloud function returns; a missing key or a value of another type
 * reads as null.
 */
public class MapReader {

    private final Map<String, Object> values;

    public MapReader(Map<String, Object> values) {
        this.values = values;
    }

    public boolean hasValue(String key) {
        return values != null && values.containsKey(key);
    }

    public String getString(String key) {
        return getValueAs(key, String.class);
    }

    public <T> T getValueAs(String key, Class<T> type) {
        if (values == null) return null;
        final Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
