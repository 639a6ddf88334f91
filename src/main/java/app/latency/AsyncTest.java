package app.latency;

import app.log.AppLog;

public abstract class AsyncTest extends TaskBase implements Runnable, TargetSettings {

    // Описание проблемы, если требуется указать некоторые детали
    private String errorMessage = "";

    /**
     * Задать ошибку, если ещё не установлена
     * @param message подробности ошибки для пользователя
     * @param exception исключение, описание которого добавляется к сообщению
     * @return успех операции (то есть, что никакая другая ошибка не установлена ранее)
     */
    protected boolean reportError(final String message, final Exception exception) {
        return setErrorIfEmpty(message + ": " + AppLog.describeException(exception));
    }

    @Override
    public String getErrorMessage() {
        // This locks on the current message string, not on this, so it is not ordered with the
        // setters. The lock object changes whenever the message is replaced.
        synchronized (errorMessage) {
            return errorMessage;
        }
    }

    protected void setErrorMessage(final String text) {
        synchronized (this) {
            errorMessage = text;
        }
    }

    /**
     * Задать ошибку, если ещё не установлена
     * @param text описание ошибки
     * @return установлена ли ошибка, или другая ошибка была задана ранее
     */
    protected boolean setErrorIfEmpty(final String text) {
        synchronized (this) {
            // The empty string means that no error is set. Only the first error set through this
            // method is kept, while setErrorMessage overwrites it.
            boolean wasEmpty = errorMessage.equals("");
            if (wasEmpty) {
                errorMessage = text;
            }
            return wasEmpty;
        }
    }

}
