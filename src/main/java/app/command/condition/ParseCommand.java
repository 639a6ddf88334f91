/*
 * Exposes the fields of a Parse "Command" object as typed values. Getters read one field each,
 * while the has* methods report whether a field is present, letting callers tell an absent setting
 * from a stored default. The condition and the test parameters are rebuilt from their JSON form on
 * every call.
 */
package app.command.condition;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import app.model.Script;
import app.parse.Bootstrap;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@ParseClassName("Command")
public class ParseCommand extends ParseObject
{
  public Action getAction()
  {
    return Action.fromCode(getInt("action"));
  }

  public Condition getCondition()
  {
    // Parsed by the application-wide condition factory on every call; a null array is turned into
    // the always-true condition by that factory.
    return Bootstrap.instance.getConditionFactory().parseConditions(getJSONArray("condition"));
  }

  public boolean isHighAccuracy()
  {
    return getBoolean("highAccuracy");
  }

  public int getLiveInterval()
  {
    return getInt("liveInterval");
  }

  public int getScheduleInterval()
  {
    return getInt("scheduleInterval");
  }

  public int getScheduleMaxCount()
  {
    return getInt("scheduleMaxCount");
  }

  public int getScheduleMinDistance()
  {
    return getInt("scheduleMinDistance");
  }

  public Script getScript()
  {
    return (Script) getParseObject("script");
  }

  public TestType getTestType()
  {
    return TestType.valueOf(getInt("test"));
  }

  public boolean isTestLoop()
  {
    // Presence is checked first, so an absent key reads as false.
    return has("testLoop") && getBoolean("testLoop");
  }

  public TestParams getTestParams()
  {
    final TestParams.Builder builder = new TestParams.Builder();
    // The originator is always LIVE for commands; only location, project and tags come from the
    // stored JSON, and they stay unset when testParams is absent.
    builder.setTestOriginator(TestOriginator.LIVE);

    final JSONObject params = getJSONObject("testParams");
    if (params != null)
    {
      builder.setLocation(params.optString("location"));
      builder.setProject(params.optString("project"));
      builder.setTags(params.optString("tags"));
    }

    return builder.build();
  }

  public boolean hasAction()
  {
    return has("action");
  }

  public boolean hasHighAccuracy()
  {
    return has("highAccuracy");
  }

  public boolean hasLiveInterval()
  {
    return has("liveInterval");
  }

  public boolean hasSchedule()
  {
    // Any one of the four schedule keys is enough, including scheduleRepeatInterval.
    return hasScheduleInterval() || hasScheduleMaxCount() || hasScheduleMinDistance() || hasScheduleRepeatInterval();
  }

  public boolean hasScheduleInterval()
  {
    return has("scheduleInterval");
  }

  public boolean hasScheduleMaxCount()
  {
    return has("scheduleMaxCount");
  }

  public boolean hasScheduleMinDistance()
  {
    return has("scheduleMinDistance");
  }

  public boolean hasScheduleRepeatInterval()
  {
    return has("scheduleRepeatInterval");
  }

  public boolean hasScript()
  {
    return has("script");
  }

  public boolean hasTest()
  {
    return has("test");
  }

  /**
   * Possible actions that can be received in parse.
   */
  public enum Action
  {
    UNKNOWN(0),
    STOP(1);

    private final int code;

    Action(int code)
    {
      this.code = code;
    }

    /**
     * Linear search over the declared codes: 1 gives STOP, and an unmatched code such as 7 falls
     * back to UNKNOWN instead of throwing.
     */
    public static Action fromCode(int code)
    {
      for (Action action : values())
      {
        if (action.code == code)
        {
          return action;
        }
      }

      return UNKNOWN;
    }
  }
}
