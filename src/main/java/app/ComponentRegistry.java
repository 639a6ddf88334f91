/*
 * Keeps one History per class in a concurrent map keyed by each History's own type.
 */
package app;

import app.query.History;

import java.util.concurrent.ConcurrentHashMap;

public class ComponentRegistry implements Registry {

    private final ConcurrentHashMap<Class, History<?>> registry = new ConcurrentHashMap<>();

    @Override
    public <T> History<T> get(Class<T> clazz) {
        return (History<T>) this.registry.get(clazz);
    }

    @Override
    public Iterable<History<?>> getAll() {
        return this.registry.values();
    }

    @Override
    public <T> void register(History<T> value) {
        // Registering the same type again replaces the earlier History.
        this.registry.put(value.getType(), value);
    }

}
