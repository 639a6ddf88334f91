/*
 * Stand-in for lib.fsm.state.machine.delegates.Action2: a stateless4j 2.5.0 Action2 whose body is
 * written as execute(a, b) (stateless4j calls doIt(a, b), which hands on to it).
 */
package lib.fsm.state.machine.delegates;

public interface Action2<T1, T2> extends com.github.oxo42.stateless4j.delegates.Action2<T1, T2> {

    void execute(T1 arg1, T2 arg2);

    @Override
    default void doIt(T1 arg1, T2 arg2) {
        execute(arg1, arg2);
    }
}
