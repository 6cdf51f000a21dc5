/*
 * Reads web service connection settings (protocol, host, port and servlet paths) from a reloadable
 * property bundle and joins them into base, upload, download and web service URLs. The bundle
 * lives in a static field shared by all instances. Each constructor call runs init, which reloads
 * the bundle only once the stored reload deadline has passed. Every getter reads that shared
 * bundle, so the URL builders use whatever bundle the most recent init left in place.
 */
package valdator.roi.interfaces.webservices.client.utils.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

public class WsProperties {
	/**
	 * Shared by every instance and replaced only inside init; it stays null until the first
	 * instance is constructed.
	 */
	private static ReloadablePropertyResourceBundle property = null;

	/**
	 * Holds the earliest time a further reload is allowed, not the time of the last load: a load
	 * at t=1000 stores 21000, so a construction at 15000 keeps the old bundle and one at 21001
	 * reloads.
	 */
	private static long lastLoadTime = 0;
	private static long timerOffset = 20000;
	
	public WsProperties() {
		init();
	}
	
	/**
	 * Synchronized on the class so that concurrent constructors do not both pass the deadline
	 * check and reload at once.
	 */
	private static synchronized void init() {
		long currentTime = System.currentTimeMillis();
		// reload the settings at most once per timerOffset milliseconds
		if (lastLoadTime < currentTime) {
			lastLoadTime = currentTime + timerOffset;
			
			// The cast through Object compiles whatever type getResourceBundle declares, so a
			// bundle of another type fails only at run time with ClassCastException.
			property = (ReloadablePropertyResourceBundle) (Object) ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.interfaces.webservices.client.utils.settings.WebService");
		}
	}
	
	public String getHost() {
		return property.getString("valdator.ngfs.interfaces.webservice.Host");
	}

	public String getPort() {
		return property.getString("valdator.ngfs.interfaces.webservice.Port");
	}

	public String getProtocol() {
		return property.getString("valdator.ngfs.interfaces.webservice.Protocol");
	}
	
	public String getUploadServlet() {
		return property.getString("valdator.ngfs.interfaces.webservice.servlet.Upload");
	}

	public String getDownloadServlet() {
		return property.getString("valdator.ngfs.interfaces.webservice.servlet.Download");
	}
	
	public String getWebServiceServlet() {
		return property.getString("valdator.ngfs.interfaces.webservice.servlet.Webservice");
	}

	public String getBaseUrl() {
		return getProtocol() + "://" + getHost() + ":" + getPort();
	}
	
	
	public String getUploadUrl() {
		// No separator is added between the base URL and the servlet value, so any leading slash
		// must come from the servlet property.
		return getBaseUrl() + getUploadServlet();
	}
	
	public String getDownloadUrl() {
		return getBaseUrl() + getDownloadServlet();
	}
	
	
	public String getWebServiceUrl() {
		return getBaseUrl() + getWebServiceServlet();
	}
}
