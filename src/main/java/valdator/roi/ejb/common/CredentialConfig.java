package valdator.roi.ejb.common;

import java.io.File;
import java.util.Hashtable;

/**
 * One credential configuration file (<name>_credential.xml): the credential manager class and its parameters.
 */
public class CredentialConfig implements java.io.Serializable {

	private String name;
	private String credentialClass;
	/**
	 * Raw Hashtable, so parameter keys and values are not typed here.
	 */
	private Hashtable parameters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCredentialClass() {
		return credentialClass;
	}

	public void setCredentialClass(String credentialClass) {
		this.credentialClass = credentialClass;
	}

	public Hashtable getParameters() {
		return parameters;
	}

	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}

	private String configFile;
	private long lastFileTime;

	/**
	 * Also records the file's time, which getActualFileTime is later compared with.
	 */
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
		// This must follow the assignment, because getActualFileTime reads configFile.
		this.lastFileTime = getActualFileTime();
	}

	public long getLastFileTime() {
		return lastFileTime;
	}

	public long getActualFileTime() {
		// A null path gives 0. File.lastModified also gives 0 for a missing file, so both read as
		// unchanged against a stored 0.
		return configFile == null ? 0 : new File(configFile).lastModified();
	}

}
