/*
 * MutableLiveData that reports its own activation and deactivation to an optional listener after
 * LiveData's own handling, passing itself so one listener can serve several instances; a null
 * listener silences the reports.
 */
package app.livedata;

import androidx.lifecycle.MutableLiveData;

public class ActivationAwareLiveData<T> extends MutableLiveData<T> {

    private final ActivationListener listener;

    public ActivationAwareLiveData(ActivationListener listener) {
        this.listener = listener;
    }

    public ActivationAwareLiveData(ActivationListener listener, T value) {
        super(value);
        this.listener = listener;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (listener != null) listener.onActive(this);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (listener != null) listener.onInactive(this);
    }
}
