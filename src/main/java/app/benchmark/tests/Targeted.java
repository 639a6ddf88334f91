package app.benchmark.tests;

import app.model.Target;

public interface Targeted {
    String getName2();

    /**
     * Returns whether the target was taken.
     */
    boolean accept(Target target);
}
