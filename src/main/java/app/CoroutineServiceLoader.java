/*
 * Supplies fixed provider lists for the coroutine library's exception pre-handlers and main
 * dispatcher factories. Each method builds a one-element list holding a new Android implementation
 * on every call. Any failure while constructing that provider is rethrown as a
 * ServiceConfigurationError.
 */
package app;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/*
 * Fixed service lists used in place of a ServiceLoader lookup.
 */
public final class CoroutineServiceLoader {

    public static Iterator<CoroutineExceptionHandler> exceptionPreHandlers() {
        try {
            return Arrays.<CoroutineExceptionHandler>asList(new AndroidExceptionPreHandler()).iterator();
        } catch (Throwable th) {
            // ServiceConfigurationError is the error ServiceLoader iterators raise, so callers
            // that handle it also see construction failures from here.
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    public static Iterator<MainDispatcherFactory> dispatcherFactories() {
        try {
            return Arrays.<MainDispatcherFactory>asList(new AndroidDispatcherFactory()).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }
}
