package pl.rendator.rfcore.signal;

import app.livedata.ActiveObserverCounter;
import app.livedata.ActivationAwareLiveData;

/**
 * Source of signal data whose values are registered into the {@link SignalStore}.
 */
public abstract class SignalSource extends ActiveObserverCounter {

    public SignalSource(SignalStore store) {
        this.store = store;
    }

    private final SignalStore store;

    protected <T> ActivationAwareLiveData<T> createRegisteredSignal(SignalStore.Signal<T> signal) {
        // The signal starts as null until the source publishes a value.
        ActivationAwareLiveData<T> live = new ActivationAwareLiveData<>(this, null);
        store.registerSignal(signal, live);
        return live;
    }
}
