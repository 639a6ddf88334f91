/*
 * Stores test parameters on a ParseModel through four cached fields keyed project, location, tags
 * and originator. The originator is kept as an int and converted to and from TestOriginator on
 * each access. setParams merges a TestParams object into the model field by field.
 */
package app.model.params;

import app.model.CachedField;
import app.model.ParseModel;

import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;

/**
 * Manages test params that are written to the test model.
 */
public class TestParamsWriter
{
  private final CachedField.StringField projectParam;
  private final CachedField.StringField locationParam;
  private final CachedField.StringField tagsParam;
  private final CachedField.IntegerField originatorParam;

  public TestParamsWriter(ParseModel model)
  {
    projectParam = new CachedField.StringField(model, "project");
    locationParam = new CachedField.StringField(model, "location");
    tagsParam = new CachedField.StringField(model, "tags");
    originatorParam = new CachedField.IntegerField(model, "originator");
  }

  public TestOriginator getOriginator()
  {
    return TestOriginator.valueOf(originatorParam.getValue().intValue());
  }

  public void setLocation(String location)
  {
    locationParam.setValue(location);
  }

  public void setOriginator(TestOriginator testOriginator)
  {
    // Null is stored as UNKNOWN's int form, so this setter never writes a null originator.
    originatorParam.setValue((testOriginator == null ? TestOriginator.UNKNOWN : testOriginator).toInt());
  }

  public void setProject(String project)
  {
    projectParam.setValue(project);
  }

  public void setTags(String tags)
  {
    tagsParam.setValue(tags);
  }

  public void setParams(TestParams params)
  {
    // Only non-null members are copied, so a params object with just tags set updates tags and
    // keeps the stored project, location and originator.
    if (params == null)
    {
      return;
    }
    if (params.project != null)
    {
      setProject(params.project);
    }
    if (params.location != null)
    {
      setLocation(params.location);
    }
    if (params.tags != null)
    {
      setTags(params.tags);
    }
    if (params.testOriginator != null)
    {
      setOriginator(params.testOriginator);
    }
  }
}
