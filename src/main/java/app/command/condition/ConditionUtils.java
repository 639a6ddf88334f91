package app.command.condition;

/**
 * Utility methods for condition checking.
 */
public final class ConditionUtils
{
  /**
   * Default result of a condition: it always matches.
   */
  public static boolean isTrue(Condition expression)
  {
    // The argument is ignored.
    return true;
  }
}
