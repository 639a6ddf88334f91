/*
 * First stage of ParseRepository.saveObject, run on a background thread through
 * Task.callInBackground.
 */
package app.model;

import com.parse.ParseException;

import java.util.concurrent.Callable;

import app.parse.ParseHelper;

public final class PrepareSaveCallable implements Callable {
  public final ParseModel model;

  public final int retries;

  public PrepareSaveCallable(ParseModel model, int retries) {
    this.model = model;
    this.retries = retries;
  }

  @Override
  public final Object call() throws ParseException {
    ParseModel model = this.model;
    int retries = this.retries;
    // Pinning happens before the success check, so a model with a server version is pinned even
    // when preparation fails.
    boolean success = model.prepareSave(retries);
    if (model.hasServerVersion()) {
      ParseHelper.pinObject(model);
    }
    if (!success) {
      ParseRepository.ParseErrorCode error = ParseRepository.ParseErrorCode.PREPARE_TO_SAVE_FAILED;
      String className = model.getClassName();
      // Throwing here makes the background task fault with code 1100; for a class named Item the
      // message reads "Save Item failed (preparation)".
      throw new com.parse.ParseException(
          error.code, new StringBuilder().append("Save ").append(className).append(" failed (preparation)").toString());
    }
    return model;
  }
}
