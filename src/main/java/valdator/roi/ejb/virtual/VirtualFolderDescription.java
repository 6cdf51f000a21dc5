package valdator.roi.ejb.virtual;

import java.util.Map;

/**
 * Beschreibung eines virtuellen Verzeichnisses aus der JSON-Konfiguration
 *
 */
public class VirtualFolderDescription
{
	/**
	 * Abfrage, deren Treffer das Verzeichnis enthält
	 */
	private String query;

	/**
	 * Ob die Abfrage ohne die Abfragen der übergeordneten Verzeichnisse gilt
	 */
	private boolean standaloneQuery;

	/**
	 * Feld, nach dessen Werten Unterverzeichnisse gebildet werden
	 */
	private String facet;

	/**
	 * Fest benannte Unterverzeichnisse
	 */
	private Map<String, VirtualFolderDescription> folders;

	/**
	 * Regeln, welche die Beschreibung der Facetten-Verzeichnisse wählen
	 */
	private VirtualRuleDescription[] rules;

	/**
	 * Ziel-Ordner, in welchem neue Objekte abgelegt werden
	 */
	private String targetFolder;

	/**
	 * Name der ACL des Verzeichnisses
	 */
	private String acl;

	/**
	 * Metadaten, welche die Objekte des Verzeichnisses erhalten
	 */
	private Map<String, Object> metadata;

	public String getQuery()
	{
		return query;
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	public boolean isStandaloneQuery()
	{
		return standaloneQuery;
	}

	/**
	 * A boolean, so it is false unless the configuration sets it.
	 */
	public void setStandaloneQuery(boolean standaloneQuery)
	{
		this.standaloneQuery = standaloneQuery;
	}

	public String getFacet()
	{
		return facet;
	}

	public void setFacet(String facet)
	{
		this.facet = facet;
	}

	public Map<String, VirtualFolderDescription> getFolders()
	{
		return folders;
	}

	/**
	 * The map is stored as given, not copied; each value is itself a description, so folders nest
	 * to any depth.
	 */
	public void setFolders(Map<String, VirtualFolderDescription> folders)
	{
		this.folders = folders;
	}

	public VirtualRuleDescription[] getRules()
	{
		return rules;
	}

	/**
	 * Stored as given; each rule carries its own folder description, which applies to a facet
	 * folder when the rule matches.
	 */
	public void setRules(VirtualRuleDescription[] rules)
	{
		this.rules = rules;
	}

	public String getTargetFolder()
	{
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder)
	{
		this.targetFolder = targetFolder;
	}

	public String getAcl()
	{
		return acl;
	}

	public void setAcl(String acl)
	{
		this.acl = acl;
	}

	public Map<String, Object> getMetadata()
	{
		return metadata;
	}

	public void setMetadata(Map<String, Object> metadata)
	{
		this.metadata = metadata;
	}

}
