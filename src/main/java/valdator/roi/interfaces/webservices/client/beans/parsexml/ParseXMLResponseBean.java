/*
 * Adds a String array to BaseResponseBean; it stays null until setReturnValues is called and is
 * kept by reference.
 */
package valdator.roi.interfaces.webservices.client.beans.parsexml;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * The XMLReturnValue results of the parseXML operation.
 */
public class ParseXMLResponseBean extends BaseResponseBean {
	private String[] returnValues = null;

	public String[] getReturnValues() {
		return returnValues;
	}

	public void setReturnValues(String[] returnValues) {
		this.returnValues = returnValues;
	}
}
