/*
 * Serializable lookup key that names an object in one of three ways: by numeric id, by full path,
 * or by class name with a name. toString reports which of these is set.
 */
package valdator.roi.interfaces.webservices.client.beans.common;

import java.io.Serializable;

public class ObjectLookupBean implements Serializable
{
  /**
   * -1 marks the id as unset; toString tests for exactly this value.
   */
  private long objectId = -1;
  private String fullPath = null;
  private String className = null;
  private String name = null;

  public long getObjectId()
  {
    return objectId;
  }

  public void setObjectId(long objectId)
  {
    this.objectId = objectId;
  }

  public String getFullPath()
  {
    return fullPath;
  }

  public void setFullPath(String fullPath)
  {
    this.fullPath = fullPath;
  }

  public String getClassName()
  {
    return className;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    // The id takes precedence over the path, and the path over class and name. For example,
    // objectId 5 with a fullPath set gives "ID: 5". With only className "X" set, the result is
    // "ClassName: X, Name: NOT DEFINED !".
    if (objectId != -1)
    {
      return "ID: " + objectId;
    }
    else if (fullPath != null)
    {
      return "FullPath: " + fullPath;
    }
    else if (className != null && name != null)
    {
      return "ClassName: " + className + ", Name: " + name;
    }
    else if (className != null)
    {
      return "ClassName: " + className + ", Name: NOT DEFINED !";
    }
    else if (name != null)
    {
      return "Name: " + name + ", ClassName: NOT DEFINED !";

    }
    else
    {
      return "nothing defined, please build a correct ObjectLookupBean";
    }
  }
}
