/*
 * Emits a Group snapshot, holding a timestamp and the registered source list, whenever any added
 * source changes. Each source change posts a fresh Date into lastTouched. While this LiveData is
 * active, its observer on lastTouched turns each Date into a posted Group. Because lastTouched
 * only watches its sources while it is observed, sources are followed only while this LiveData is
 * active.
 */
package app.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupedLiveData extends LiveData<GroupedLiveData.Group> {

    private final List<LiveData<?>> sources = new ArrayList<>();

    private final MediatorLiveData<Date> lastTouched = new MediatorLiveData<>();

    private final Observer<Date> dateObserver = this::emitGroup;

    @Override
    protected void onActive() {
        lastTouched.observeForever(dateObserver);
    }

    @Override
    protected void onInactive() {
        lastTouched.removeObserver(dateObserver);
    }

    public void addSource(LiveData<?> liveData) {
        lastTouched.addSource(liveData, this::touch);
        sources.add(liveData);
    }

    private void touch(Object value) {
        lastTouched.postValue(new Date());
    }

    private void emitGroup(Date date) {
        // The Group holds this same list, so sources added later also show up in earlier
        // snapshots.
        postValue(new Group(date, sources));
    }

    public static class Group {

        public final List<LiveData<?>> values;

        public final Date updatedAt;

        public Group(Date updatedAt, List<LiveData<?>> values) {
            this.values = values;
            this.updatedAt = updatedAt;
        }

        @Override
        public String toString() {
            return "Group{" +
                    "updatedAt=" + updatedAt +
                    ", values=" + values +
                    '}';
        }
    }
}
