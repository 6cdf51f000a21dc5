/*
 * Serializable holder for one rule: controller name, three flags, netmask and network as int
 * arrays, and two untyped Hashtables. No matching logic lives here; values are stored and returned
 * as given.
 */
package valdator.roi.ejb.common;

import java.util.Hashtable;

/**
 * One network access rule from the MetaDb.
 */
public class NetworkAccessSettingsBean implements java.io.Serializable {

	private String networkAccessControllerName;
	/**
	 * The three booleans default to false, so an unset rule is not active, not include and not
	 * read-only.
	 */
	private boolean active;
	private boolean include;
	/**
	 * The netmask and network arrays are stored and returned by reference, not copied, so changing
	 * an array after setNetmask or setNetwork changes the rule.
	 */
	private int[] netmask;
	private int[] network;
	private boolean readOnlyMode;
	/**
	 * Raw Hashtables with no key or value types enforced; both are null until set, so readers must
	 * handle null.
	 */
	private Hashtable networkAccessSettings;
	private Hashtable includedProtocols;

	public String getNetworkAccessControllerName() {
		return networkAccessControllerName;
	}

	public void setNetworkAccessControllerName(String networkAccessControllerName) {
		this.networkAccessControllerName = networkAccessControllerName;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public int[] getNetmask() {
		return netmask;
	}

	public void setNetmask(int[] netmask) {
		this.netmask = netmask;
	}

	public int[] getNetwork() {
		return network;
	}

	public void setNetwork(int[] network) {
		this.network = network;
	}

	public boolean getReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
	}

	public Hashtable getNetworkAccessSettings() {
		return networkAccessSettings;
	}

	public void setNetworkAccessSettings(Hashtable networkAccessSettings) {
		this.networkAccessSettings = networkAccessSettings;
	}

	public Hashtable getIncludedProtocols() {
		return includedProtocols;
	}

	public void setIncludedProtocols(Hashtable includedProtocols) {
		this.includedProtocols = includedProtocols;
	}

}
