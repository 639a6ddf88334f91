package app.model;

import com.parse.ParseClassName;

import app.query.History;
import app.query.impl.SignalBuffer;

@ParseClassName("MapImage")
public class MapImage extends BaseModel {

    /**
     * Pinned MapImages, saved to the server when the history is exported.
     */
    public static History<MapImage> query() {
        return new SignalBuffer<>(MapImage.class, "MapImage");
    }
}
