package valdator.roi.interfaces.webservices.client.beans.parsexml;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;

/**
 * An ObjectList document (without XML header) for the parseXML operation.
 */
public class ParseXMLRequestBean extends BaseRequestBean {
	/**
	 * Starts at the ObjectList element. WsAddMembersToGroup builds such text with no XML
	 * declaration.
	 */
	private String innerXML = null;

	public String getInnerXML() {
		return innerXML;
	}

	public void setInnerXML(String innerXML) {
		this.innerXML = innerXML;
	}
}
