/*
 * Contract for a typed history of values, with a count, the last value and a LiveData view of that
 * value.
 */
package app.query;

import androidx.lifecycle.LiveData;

public interface History<T> {
    class HistoryException extends Exception {
        private static final long serialVersionUID = -8753562169138164796L;
    }

    Class<T> getType();

    void add(T value);
    int export();
    void clear();
    void updateCount();
    int getCount();

    T getLast();
    LiveData<T> getLiveData();
}
