/*
 * Contract for the log sinks behind AppLog: verbose, debug and error messages, each with and
 * without a Throwable, plus a tag that can be read and set.
 */
package app.log;

public interface Logger {

    void verbose(String tag, String message);

    void verboseWithThrowable(String tag, String message, Throwable t);

    void error(String tag, String message);

    void errorWithThrowable(String tag, String message, Throwable t);

    void debug(String tag, String message);

    void debugWithThrowable(String tag, String message, Throwable t);

    String getTag();

    void setTag(String tag);
}
