package valdator.roi.util;

/**
 * A class enabled in a MetaDb search class filter: its name and its class id.
 */
public class MetaDbSearchClassFilterBean
{
	/**
	 * Both values are null until set; the class id is kept as a string.
	 */
	private String className = null;

	private String classId = null;

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getClassId()
	{
		return classId;
	}

	public void setClassId(String classId)
	{
		this.classId = classId;
	}
}
