/*
 * Holds a volatile lifecycle state, starting at WAITING, that subclasses move to RUNNING and DONE
 * through synchronized helpers.
 */
package app.latency;

public abstract class TaskBase implements NamedTask {

    public enum State {WAITING, RUNNING, DONE}

    private volatile State state = State.WAITING;

    protected synchronized void markDone() {
        this.state = State.DONE;
    }

    protected synchronized void markRunning() {
        this.state = State.RUNNING;
    }
}
