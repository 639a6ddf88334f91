package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.json.JSONObject;

@ParseClassName("Script")
public class Script extends ParseObject {
    
    /**
     * Returns the raw "script" entry of this object.
     */
    public JSONObject getScript() {
        return getJSONObject("script");
    }
}
