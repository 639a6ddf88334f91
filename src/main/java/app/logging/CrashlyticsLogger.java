/*
 * Wraps an AndroidLogger so each message is first written to the Crashlytics breadcrumb log and
 * then forwarded to the delegate through ForwardingLogger. Each breadcrumb is prefixed with a
 * level letter and the name, and the throwable variants also record the exception. setTag sets the
 * Crashlytics user id before forwarding. Crashlytics is always called before super, so the
 * breadcrumb is written even if the delegate throws.
 */
package app.logging;

import android.content.Context;

import app.log.ForwardingLogger;
import app.logging.android.AndroidLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger extends ForwardingLogger {

  /**
   * Obtained once per logger from the FirebaseCrashlytics singleton; the Context passed to the
   * constructor is not needed for this.
   */
  private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

  public CrashlyticsLogger(Context context, AndroidLogger logger) {
    super(logger);
  }

  @Override
  public void verbose(String name, String message) {
    // Verbose breadcrumbs use the W/ prefix; name Net and message timeout give the line W/Net:
    // timeout.
    crashlytics.log("W/" + name + ": " + message);
    super.verbose(name, message);
  }

  @Override
  public void verboseWithThrowable(String name, String message, Throwable throwable) {
    crashlytics.log("W/" + name + ": " + message);
    // The exception is recorded in addition to the text line, so the report shows both the message
    // and the stack trace.
    crashlytics.recordException(throwable);
    super.verboseWithThrowable(name, message, throwable);
  }

  @Override
  public void error(String name, String message) {
    crashlytics.log("E/" + name + ": " + message);
    super.error(name, message);
  }

  @Override
  public void errorWithThrowable(String name, String message, Throwable throwable) {
    crashlytics.log("E/" + name + ": " + message);
    crashlytics.recordException(throwable);
    super.errorWithThrowable(name, message, throwable);
  }

  @Override
  public void debug(String name, String message) {
    crashlytics.log("D/" + name + ": " + message);
    super.debug(name, message);
  }

  @Override
  public void debugWithThrowable(String name, String message, Throwable throwable) {
    crashlytics.log("D/" + name + ": " + message);
    crashlytics.recordException(throwable);
    super.debugWithThrowable(name, message, throwable);
  }

  @Override
  public void setTag(String tag) {
    // The tag doubles as the Crashlytics user id, so it is attached to reports sent after this
    // call.
    crashlytics.setUserId(tag);
    super.setTag(tag);
  }

}
