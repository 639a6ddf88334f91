package app.latency;

import app.task.core.BackgroundTask;

/**
 * Пул тестов, которые выполняются по готовности
 */
public class ReadyPool<T extends Task2> extends BackgroundTask<T>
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
    protected boolean isValid(T value) {
        if (!super.isValid(value)) {
            // Базовая проверка не пройдена
            return false;
        }
        // A task must pass the base check and also report isReady before it runs.
        return value != null && value.isReady();
    }

    @Override
    protected void releaseItem(final T value) {
        value.finish();
        super.releaseItem(value);
    }

    @Override
    protected void startItem(final T value) {
        if (value != null) {
            value.execute();
        }
    }

    /**
     * The task runs synchronously on the caller's thread and is then released, which calls finish.
     */
    @Override
    public void process(final T source) {
        onStarted(source);
        source.execute();
        releaseItem(source);
    }

    @Override
    protected int getPriority(final T task) {
        // Every task gets the same priority, -1.
        return -1;
    }

}
