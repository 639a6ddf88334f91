/*
 * Base History that holds the type, the last value and a count. Every new last value is mirrored
 * into a MutableLiveData for observers.
 */
package app.query;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public abstract class LiveHistory<T> implements History<T> {
    private final Class<T> type;
    private final MutableLiveData<T> liveData;
    /**
     * -1 means not yet counted; increment leaves it at -1 until setCount supplies a real value.
     */
    private volatile int count;
    private volatile T last;

    public LiveHistory(Class<T> type) {
        this.type = type;
        this.count = -1;
        this.last = null;

        this.liveData = new MutableLiveData<>();
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public LiveData<T> getLiveData() {
        return liveData;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public T getLast() {
        return last;
    }

    protected void setCount(int count) {
        this.count = count;
    }

    protected void increment() {
        if (count == -1) return;
        count++;
    }

    protected void setLast(T last) {
        this.last = last;
        // postValue may be called from any thread and delivers on the main thread. Quick
        // successive posts can reach observers as only the newest value.
        this.liveData.postValue(last);
    }
}
