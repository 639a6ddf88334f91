/*
 * Runs LiveData calls that must happen on the main thread. Each method acts at once when called on
 * the main looper's thread; otherwise it hands the same call to the TaskScheduler as a Runnable. A
 * call from a background thread therefore returns before its effect, and its order against other
 * posted work is up to the scheduler.
 */
package app.livedata;

import android.os.Build;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import pl.rendator.rfcore.scheduler.TaskScheduler;

public class MainThreadDispatcher {

    private final TaskScheduler scheduler;

    public MainThreadDispatcher(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    private boolean isMainThread() {
        // isCurrentThread exists from API 23 (M); older versions compare the main looper with this
        // thread's looper, which is null on threads that have none.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Looper.getMainLooper().isCurrentThread() :
                (Looper.getMainLooper() == Looper.myLooper());
    }

    public <T> void observe(LiveData<T> liveData, LifecycleOwner lifecycleOwner, Observer<? super T> observer) {
        if (isMainThread()) {
            liveData.observe(lifecycleOwner, observer);
        } else {
            scheduler.post(() -> liveData.observe(lifecycleOwner, observer));
        }
    }

    public <T> void observeForever(LiveData<T> liveData, Observer<? super T> observer) {
        if (isMainThread()) {
            liveData.observeForever(observer);
        } else {
            scheduler.post(() -> liveData.observeForever(observer));
        }
    }

    public <T> void removeObserver(LiveData<T> liveData, Observer<? super T> observer) {
        if (isMainThread()) {
            liveData.removeObserver(observer);
        } else {
            scheduler.post(() -> liveData.removeObserver(observer));
        }
    }

    public void post(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            scheduler.post(runnable);
        }
    }

    /**
     * The value is captured at call time: if a background call posts A and the main thread then
     * sets B inline, A is applied later and ends as the value.
     */
    public <T> void setValue(final MutableLiveData<T> liveData, final T value) {
        if (isMainThread()) {
            liveData.setValue(value);
        } else {
            scheduler.post(() -> liveData.setValue(value));
        }
    }
}
