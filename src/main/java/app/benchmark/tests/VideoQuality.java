/*
 * Lists video qualities, each with a stored numeric code and a text label. The codes are not in
 * label order: 576p has code 7, 720p has 5 and 1080p has 6. fromHeight maps a code back to a
 * quality, and parse maps a label, trimmed and ignoring case, so " 720P " gives P720. parseList
 * keeps only the entries that parse to a known quality.
 */
package app.benchmark.tests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public enum VideoQuality {
    UNKNOWN(0, ""), P144(1, "144p"), P240(2, "240p"), P360(3, "360p"), P480(4, "480p"), P576(7, "576p"), P720(
            5, "720p"), P1080(6,
            "1080p"), P2160(8, "2160p"), P4320(9, "4320p"), P8640(10, "8640p");

    private final int height;
    private final String label;

    VideoQuality(int height, String label) {
        this.height = height;
        this.label = label;
    }

    /**
     * Despite its name, this matches the stored code, so 720 returns UNKNOWN and 5 returns P720.
     */
    public static VideoQuality fromHeight(int height) {
        for (VideoQuality type : values()) {
            if (type.height == height) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static List<VideoQuality> parseList(JSONArray array) {
        List<VideoQuality> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i);
            VideoQuality quality = parse(value);
            if (quality != UNKNOWN) {
                videos.add(quality);
            }
        }
        return videos;
    }

    public static VideoQuality parse(String type) {
        if (type == null) {
            return UNKNOWN;
        }
        type = type.trim().toLowerCase();
        for (VideoQuality v : values()) {
            if (v.label.equals(type)) {
                return v;
            }
        }
        return UNKNOWN;
    }

    public String getLabel() {
        return label;
    }

    public int getHeight() {
        return height;
    }


    @Override
    public String toString() {
        return label;
    }
}
