package valdator.roi.ejb.virtual;

/**
 * Container für die JSON-Konfiguration eines virtuellen Verzeichnisses
 *
 */
public class VirtualFolderStructure
{
	/**
	 * Die entsprechende Version
	 */
	private int version;
	
	/**
	 * Der Inhalt
	 */
	private VirtualFolderDescription content;

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public VirtualFolderDescription getContent()
	{
		return content;
	}

	public void setContent(VirtualFolderDescription content)
	{
		this.content = content;
	}

}
