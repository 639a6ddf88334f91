/*
 * History that keeps only the most recent value. Each add replaces it, and the count becomes 1
 * once a non-null value is stored, otherwise 0.
 */
package app.query;

public class ListHistory<T> extends LiveHistory<T> {
    public ListHistory(Class<T> type) {
        super(type);
    }

    @Override
    public int export() {
        return 0;
    }

    @Override
    public void add(T value) {
        setLast(value);
        updateCount();
    }

    @Override
    public void clear() {

    }

    @Override
    public void updateCount() {
        setCount(getLast() == null ? 0 : 1);
    }
}
