/*
 * Builds the XML that creates one directory user and sends it through the parseXML service
 * inherited from WsXmlParserUtils. Callers fill the user's fields through the setters and then
 * call doWs. doWs writes a NewUser element from those fields and adds a DirectoryUserObject
 * element that names the same user and asks for ID. It then stores the text with setXml and passes
 * the transaction id to doParsXMLService. Optional string fields appear only when non-null, and
 * every string value passes through xmlEscape first.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsXmlParserUtils;

public class WsCreateNewUser extends WsXmlParserUtils {

	/**
	 * All fields default to null or false. userName, passWord and adminEnabled are always written,
	 * destinationFolder is always handed to createTagFromObjectLookupBean, and the rest are
	 * written only when set.
	 */
	private String userName = null;
	private String passWord = null;
	private String directoryUserDescription = null;
	private boolean adminEnabled = false;
	private String emailAddresses = null;
	private String givenName = null;
	private String familyName = null;
	private String language = null;
	private String mandatorIdentifier = null;
	private ObjectLookupBean destinationFolder = null;
	private String[] eventAssistancePaths = null;

	public WsCreateNewUser(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	public String getUserName() {
		return this.userName;
	}

	/**
	 * Values are XML-escaped before they are concatenated, so characters such as < or & in a field
	 * stay text. UserName and Password are always written, even when null, as the text
	 * "null".
	 */
	public ParseXMLResponseBean doWs() throws Exception {

		StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		sb.append("<NewUser>\n");
		sb.append("<UserName>" + xmlEscape(this.getUserName()) + "</UserName>\n");
		sb.append("<Password>" + xmlEscape(this.getPassWord()) + "</Password>\n");
		
		// adminEnabled is a primitive boolean, so this tag is always present as true or false and
		// defaults to false.
		sb.append("<AdminEnabled>"+this.getAdminEnabled()+"</AdminEnabled>\n");

		if (this.getDirectoryUserDescription() != null)
			sb.append("<DirectoryUserDescription>" + xmlEscape(this.getDirectoryUserDescription())
					+ "</DirectoryUserDescription>\n");

		// The single emailAddresses string becomes one EmailAddress element; a string holding
		// several addresses is not split.
		if (this.getEmailAddresses() != null)
			sb.append("<EmailAddresses><EmailAddress>" + xmlEscape(this.getEmailAddresses()) + "</EmailAddress></EmailAddresses>\n");

		if (this.getGivenName() != null)
			sb.append("<GivenName>" + xmlEscape(this.getGivenName()) + "</GivenName>\n");

		if (this.getFamilyName() != null)
			sb.append("<FamilyName>" + xmlEscape(this.getFamilyName()) + "</FamilyName>\n");

		if (this.getLanguage() != null)
			sb.append("<Language>" + xmlEscape(this.getLanguage()) + "</Language>\n");

		if (this.getMandatorIdentifier() != null)
			sb.append("<MandatorIdentifier>" + xmlEscape(this.getMandatorIdentifier())
					+ "</MandatorIdentifier>\n");

		// The destination folder lookup is passed on every call, even when it is null, so how a
		// missing folder is rendered is up to createTagFromObjectLookupBean.
		sb.append(createTagFromObjectLookupBean(this.getDestinationFolder(), "DestinationFolder"));
		
		// The AddAppUserProfiles block is written only for a non-null, non-empty array. Each path
		// gives one AppUserProfile for the EventAssistance application, with the path in Keyword
		// and an empty Value, so two paths give two AppUserProfile elements inside one wrapper.
		if (this.getEventAssistancePaths() != null) {
			String[] eap = this.getEventAssistancePaths();

			int len = eap.length;
			if (len > 0) {
				sb.append("<AddAppUserProfiles>\n");
				for (int i = 0; i < len; i++) {
					sb.append("<AppUserProfile>\n");
					sb.append("<Application>EventAssistance</Application>\n");
					sb.append("<Keyword RefType=\"Path\" ToString=\"ID\">" + xmlEscape(eap[i])
							+ "</Keyword>\n");
					sb.append("<Value></Value>\n");
					sb.append("</AppUserProfile>\n");
				}
				sb.append("</AddAppUserProfiles>\n");
			}
		}
		

		sb.append("</NewUser>\n");

		// After NewUser, a DirectoryUserObject element refers to the same user by Name and class,
		// with ID named as the XMLReturnValue for that user.
		sb.append("<DirectoryUserObject>\n");
		sb.append("<XMLReturn RefType=\"Name\" ClassName=\"DirectoryUserObject\">" + xmlEscape(this.userName)
				+ "</XMLReturn>\n");
		sb.append("<XMLReturnValue>ID</XMLReturnValue>\n");
		sb.append("</DirectoryUserObject>\n");

		sb.append("</ObjectList>\n");

		// The XML is handed over through setXml rather than as an argument, so it has to be set
		// before doParsXMLService runs.
		setXml(sb.toString());

		ParseXMLResponseBean parseXMLResponseBean = doParsXMLService(getTransactionId());

		return parseXMLResponseBean;
	}

	/**
	 * Ampersands are replaced first so that the ampersands inside entities added later are not
	 * escaped again. For example, a<b&c becomes a&lt;b&amp;c, while escaping < first would turn it
	 * into a&amp;lt;b&amp;c. String.valueOf turns null into the text null, so a null value is
	 * written as that text instead of throwing.
	 */
	private static String xmlEscape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getDirectoryUserDescription() {
		return directoryUserDescription;
	}

	public void setDirectoryUserDescription(String directoryUserDescription) {
		this.directoryUserDescription = directoryUserDescription;
	}

	public String getEmailAddresses() {
		return emailAddresses;
	}

	public void setEmailAddresses(String emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMandatorIdentifier() {
		return mandatorIdentifier;
	}

	public void setMandatorIdentifier(String mandatorIdentifier) {
		this.mandatorIdentifier = mandatorIdentifier;
	}

	public String[] getEventAssistancePaths() {
		return eventAssistancePaths;
	}

	public void setEventAssistancePaths(String[] eventAssistancePaths) {
		this.eventAssistancePaths = eventAssistancePaths;
	}

	public boolean getAdminEnabled() {
		return adminEnabled;
	}

	public void setAdminEnabled(boolean adminEnabled) {
		this.adminEnabled = adminEnabled;
	}

	public ObjectLookupBean getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(ObjectLookupBean destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

}
