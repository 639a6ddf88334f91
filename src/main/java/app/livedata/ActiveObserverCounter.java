/*
 * Turns activation callbacks from several LiveData instances into one shared signal: onFirstActive
 * when the first one becomes active, and onLastInactive when the last one goes inactive.
 */
package app.livedata;

import androidx.lifecycle.LiveData;

public abstract class ActiveObserverCounter implements ActivationListener {

    public static final String TAG = "k";

    /**
     * LiveData calls onActive only when going from zero to some active observers, so this counts
     * active LiveData instances sharing this listener, not observers.
     */
    private int observerCount = 0;

    @Override
    public synchronized void onActive(LiveData<?> liveData) {
        observerCount++;
        if (observerCount == 1) {
            onFirstActive();
        }
    }

    @Override
    public synchronized void onInactive(LiveData<?> liveData) {
        observerCount--;
        if (observerCount == 0) {
            onLastInactive();
        }
    }

    protected abstract void onFirstActive();

    protected abstract void onLastInactive();

    protected boolean isActive() {
        return observerCount > 0;
    }
}
