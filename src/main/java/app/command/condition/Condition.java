package app.command.condition;

/**
 * A condition that is either met or not.
 */
public interface Condition
{
  /**
   * Evaluated on each call, so the result follows the current signal values.
   */
  boolean matches();
}
