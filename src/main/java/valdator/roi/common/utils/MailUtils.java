/*
 * Gathers the sender addresses the logged-in user may mail from and loads per-address mail footers
 * from the user's home folder. getAllSenderAddresses merges three sources in order: group settings
 * in the meta database, the user's email profiles, and the "valdator.roi.SendingEmailAddress"
 * application profile value. A hashtable removes duplicates across the three, so the first
 * occurrence wins and the list order follows the source order. The session controller given to the
 * constructor is used for every lookup.
 */
package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.roi.common.beans.SenderAddressBean;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailUtils {

	private final SessionController sessionController;

	public MailUtils( SessionController sessionController ) {
		this.sessionController = sessionController;
	}

	/**
	 * Load all sender addresses of the current user into an ArrayList of SenderAddressBean
	 * 
	 * @return <code>ArrayList</code> of all sender addresses of the current user as <code>SenderAddressBean</code>
	 * @throws Exception
	 */
	public ArrayList<SenderAddressBean> getAllSenderAddresses() throws Exception {
		DirectoryUserObjectClientBean user = sessionController.getLoginUser();
		ArrayList<SenderAddressBean> senderAddressList = new ArrayList<SenderAddressBean>();
		Hashtable<String,String> senderAddressHash = new Hashtable<String,String>();
		// Becomes true if any group sets OnlySenderAddresses to "true" (trimmed,
		// case-insensitive). The email profile addresses are then skipped, but the application
		// profile addresses are still added.
		boolean onlySenderAddresses = false;

		// check, if there are meta db entries
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			Vector groups = metaDb.getAllGroupsOfUser();

			if ( groups != null ) {
				int len = groups.size();
				for ( int i = 0; i < len; i++ ) {
					String[] senderAddresses = null;
					// For example, group "Sales" is read under
					// "MAIN_GROUP_MANAGEMENT/Sales/roiwebui/control/mail/". Each property is read
					// in its own try, so a missing OnlySenderAddresses does not skip
					// SenderAddresses.
					String metaDbPath = "MAIN_GROUP_MANAGEMENT/" + groups.get( i ) + "/roiwebui/control/mail/";
					try {
						String[] osa = metaDb.getSimplePropertyValue( metaDbPath + "OnlySenderAddresses" );
						if ( osa != null && osa.length > 0 && osa[ 0 ].trim().equalsIgnoreCase( "true" ) ) {
							onlySenderAddresses = true;
						}
					} catch ( MetaDbException e ) {
						// nothing to do!
					}
					try {
						senderAddresses = metaDb.getSimplePropertyValue( metaDbPath + "SenderAddresses" );
					} catch ( MetaDbException e ) {
						// nothing to do!
					}
					if ( senderAddresses != null ) {
						int senderAddrLen = senderAddresses.length;
						for ( int j = 0; j < senderAddrLen; j++ ) {
							// Only key presence matters for removing duplicates; the stored empty
							// value is never read.
							if ( !senderAddressHash.containsKey( senderAddresses[ j ] ) ) {
								SenderAddressBean sab = new SenderAddressBean();
								sab.setFromAddress( senderAddresses[ j ] );
								senderAddressList.add( sab );
								senderAddressHash.put( senderAddresses[ j ] , "" );
							}
						}
					}
				}
			}
		} catch ( MetaDbException e ) {
			// A failure while fetching the groups skips the remaining group settings, but the
			// profile sources below are still merged.
			e.printStackTrace();
		}

		if ( !onlySenderAddresses ) {
			EmailUserProfileObjectClientBean[] emailUser = user.getEmailUserProfiles();
			if ( emailUser != null ) {
				// Sorting by id puts the profile with the smallest id first, and that profile
				// becomes the default. If comparing ids throws, the pair is treated as equal.
				Arrays.sort( emailUser , new Comparator<EmailUserProfileObjectClientBean>() {
					public int compare( EmailUserProfileObjectClientBean o1 , EmailUserProfileObjectClientBean o2 ) {
						int eq = 0;
						try {
							eq = o1.getId().compareTo( o2.getId() );
						} catch ( Exception e ) {
							e.printStackTrace();
						}
						return eq;
					}
				} );
				int len = emailUser.length;
				for ( int i = 0; i < len; i++ ) {
					String mailAddr = emailUser[ i ].getEmailAddress();
					if ( !senderAddressHash.containsKey( mailAddr ) ) {
						SenderAddressBean sab = new SenderAddressBean();
						sab.setFromAddress( mailAddr );
						// The default flag goes only to the first sorted profile, and only if its
						// address was not already added from group settings. Otherwise no address
						// is marked default.
						if ( i == 0 ) {
							sab.setDefaultFromAddress( true );
						}
						senderAddressList.add( sab );
						senderAddressHash.put( mailAddr , "" );
					}
				}
			}
		}

		// read additional sender addresses from the user's application profile
		AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile( "roi" , "valdator.roi.SendingEmailAddress" );
		if ( aupocb != null && aupocb.getAppValue() != null ) {
			// The value is split on semicolons and each token trimmed, so "a@x; b@y" yields "a@x"
			// and "b@y".
			StringTokenizer st = new StringTokenizer( aupocb.getAppValue() , ";" );
			int len = st.countTokens();
			for ( int i = 0; i < len; i++ ) {
				String mailAddr = st.nextToken().trim();
				if ( !senderAddressHash.containsKey( mailAddr ) ) {
					SenderAddressBean sab = new SenderAddressBean();
					sab.setFromAddress( mailAddr );
					senderAddressList.add( sab );
					senderAddressHash.put( mailAddr , "" );
				}
			}

		}
		return senderAddressList;
	}

	/**
	 * getFooterText
	 * 
	 * @param user of type DirectoryUserObjectClientBean
	 * @param fromAddress
	 * @param withReplace of type boolean
	 * @return String
	 * @throws Exception
	 */
	public String getFooterText( DirectoryUserObjectClientBean user , String fromAddress , boolean withReplace ) throws Exception {
		// Looks for the footer at MyAdmin/Mail/MailFooter_<fromAddress>.txt under the user's home
		// folder and wraps its text in a leading and trailing newline. With withReplace, line
		// feeds, carriage returns and double quotes become backslash escapes, so a line break
		// turns into the two characters backslash and n, ready for a quoted string literal. A
		// missing file or any exception returns the empty string.
		String footerName = "MailFooter_" + fromAddress + ".txt";
		String footerText = "";
		FileObjectClientBean footerObject = null;
		try {
			footerObject = (FileObjectClientBean) sessionController.findGlobalObjectByPath( user.getPrimaryUserProfile().getHomeFolder() , "MyAdmin/Mail/" + footerName );
			if ( footerObject != null ) {
				StringUtils su = new StringUtils();
				footerText = "\n" + su.streamToString( footerObject.getContentStream() ) + "\n";

				if ( withReplace ) {
					footerText = footerText.replaceAll( "\n" , "\\\\n" );
					footerText = footerText.replaceAll( "\r" , "\\\\r" );
					footerText = footerText.replaceAll( "\"" , "\\\\\"" );
				}
			}
		} catch ( Exception e ) {
			// nothing to do
		}
		return footerText;
	}

}
