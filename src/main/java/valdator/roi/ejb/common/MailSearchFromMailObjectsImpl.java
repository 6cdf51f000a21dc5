/*
 * Answers an address query with a distinct search over directory user profiles. The info profile
 * (given and family name) and the email profile are each joined to their own user profile, and
 * both user profiles must point to the same directory user. The result is the distinct list of
 * given name, family name and email address triples, filtered by every word of the query.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MailSearchFromMailObjectsImpl implements MailSearchInterface{

	@Override
	public ArrayList getMailAddresses(SessionController sc, String query) throws Exception{
		return selectDirectoryUserMailData(sc, query);
	}

	private ArrayList selectDirectoryUserMailData(SessionController sc, String query) throws Exception
	{

		ArrayList distinctList = null;
		SearchClass sl;
		String q;
		StringTokenizer st;

		System.err.println("selectDirectoryUserMailData");

		sl = new SearchClass(sc);
		sl.setBindOn();

		// Positions 3 and 4 are two separate user profile entries, one linked to the info profile
		// and one to the email profile.
		String[] className = new String[5];
		className[0] = GlobalObjectClientBean.CLASS_NAME;
		className[1] = InfoUserProfileObjectClientBean.CLASS_NAME;
		className[2] = EmailUserProfileObjectClientBean.CLASS_NAME;
		className[3] = UserProfileObjectClientBean.CLASS_NAME;
		className[4] = UserProfileObjectClientBean.CLASS_NAME;

		sl.setClassname(className);

		sl.setJoin(GlobalObjectClientBean.CLASS_NAME, null, InfoUserProfileObjectClientBean.CLASS_NAME, null);
		sl.setJoin(1, null, 3, null);
		sl.setSearchClauseAND();
		sl.setJoin(2, null, 4, null);
		sl.setSearchClauseAND();
		// Both user profiles must belong to the same directory user, which pairs a person's names
		// with that person's mail address.
		sl.setJoin(3, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, 4, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE);
		sl.setSearchClauseAND();
		sl.setDistinctSpezification(new String[] { InfoUserProfileObjectClientBean.CLASS_NAME, InfoUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.CLASS_NAME }, new String[] { "GIVENNAME",
		        "FAMILYNAME", EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE });

		// For each space-separated word, given name LIKE or family name LIKE or email LIKE must
		// hold, and the words are ANDed; the clause calls follow their operands. For "ann berg"
		// both words must match somewhere, and an empty query adds no condition at all.
		st = new StringTokenizer(query, " ");
		while (st.hasMoreElements()) {
			q = (String) st.nextElement();
			sl.setAttributeLIKE(InfoUserProfileObjectClientBean.CLASS_NAME, "GIVENNAME", "%" + q + "%", true);
			sl.setAttributeLIKE(InfoUserProfileObjectClientBean.CLASS_NAME, "FAMILYNAME", "%" + q + "%", true);
			sl.setSearchClauseOR();
			sl.setAttributeLIKE(EmailUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE, "%" + q + "%", true);
			sl.setSearchClauseOR();
			sl.setSearchClauseAND();
		}

		sl.openSearch(GlobalObjectClientBean.CLASS_NAME);

		distinctList = sl.getDistinctList();

		return distinctList;
	}
}
