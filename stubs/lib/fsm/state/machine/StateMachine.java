/*
 * Stand-in for the state-machine library the code imports as lib.fsm.state.machine: a thin layer
 * over com.github.oxo42:stateless4j 2.5.0 (which does all the work) adding the trace-logger hook
 * setLogger(TraceLogger) that stateless4j 2.5.0 lacks.
 */
package lib.fsm.state.machine;

import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Func;

import lib.fsm.state.machine.logging.TraceLogger;

public class StateMachine<S, T> extends com.github.oxo42.stateless4j.StateMachine<S, T> {

    private TraceLogger logger;

    public StateMachine(S initialState, com.github.oxo42.stateless4j.StateMachineConfig<S, T> config) {
        super(initialState, config);
    }

    public StateMachine(S initialState, Func<S> stateAccessor, Action1<S> stateMutator,
                        com.github.oxo42.stateless4j.StateMachineConfig<S, T> config) {
        super(initialState, stateAccessor, stateMutator, config);
    }

    public void setLogger(TraceLogger logger) {
        this.logger = logger;
    }

    @Override
    protected void publicFire(T trigger, Object... args) {
        S source = getState();
        if (logger != null) {
            logger.log(getClass().getSimpleName(), "Firing " + trigger + " in state " + source);
        }
        super.publicFire(trigger, args);
        if (logger != null && !source.equals(getState())) {
            logger.log(getClass().getSimpleName(), "State " + source + " -> " + getState());
        }
    }
}
