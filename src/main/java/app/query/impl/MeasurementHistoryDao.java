/*
 * History that can be given a MeasurementDao through attach.
 */
package app.query.impl;

import app.query.History;

public interface MeasurementHistoryDao<T> extends History<T> {
    void attach(MeasurementDao database);
}
