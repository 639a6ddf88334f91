/*
 * Abstract base that passes every Logger call to a delegate given at construction, so subclasses
 * override only the methods they need to change. A null delegate is allowed: each method then does
 * nothing, and getTag returns an empty string.
 */
package app.log;

public abstract class ForwardingLogger implements Logger {

    /**
     * Fixed for the object's lifetime, yet every method checks it for null on each call instead of
     * once in the constructor.
     */
    private final Logger delegate;

    public ForwardingLogger(Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void verbose(String tag, String message) {
        if (delegate != null) {
            delegate.verbose(tag, message);
        }
    }

    @Override
    public void verboseWithThrowable(String tag, String message, Throwable t) {
        if (delegate != null) {
            delegate.verboseWithThrowable(tag, message, t);
        }
    }

    @Override
    public void error(String tag, String message) {
        if (delegate != null) {
            delegate.error(tag, message);
        }
    }

    @Override
    public void errorWithThrowable(String tag, String message, Throwable t) {
        if (delegate != null) {
            delegate.errorWithThrowable(tag, message, t);
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (delegate != null) {
            delegate.debug(tag, message);
        }
    }

    @Override
    public void debugWithThrowable(String tag, String message, Throwable t) {
        if (delegate != null) {
            delegate.debugWithThrowable(tag, message, t);
        }
    }

    @Override
    public String getTag() {
        return (delegate != null) ? delegate.getTag() : "";
    }

    @Override
    public void setTag(String tag) {
        if (delegate != null) {
            delegate.setTag(tag);
        }
    }
}
