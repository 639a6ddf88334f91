package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a cloud function call, collected by name.
 */
public class ValueMap {

    private final Map<String, Object> values = new HashMap<>();

    protected void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Map<String, ?> getValues() {
        return values;
    }
}
