package pl.rendator.rfcore.signal.value;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class InternedText extends SignalValue<String, String> {

    /**
     * Shared by every instance and thread. Entries are never removed, so the cache only grows.
     */
    private static final ConcurrentMap<String, String> CACHE = new ConcurrentHashMap<>();

    /**
     * Returns the cached string if there is one, otherwise the input itself. It never adds to the
     * cache.
     */
    public static String intern(String text) {
        if(text == null)
            return null;
        String cached = CACHE.get(text);
        return cached == null ? text : cached;
    }

    public InternedText(String label) {
        super(label, null);
    }

    @Override
    protected String convert(String rawValue) {
        if(isMissing()) {
            return null;
        }
        return intern(rawValue);
    }

    @Override
    protected boolean isInvalid(String rawValue) {
        return rawValue == null || rawValue.isEmpty();
    }

    /**
     * Store raw value as a key, interned as a value, unless the key is already cached, and set
     * the raw value. Later calls to getValue() return the cached interned value.
     * @param rawValue string to be interned
     * @param internedValue interned string to be stored in cache
     */
    public void store(String rawValue, String internedValue) {
        // Null or empty strings are never cached. The raw value is still set, so an empty one
        // reads as missing.
        if(!isInvalid(rawValue) && !isInvalid(internedValue)) {
            // The first mapping for a key wins, and later stores with a different interned value
            // are ignored.
            CACHE.putIfAbsent(rawValue, internedValue);
        }
        setRawValue(rawValue);
    }
}
