/*
 * Sends an XML document to the remote parseXML operation and builds reference tags used inside
 * such documents. A caller stores the document with setXml and then calls doParsXMLService. That
 * method wraps the XML and a transaction id in a request bean and passes it to WebServiceUtils
 * with the session id and URL held by WsBase. createTagFromObjectLookupBean and its escaping
 * helper work independently of the service call and only return strings.
 */
package valdator.roi.interfaces.webservices.client.utils.common;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsXmlParserUtils extends WsBase {
	/**
	 * Null until setXml is called; doParsXMLService sends whatever this holds at call time, null
	 * included.
	 */
	private String xml = null;
	private ParseXMLResponseBean parseXMLResponseBean = null;

	/**
	 * Set by each doParsXMLService call to that call's argument, which can differ from the id
	 * passed to the constructor.
	 */
	private String transactionId = null;
	
	public static String WSXMLHEADER = "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>";
	public static String XMLSTARTTAG_OBJECTLIST = "ObjectList";
	
	
	
	/**
	 * Creates a new WsXmlParserUtils instance.
	 * 
	 */
	public WsXmlParserUtils(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	
	/**
	 * The request carries the transactionId argument rather than the constructor's id. The result
	 * is stored in the inherited genericResponseBean before the cast, so a response of another
	 * type leaves that field set and then throws ClassCastException. The parseXMLResponseBean
	 * field is not touched here.
	 */
	public ParseXMLResponseBean doParsXMLService(String transactionId) throws Exception {
		this.transactionId = transactionId;
		
		WebServiceUtils wsu = new WebServiceUtils();
		ParseXMLRequestBean parseXMLRequestBean = new ParseXMLRequestBean();
		String xmlFile = getXml();
		parseXMLRequestBean.setInnerXML(xmlFile);
		parseXMLRequestBean.setTransactionId(transactionId);

		// The request, response and base bean classes go to callWebService together with the
		// session id, URL, service name and operation name.
		Class[] classes = { ParseXMLRequestBean.class, ParseXMLResponseBean.class, BaseRequestBean.class, BaseResponseBean.class };
		genericResponseBean = wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), parseXMLRequestBean, "NgFSWebService", "parseXML", classes);
		return (ParseXMLResponseBean) genericResponseBean;
	}
	
	public String getXml() {
		return xml;
	}


	public void setXml(String xml) {
		this.xml = xml;
	}


	public ParseXMLResponseBean getParseXMLResponseBean() {
		return parseXMLResponseBean;
	}


	public void setParseXMLResponseBean(ParseXMLResponseBean parseXMLResponseBean) {
		this.parseXMLResponseBean = parseXMLResponseBean;
	}
	

	/**
	 * Builds one reference tag, trying full path first, then a positive object id, then the name;
	 * the first match wins. Returns an empty string for a null bean or when none of the three is
	 * set. Path and name values are escaped for XML.
	 */
	public String createTagFromObjectLookupBean(ObjectLookupBean objectLookupBean, String tagName) {
		String sRet = "";
		if (objectLookupBean != null) {
			if (objectLookupBean.getFullPath() != null) {
				// A set path wins even when an id or name is also present: path "a/b&c" with tag
				// "Ref" gives <Ref RefType="Path">a/b&amp;c</Ref> plus a newline.
				sRet = "<" + tagName + " RefType=\"Path\">" + escapeXml(objectLookupBean.getFullPath()) + "</" + tagName + ">\n";
				
			} else if (objectLookupBean.getObjectId() > 0) {
				// Only an id above zero is used, so 0 or a negative id falls through to the name
				// branch; id 42 with class "Folder" gives <Ref RefType="ID"
				// ClassName="Folder">42</Ref>.
				sRet = "<" + tagName + " RefType=\"ID\" ClassName=\"" + objectLookupBean.getClassName() + "\">" + objectLookupBean.getObjectId() + "</" + tagName + ">\n";
								
			} else if (objectLookupBean.getName() != null) {
				sRet = "<" + tagName + " RefType=\"NAME\" ClassName=\"" + objectLookupBean.getClassName() + "\">" + escapeXml(objectLookupBean.getName()) + "</" + tagName + ">\n";
			}
		}
		
		return sRet;
	}

	/**
	 * The ampersand is replaced first so that the entities added by the later replacements are not
	 * escaped a second time: "a<b&c" becomes "a&lt;b&amp;c". A null argument throws
	 * NullPointerException, which is why callers check for null first.
	 */
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
