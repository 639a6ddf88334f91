/*
 * Lets a subclass wrap an existing TaskRunner and override only the calls it needs to change,
 * while the rest reach the wrapped task unchanged. The wrapped task is fixed at construction, and
 * state queries such as isIdle, isRunning and getResult report that task's state, not any state of
 * the wrapper.
 */
package app.task.core;

/**
 * Forwards every TaskRunner call to the wrapped task. Subclasses reach that task through getDelegate().
 */
public abstract class DelegatingTask<W extends TaskRunner<T>, T> implements
        TaskRunner<T> {

    private final W task;

    public DelegatingTask(W task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        this.task.cancel();
    }

    @Override
    public boolean isIdle() {
        return this.task.isIdle();
    }

    @Override
    public <W extends T> boolean start(W data, Listener<W> listener) {
        return this.task.start(data, listener);
    }

    @Override
    public T getResult() {
        return this.task.getResult();
    }

    @Override
    public boolean isRunning() {
        return this.task.isRunning();
    }

    protected W getDelegate() {
        return this.task;
    }

    @Override
    public void stop() {
        this.task.stop();
    }
}
