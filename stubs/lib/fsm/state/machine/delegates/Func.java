/*
 * Stand-in for lib.fsm.state.machine.delegates.Func: stateless4j 2.5.0's Func (call()) under the
 * name the code imports.
 */
package lib.fsm.state.machine.delegates;

public interface Func<R> extends com.github.oxo42.stateless4j.delegates.Func<R> {
}
