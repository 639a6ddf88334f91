/*
 * Wraps the "getId" response map and exposes its "id" entry as a string.
 */
package app.identity;

import java.util.Map;

import app.model.MapReader;

public class IdResponse extends MapReader {
    public IdResponse(Map<String, Object> values) {
        super(values);
    }

    public String getId() {
        return getString("id");
    }
}
