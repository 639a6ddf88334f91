/*
 * Implemented by tests that take a Creator for building further tests; creators call attach with
 * themselves.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

public interface Attachable<T extends NetworkTest<? extends NamedTask>> {
    void attach(Creator<T> creator);
}
