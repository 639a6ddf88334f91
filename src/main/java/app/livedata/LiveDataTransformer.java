/*
 * Builds derived LiveData from existing ones, each as a MediatorLiveData wired to its source:
 * dropping repeats, logging reads and events, mapping values, and switching between inner sources.
 * Only map routes its setup through the MainThreadDispatcher; the other builders attach their
 * source on the calling thread.
 */
package app.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import androidx.arch.core.util.Function;

import app.log.AppLog;

public class LiveDataTransformer {

    private final MainThreadDispatcher dispatcher;

    public LiveDataTransformer(MainThreadDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns a fresh MutableLiveData that already holds value; LiveData's setValue must be called
     * on the main thread.
     */
    public static <T> MutableLiveData<T> just(T value) {
        MutableLiveData<T> liveData = new MutableLiveData<>();
        liveData.setValue(value);
        return liveData;
    }

    public <X> LiveData<X> distinctUntilChanged(LiveData<X> liveData) {
        final MediatorLiveData<X> mediator = new MediatorLiveData<>();
        mediator.addSource(liveData, new Observer<X>() {

            // Null-safe comparison through equals: null to null is no change, and null to a value
            // is a change.
            private boolean isChanged(X oldValue, X newValue) {
                if (oldValue == null) {
                    return newValue != null;
                } else {
                    return !oldValue.equals(newValue);
                }
            }

            @Override
            public void onChanged(X value) {
                // The mediator's own last value is the reference, and an empty mediator reads
                // null, so a null first source value is dropped; for example, source values A, A,
                // null, B emit A, null, B.
                if (isChanged(mediator.getValue(), value)) {
                    mediator.setValue(value);
                }
            }
        });
        return mediator;
    }

    public <X> LiveData<X> logged(final String tag, final String name, LiveData<X> liveData) {

        // Every read through getValue is logged with the current value, which is then returned
        // unchanged.
        final MediatorLiveData<X> mediator = new MediatorLiveData<X>() {
            @Override
            public X getValue() {
                X value = super.getValue();
                AppLog.debug(tag, name + " get " + (value == null ? "null" : value.toString()));
                return value;
            }
        };

        // Each source event is logged and forwarded as is, with no deduplication.
        mediator.addSource(liveData, value -> {
            AppLog.debug(tag, name + " event " + (value == null ? "null" : value.toString()));
            mediator.setValue(value);
        });

        return mediator;
    }

    /**
     * Maps every value of the source with the given function, starting with its current value;
     * the source is attached on the main thread.
     */
    public <X, Y> LiveData<Y> map(final LiveData<X> liveData, final Function<X, Y> function) {

        final MediatorLiveData<Y> mediator = new MediatorLiveData<>();

        dispatcher.post(() -> {

            // The function receives null if the source was never set, and it may run again for the
            // same value once the mediator becomes active and the source redelivers it.
            Observer<X> observer = value -> mediator.setValue(function.apply(value));

            mediator.addSource(liveData, observer);

            // Seeds the mediator from the source's current value without waiting for the mediator
            // to become active.
            observer.onChanged(liveData.getValue());
        });

        return mediator;
    }

    /**
     * Follows the LiveData that the function returns for each source value, starting with the
     * current one.
     */
    public <X, Y> LiveData<Y> switchMap(final LiveData<X> liveData, final Function<X, LiveData<? extends Y>> function) {

        MediatorLiveData<Y> mediator = new MediatorLiveData<>();

        SwitchMapObserver<X, Y> observer = new SwitchMapObserver<>(function, mediator);
        mediator.addSource(liveData, observer);

        // Seeds with the source's current value, even null, so the first inner LiveData is
        // attached at once.
        observer.onChanged(liveData.getValue());

        return mediator;
    }

    /**
     * Holds the inner LiveData currently followed and swaps it only when the function returns a
     * different instance.
     */
    private static class SwitchMapObserver<X, Y> implements Observer<X> {

        private final Function<X, LiveData<? extends Y>> mapper;
        private final MediatorLiveData<Y> result;
        LiveData<? extends Y> currentSource;

        public SwitchMapObserver(Function<X, LiveData<? extends Y>> mapper, MediatorLiveData<Y> result) {
            this.mapper = mapper;
            this.result = result;
        }

        @Override
        public void onChanged(X sourceValue) {
            LiveData<? extends Y> newSource = mapper.apply(sourceValue);
            // Identity check: returning the same instance keeps its subscription and emits nothing
            // new.
            if (currentSource == newSource) {
                return;
            }
            // Detaching first stops the previous inner source from writing into the result after
            // the switch; a null from the function leaves the result following nothing and keeping
            // its last value.
            if (currentSource != null) {
                result.removeSource(currentSource);
            }
            currentSource = newSource;
            if (currentSource != null) {
                result.addSource(currentSource, this::forward);
            }
        }

        private void forward(Y value) {
            result.setValue(value);
        }
    }
}
