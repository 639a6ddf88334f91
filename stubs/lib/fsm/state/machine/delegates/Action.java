/*
 * Stand-in for lib.fsm.state.machine.delegates.Action: a stateless4j 2.5.0 Action whose body is
 * written as execute() (stateless4j calls doIt(), which hands on to it).
 */
package lib.fsm.state.machine.delegates;

public interface Action extends com.github.oxo42.stateless4j.delegates.Action {

    void execute();

    @Override
    default void doIt() {
        execute();
    }
}
