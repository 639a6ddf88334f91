/*
 * Implemented by tests that run against an assignable server Target.
 */
package app.benchmark.tests;

import app.model.Target;

public interface Targeted {
    String getServerName();

    boolean setTarget(Target target);
}
