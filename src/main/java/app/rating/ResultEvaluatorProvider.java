/*
 * Dagger factory for ResultEvaluator; the factory itself is a lazily created singleton held in a
 * nested class, but get() builds a new evaluator on every call.
 */
package app.rating;

import dagger.internal.Factory;

public final class ResultEvaluatorProvider implements Factory<ResultEvaluator> {

  public static ResultEvaluatorProvider getInstance() {
    return holder.INSTANCE;
  }

  public static ResultEvaluator create() {
    return new ResultEvaluator();
  }

  @Override
  public ResultEvaluator get() {
    return create();
  }
  private static final class holder {

    private static final ResultEvaluatorProvider INSTANCE = new ResultEvaluatorProvider();
  }
}
