package valdator.roi.ejb.virtual;

/**
 * Regel der JSON-Konfiguration: passt der Wert (Typ "regex" oder "comparison"), gilt die
 * Beschreibung des Eintrags
 *
 */
public class VirtualRuleDescription
{
	private String type;

	private String value;

	private VirtualFolderDescription item;

	public String getType()
	{
		return type;
	}

	/**
	 * Any value is stored; the class comment names "regex" and "comparison", and nothing here
	 * checks for them.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public VirtualFolderDescription getItem()
	{
		return item;
	}

	/**
	 * May itself hold folders and rules, so descriptions nest.
	 */
	public void setItem(VirtualFolderDescription item)
	{
		this.item = item;
	}

}
