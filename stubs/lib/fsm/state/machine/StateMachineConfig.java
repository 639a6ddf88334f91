/*
 * Stand-in for lib.fsm.state.machine.StateMachineConfig: the configuration of
 * com.github.oxo42:stateless4j 2.5.0 under the name the code imports.
 */
package lib.fsm.state.machine;

public class StateMachineConfig<S, T> extends com.github.oxo42.stateless4j.StateMachineConfig<S, T> {
}
