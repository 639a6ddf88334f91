/*
 * Live data base class whose value comes from a PhoneStateListener registered on one fixed
 * telephony source. The listener is registered only while the signal has active observers and the
 * minimal permission signal is TRUE. Activation creates the subclass listener and registers it
 * with the subclass event mask, and deactivation unregisters the listener and clears it.
 * Permission changes, deduplicated and observed through the dispatcher, re-run activation or
 * deactivation while observers are active.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;
import app.log.AppLog;

import pl.rendator.rfcore.signal.telephony.SignalSource;

public abstract class TelephonyListenerSignal<T> extends MutableLiveData<T> {
    private static final String TAG = PhoneStateSource.class.getSimpleName();

    private final SignalSource telephony;
    private final LiveData<Boolean> permission;

    private PhoneStateListener listener;
    private int activeEvents;

    public TelephonyListenerSignal(SignalSource telephony, MainThreadDispatcher dispatcher, LiveDataTransformer transformer, SignalStore store) {
        this.telephony = telephony;
        this.permission = store.PERMISSION_MINIMAL.getValue();
        // The permission observer stays for the object's whole life. distinctUntilChanged stops
        // repeated equal permission values from triggering activation again.
        dispatcher.observeForever(transformer.distinctUntilChanged(permission), this::onPermissionChanged);
    }

    private void onPermissionChanged(Boolean permitted) {
        // Permission changes while inactive are ignored; onActive() checks permission again on the next
        // activation.
        if (!hasActiveObservers()) return; // do not care when not active
        // A grant while active registers the listener, and any other value, including null,
        // unregisters it.
        if (Boolean.TRUE.equals(permitted)) {
            onActive();
        } else {
            onInactive();
        }
    }

    protected abstract int getListenEvents();

    protected abstract PhoneStateListener createListener();

    /**
     * A SecurityException is swallowed and reported as false. The callers in this class ignore the
     * result, so after a refused registration the listener field is still set.
     */
    private boolean listenSafely(SignalSource source, PhoneStateListener listener, int events) {
        try {
            source.listen(listener, events);
            return true;
        } catch (SecurityException ignored) {
        }
        return false;
    }

    @Override
    protected final void onActive() {
        // Only an exact TRUE activates; null or false skip activation until a later permission
        // change.
        if (Boolean.TRUE.equals(permission.getValue())) {
            activate();
        }
    }

    @Override
    protected final void onInactive() {
        // Deactivation runs only when a listener exists, so going inactive without a prior
        // activation does nothing.
        if (listener != null) {
            deactivate();
        }
    }

    protected void activate() {
        AppLog.debug(TAG, "Activating...");
        listener = createListener();
        activeEvents = getListenEvents();
        listenSafely(telephony, listener, activeEvents);
    }

    protected void deactivate() {
        AppLog.debug(TAG, "Deactivating...");
        // The same listener is passed with LISTEN_NONE before the field is cleared; in the reverse
        // order, null would be passed.
        listenSafely(telephony, listener, PhoneStateListener.LISTEN_NONE);
        listener = null;
        activeEvents = PhoneStateListener.LISTEN_NONE;
    }

    public SignalSource getTelephony() {
        return telephony;
    }
}
