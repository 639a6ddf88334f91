/*
 * Chooses an Accessor implementation from the configured SDK level. It falls back to the direct
 * implementation for old levels or when anything during selection throws.
 */
package app.reflect;

import app.BenchmarkConfig;
import app.log.AppLog;
import javax.inject.Provider;

public abstract class AccessorSelector{

    static final private String TAG = "d";

    static Accessor select(BenchmarkConfig config, Provider<DefaultAccessor> defaultAccessorProvider,
                           Provider<ReflectiveAccessor> reflectiveAccessorProvider,
                           Provider<DirectAccessor> directAccessor) {

        try {
            final int sdk = config.sdkVersion;
            // For example, sdk 33 gives DefaultAccessor, 28 or 29 gives ReflectiveAccessor, and 27
            // falls through to DirectAccessor.
            if (sdk >= 30) {
                return defaultAccessorProvider.get();
            } else if (sdk >= 28) {
                return reflectiveAccessorProvider.get();
            }
        } catch ( final Exception e) {
            AppLog.error(TAG, "Error preparing accessor " + e.getMessage());
        }

        return directAccessor.get();
    }
}
