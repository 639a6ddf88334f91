/*
 * Passes the result of a Parse user fetch to MainActivity.onLoginResult, casting the object to
 * ParseUser and the error to ParseException.
 */
package pl.rendator.rendator;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

public final class ParseUserCallback implements GetCallback {
  public final MainActivity activity;

  public ParseUserCallback(MainActivity activity) {
    this.activity = activity;
  }

  public final void done(ParseObject parseObject, ParseException parseException) {
    this.activity.onLoginResult((ParseUser) parseObject, parseException);
  }

  @Override
  public final void done(Object arg1, Throwable arg2) {
    // Generic entry point. Either cast throws ClassCastException for other types, while null
    // values pass through as null.
    this.done((ParseUser) arg1, (ParseException) arg2);
  }
}
