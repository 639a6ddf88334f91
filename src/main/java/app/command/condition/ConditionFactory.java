/*
 * Turns JSON condition data into Condition objects whose matches() compares current signal values
 * with expected ones. parseConditions treats the array as an OR of its elements, and parseSignals
 * treats each object as an AND over its keys, each key resolved to a signal through the shared
 * SignalStore. Both return ALWAYS_TRUE when nothing is left and the lone condition itself when
 * only one is left, so no wrapper is built for a single term. Signal values are read each time
 * matches() runs, not when the JSON is parsed.
 */
package app.command.condition;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.SignalStore;

/**
 * Builds conditions from their JSON form.
 */
public class ConditionFactory
{
  public static final String LOG_TAG = "b";

  /**
   * A condition that is always true.
   */
  public static final Condition ALWAYS_TRUE = new Condition()
  {
    public boolean matches()
    {
      return ConditionUtils.isTrue(this);
    }
  };
  private final SignalStore signalStore;

  public ConditionFactory(SignalStore signalStore)
  {
    this.signalStore = signalStore;
  }

  /**
   * Parse conditions expressed as JSON.
   */
  public Condition parseConditions(JSONArray conditions)
  {
    if (conditions == null)
    {
      return ALWAYS_TRUE;
    }

    List<Condition> expressions = new ArrayList<Condition>();
    for (int i = 0; i < conditions.length(); i++)
    {
      Condition condition = parseSignals(conditions.optJSONObject(i));

      // Identity check against the shared instance: null objects and objects with no known signals
      // drop out, so an array of an empty object followed by one naming a known signal yields just
      // that signal's condition.
      if (condition != ALWAYS_TRUE)
      {
        expressions.add(condition);
      }
    }

    if (expressions.size() == 0)
    {
      return ALWAYS_TRUE;
    }
    else if (expressions.size() == 1)
    {
      return expressions.get(0);
    }

    return new OrCondition(expressions);
  }

  /**
   * Parse signal conditions.
   */
  public Condition parseSignals(JSONObject signals)
  {
    if (signals == null)
    {
      return ALWAYS_TRUE;
    }
    List<Condition> expressions = new ArrayList<Condition>();
    Iterator<String> keys = signals.keys();
    while (keys.hasNext())
    {
      String signalName = keys.next();
      SignalStore.Signal<?> signal = signalStore.forName(signalName);
      // Keys with no registered signal are logged and skipped rather than failing the parse; if
      // every key is unknown the whole object counts as always true.
      if (signal == null)
      {
        AppLog.verbose(LOG_TAG, "Unknown signal " + signalName);
        continue;
      }
      expressions.add(new SignalCondition(signal, signals.opt(signal.getName())));
    }

    if (expressions.size() == 0)
    {
      return ALWAYS_TRUE;
    }
    else if (expressions.size() == 1)
    {
      return expressions.get(0);
    }

    return new AndCondition(expressions);
  }

  private static class OrCondition implements Condition
  {
    private final List<Condition> conditions;

    public OrCondition(List<Condition> conditions)
    {
      this.conditions = conditions;
    }

    public boolean matches()
    {
      // An empty list matches, the same as ALWAYS_TRUE.
      if (conditions.size() == 0)
      {
        return true;
      }

      for (Condition condition : conditions)
      {
        if (condition.matches())
        {
          return true;
        }
      }

      return false;
    }
  }

  private static class AndCondition implements Condition
  {
    private final List<Condition> conditions;

    public AndCondition(List<Condition> conditions)
    {
      this.conditions = conditions;
    }

    public boolean matches()
    {
      for (Condition condition : conditions)
      {
        if (!condition.matches())
        {
          return false;
        }
      }

      return true;
    }
  }

  private static class SignalCondition<T> implements Condition
  {
    public final SignalStore.Signal<T> signal;
    public final Object value;

    public SignalCondition(SignalStore.Signal<T> signal, Object value)
    {
      this.signal = signal;
      this.value = value;
    }

    public boolean matches()
    {
      T signalValue = signal.getValue().getValue();
      // When both sides are present the match is textual, trimmed and case-insensitive, so a
      // signal value of true matches the JSON string " TRUE ".
      if (signalValue != null && value != null)
      {
        return signalValue.toString().trim().equalsIgnoreCase(value.toString().trim());
      }
      // Reached only when at least one side is null, so this matches only when both are null.
      return value == signalValue;
    }
  }
}
