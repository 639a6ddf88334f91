/*
 * Contract for storing History objects by class and listing them all.
 */
package app;

import app.query.History;

public interface Registry {

    <T> History<T> get(Class<T> clazz);

    Iterable<History<?>> getAll();

    <T> void register(History<T> value);

}
