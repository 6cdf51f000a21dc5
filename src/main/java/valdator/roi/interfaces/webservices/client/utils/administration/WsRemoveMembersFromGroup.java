package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsXmlParserUtils;

/**
 * Removes members of a group through the XML parser service: the group is updated with a
 * Members element holding one DeleteRef per member.
 */
public class WsRemoveMembersFromGroup extends WsXmlParserUtils {
	private ObjectLookupBean group = null;
	private ObjectLookupBean[] members = null;

	public WsRemoveMembersFromGroup(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	/**
	 * A group given by id without a class name is taken as a DirectoryGroupObject, as the parser
	 * needs the class of an id reference.
	 */
	public ParseXMLResponseBean doWs() throws Exception {
		// This changes the caller's bean. A null group fails here with a NullPointerException
		// before any XML is built.
		if (group.getClassName() == null)
			group.setClassName("DirectoryGroupObject");

		StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		sb.append("<DirectoryGroupObject>\n");
		// The Update tag names the group itself. Each DeleteRef tag below removes one member.
		sb.append(createTagFromObjectLookupBean(group, "Update"));
		sb.append("<Members>\n");
		// With no members, the Members element is sent empty.
		if (members != null) {
			for (int i = 0; i < members.length; i++)
				sb.append(createTagFromObjectLookupBean(members[i], "DeleteRef"));
		}
		sb.append("</Members>\n");
		sb.append("</DirectoryGroupObject>\n");
		sb.append("</ObjectList>\n");
		setXml(sb.toString());
		// Runs in the helper's transaction, or in none when that is null.
		return doParsXMLService(getTransactionId());
	}

	public void setGroup(ObjectLookupBean group) {
		this.group = group;
	}

	public void setMembers(ObjectLookupBean[] members) {
		this.members = members;
	}
}
