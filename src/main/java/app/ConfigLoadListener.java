/*
 * Passes the result of a Parse config fetch, either the config or the exception, on to the owning
 * ConfigManager's onConfigFetchResult.
 */
package app;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

public final class ConfigLoadListener implements ConfigCallback {
    public final ConfigManager owner;

    public ConfigLoadListener(ConfigManager aThis) {
        this.owner = aThis;
    }

    @Override
    public final void done(final ParseConfig parseConfig, final ParseException parseException) {
        final ConfigManager manager = this.owner;
        manager.onConfigFetchResult(parseConfig, parseException);
    }
}
