/*
 * Answers an address query with a distinct search that pairs each directory user's name profile
 * with the same user's email profile. It differs from the search over the same profiles by a sixth
 * entry, the directory user's global object, which limits hits to users whose LOCKSTATE is 0.
 * Every word of the query must then match the given name, family name or email address, and the
 * distinct list of these three values is returned.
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

public class MailSearchImpl implements MailSearchInterface {

	@Override
	public ArrayList getMailAddresses(SessionController sc, String query) throws Exception{
		return selectDirectoryUserMailData(sc, query);
	}

    /**
     *
     * @param sc
     * @param query der Suchstring
     * @return
     * @throws Exception
     */
	private ArrayList selectDirectoryUserMailData(SessionController sc, String query) throws Exception
	{

		ArrayList distinctList = null;
		SearchClass sl;
		String q;
		StringTokenizer st;

		System.err.println("selectDirectoryUserMailData");

		sl = new SearchClass(sc);
		sl.setBindOn();

		String[] className = new String[6];
		className[0] = GlobalObjectClientBean.CLASS_NAME;
		className[1] = InfoUserProfileObjectClientBean.CLASS_NAME;
		className[2] = EmailUserProfileObjectClientBean.CLASS_NAME;
		className[3] = UserProfileObjectClientBean.CLASS_NAME;
		className[4] = UserProfileObjectClientBean.CLASS_NAME;
        // The sixth entry is the directory user's own global object, needed to test its lock
        // state.
        className[5] = GlobalObjectClientBean.CLASS_NAME;

        sl.setClassname(className);

        // Indices follow the class name array: 0 is the global object of the info profile.
        sl.setJoin(0, null, 1, null);
        // The directory user referenced by user profile 3 is joined to entry 5.
        sl.setJoin(3, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, 5, null);

        sl.setSearchClauseAND();
        sl.setJoin(1, null, 3, null);
        sl.setSearchClauseAND();
        sl.setJoin(2, null, 4, null);
        sl.setSearchClauseAND();
        // Both user profiles must belong to the same directory user, so names and mail address
        // come from the same person.
        sl.setJoin(3, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, 4, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE);
        sl.setSearchClauseAND();
        sl.setDistinctSpezification(new String[] { InfoUserProfileObjectClientBean.CLASS_NAME, InfoUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.CLASS_NAME }, new String[] { "GIVENNAME",
                "FAMILYNAME", EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE });

        // Only unlocked directory users, also for an empty query.
        sl.setAttribute(5, GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, 0, false, 0);
        // The lock state condition is ANDed with the joins before any query word is added.
        sl.setSearchClauseAND();
        // Each word must match given name, family name or email address; the clause calls follow
        // their operands, e.g. "ann berg" requires both words to match.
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
