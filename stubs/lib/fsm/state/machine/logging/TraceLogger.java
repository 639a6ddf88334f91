/*
 * Stand-in for lib.fsm.state.machine.logging.TraceLogger: receives the trace lines that the
 * stand-in StateMachine writes for each fired trigger and state change.
 */
package lib.fsm.state.machine.logging;

public interface TraceLogger {

    void log(String source, String message);
}
