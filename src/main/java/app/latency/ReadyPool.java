package app.latency;

import app.task.core.BackgroundTask;

/**
 * Пул тестов, которые выполняются по готовности
 */
public class ReadyPool<T extends LifecycleTask> extends BackgroundTask<T>
        implements ResultCallback<T> {

    public ReadyPool() {
        super(true);
    }

    /**
     * Проверить задание перед выполнением
     * @param value задание
     * @return готовность
     */
    @Override
    protected boolean canRun(T value) {
        if (!super.canRun(value)) {
            // Базовая проверка не пройдена
            return false;
        }
        // A task must pass the base check and also report isReady before it runs.
        return value != null && value.isReady();
    }

    @Override
    protected void onFinished(final T value) {
        value.finish();
        super.onFinished(value);
    }

    @Override
    protected void doWork(final T value) {
        if (value != null) {
            value.execute();
        }
    }

    /**
     * The task runs synchronously on the caller's thread and is then released, which calls finish.
     */
    @Override
    public void onResult(final T source) {
        onStarted(source);
        source.execute();
        onFinished(source);
    }

    @Override
    protected int getTimeLimitMillis(final T task) {
        // No task has a time limit.
        return -1;
    }

}
