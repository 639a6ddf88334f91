package pl.rendator.rfcore.signal.connectivity;

import android.telephony.ServiceState;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import app.reflect.Accessor;
import app.reflect.Reflections;

import bolts.Task;

import pl.rendator.rfcore.signal.ServiceStateSource;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

/**
 * Takes a snapshot of the current telephony source and service state for an event report: every
 * public no-argument getter returning a primitive or a String, keyed by its name without the
 * get/is prefix (e.g. getNetworkType gives "NetworkType").
 */
public class ConnectivityTracker {
    private final TelephonySignalProvider telephonySignalProvider;
    private final ServiceStateSource serviceStateSource;
    private final Accessor accessor;

    public ConnectivityTracker(TelephonySignalProvider telephonySignalProvider, ServiceStateSource serviceStateSource, Accessor accessor) {
        this.telephonySignalProvider = telephonySignalProvider;
        this.serviceStateSource = serviceStateSource;
        this.accessor = accessor;
    }

    /**
     * The current values are taken on the calling thread; the getters run in the background. A
     * missing source or service state leaves its keys out.
     */
    public Task<Map<String, Object>> sample() {
        final SignalSource source = telephonySignalProvider.getSignal().getValue();
        final ServiceState serviceState = serviceStateSource.serviceState.getValue();

        return Task.callInBackground(() -> {
            Map<String, Object> snapshot = new HashMap<>();
            if (source != null) readGetters(SignalSource.class, source, snapshot);
            if (serviceState != null) readGetters(ServiceState.class, serviceState, snapshot);
            return snapshot;
        });
    }

    private void readGetters(Class<?> type, Object target, Map<String, Object> snapshot) {
        Method[] methods = accessor.getDeclaredMethods(type);
        if (methods == null) return;

        for (Method method : methods) {
            int modifiers = method.getModifiers();
            Class<?> returnType = method.getReturnType();
            if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || method.getParameterTypes().length != 0) continue;
            if (returnType == void.class || !(returnType.isPrimitive() || returnType == String.class)) continue;

            String name = method.getName();
            String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : "";
            if (key.isEmpty()) continue;

            // A getter that throws, e.g. for a missing permission, is left out.
            Object value = Reflections.invokeSafely(target, method, Object.class, null);
            if (value != null) snapshot.put(key, value);
        }
    }
}
