/*
 * Serves as the session bean logic for a directory user: finding the profile objects linked to the
 * user, replacing the user's email profiles, toggling a read-only flag and finding the last login
 * date. Every profile lookup funnels into the six-argument getUserProfiles. It builds a
 * SearchClass query that joins the global, user-profile and requested profile classes, filters by
 * the user and optionally by application and keyword, and returns hits sorted by id. The typed
 * getters then convert that generic array into the wanted client-bean array with
 * JavaUtil.convertArray. They return null when nothing matches or the conversion throws.
 */
package valdator.roi.ejb.beans;

import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ExtendedUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.BaseCredentialManager;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialConfig;
import valdator.roi.ejb.common.CredentialManager;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.ejb.SessionBean;

public class DirectoryUserObjectEJB extends DirectoryObjectEJB implements SessionBean
{
	/**
	 * Returns the email profile with the lowest id, because getUserProfiles sorts ascending; for
	 * example ids 42, 17 and 30 sort to 17, 30, 42 and the profile with id 17 is returned, while a
	 * user with no email profiles gets null.
	 */
	public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController, DirectoryUserObjectClientBean clientBean) throws RemoteException,Exception{
		
		EmailUserProfileObjectClientBean eupocb = null;
		
		EmailUserProfileObjectClientBean[] eArr = getEmailUserProfiles(sessionController, clientBean);
		if(eArr!=null && eArr.length>0){
			eupocb = eArr[0];
		}
		
		return eupocb;
		
	}
	
	public EmailUserProfileObjectClientBean[] getEmailUserProfiles(SessionController sessionController, DirectoryUserObjectClientBean clientBean) throws RemoteException,Exception{
		
		EmailUserProfileObjectClientBean[] eupcb = null;
		
		GlobalObjectClientBean[] goArr = getUserProfiles(sessionController, clientBean, EmailUserProfileObjectClientBean.CLASS_NAME);
		if(goArr!=null){
			try {
				JavaUtil ju = new JavaUtil();
				// If convertArray throws, the empty catch leaves eupcb null, the same result as no
				// match.
				eupcb = (EmailUserProfileObjectClientBean[])(EmailUserProfileObjectClientBean[])ju.convertArray(goArr, EmailUserProfileObjectClientBean.class.getName());
			} catch (Exception e) {
			}
		}
		
		return eupcb;
	}
	
	public PrimaryUserProfileObjectClientBean getPrimrayUserProfile(SessionController sessionController, DirectoryUserObjectClientBean clientBean) throws RemoteException,Exception{
		
		PrimaryUserProfileObjectClientBean pupcb = null;
		
		GlobalObjectClientBean[] goArr = getUserProfiles(sessionController, clientBean, PrimaryUserProfileObjectClientBean.CLASS_NAME);
		if(goArr!=null){
			try {
				JavaUtil ju = new JavaUtil();
				// Takes element 0, which is the lowest-id primary profile; an empty converted
				// array makes the [0] access throw inside the try, so null is returned.
				pupcb = ((PrimaryUserProfileObjectClientBean[])(PrimaryUserProfileObjectClientBean[])ju.convertArray(goArr, PrimaryUserProfileObjectClientBean.class.getName()))[0];
			} catch (Exception e) {
			}
		}
		
		return pupcb;
		
	}
	
	/**
	 * Same lookup as the primary profile getter, but for the info profile class: the lowest-id
	 * match or null.
	 */
	public InfoUserProfileObjectClientBean getInfoUserProfile(SessionController sessionController, DirectoryUserObjectClientBean clientBean) throws RemoteException,Exception{
		
		InfoUserProfileObjectClientBean iupcb = null;
		
		GlobalObjectClientBean[] goArr = getUserProfiles(sessionController, clientBean, InfoUserProfileObjectClientBean.CLASS_NAME);
		if(goArr!=null){
			try {
				JavaUtil ju = new JavaUtil();
				iupcb = ((InfoUserProfileObjectClientBean[])(InfoUserProfileObjectClientBean[])ju.convertArray(goArr, InfoUserProfileObjectClientBean.class.getName()))[0];
			} catch (Exception e) {
			}
		}
		
		return iupcb;
		
	}
	
	/**
	 * Filters on the extended profile's application attribute and on an exact APPKEYWORD match;
	 * each filter is left out when its argument is null.
	 */
	public AppUserProfileObjectClientBean[] getApplicationUserProfiles(SessionController sessionController, DirectoryUserObjectClientBean clientBean, String application, String keyword) throws RemoteException,Exception{
		
		AppUserProfileObjectClientBean[] aupocb = null;
		
		GlobalObjectClientBean[] goArr = getUserProfiles(sessionController, clientBean, AppUserProfileObjectClientBean.CLASS_NAME, application, keyword);
		if(goArr!=null){
			try {
				JavaUtil ju = new JavaUtil();
				aupocb = (AppUserProfileObjectClientBean[])(AppUserProfileObjectClientBean[])ju.convertArray(goArr, AppUserProfileObjectClientBean.class.getName());
			} catch (Exception e) {
			}
		}
		
		return aupocb;
		
	}
	
	/**
	 * Same as getApplicationUserProfiles except that keyword is compared with setAttributeLIKE
	 * instead of for equality.
	 */
	public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(SessionController sessionController, 
																				   DirectoryUserObjectClientBean clientBean, 
																				   String application, 
																				   String keyword) throws RemoteException,Exception{
		
		AppUserProfileObjectClientBean[] aupocb = null;
		
		GlobalObjectClientBean[] goArr = getUserProfiles(sessionController, clientBean, AppUserProfileObjectClientBean.CLASS_NAME, application, keyword, true);
		if(goArr!=null){
			try {
				JavaUtil ju = new JavaUtil();
				aupocb = (AppUserProfileObjectClientBean[])(AppUserProfileObjectClientBean[])ju.convertArray(goArr, AppUserProfileObjectClientBean.class.getName());
			} catch (Exception e) {
			}
		}
		
		return aupocb;
		
	}
	
	/**
	 * The overloads default application and keyword to null and keywordLike to false, so only the
	 * directory user restricts the search.
	 */
	public GlobalObjectClientBean[] getUserProfiles(SessionController sessionController,DirectoryUserObjectClientBean clientBean, String profileName) throws RemoteException,Exception{
		return getUserProfiles(sessionController, clientBean, profileName, null, null);
	}
	
	public GlobalObjectClientBean[] getUserProfiles(SessionController sessionController,DirectoryUserObjectClientBean clientBean, String profileName, String application, String keyword) throws RemoteException,Exception{
		return getUserProfiles(sessionController, clientBean, profileName, application, keyword, false);
	}
	
	/**
	 * profileName must not be null, since equalsIgnoreCase is called on it before anything else.
	 */
	public GlobalObjectClientBean[] getUserProfiles(SessionController sessionController,DirectoryUserObjectClientBean clientBean, String profileName, String application, String keyword, boolean keywordLike) throws RemoteException,Exception{
		
		GlobalObjectClientBean[] goRet = null;
		
		SearchClass sc = new SearchClass(sessionController);
			sc.setBindOn();
			
			// For the application profile class the extended profile class is also added to the
			// class list and joined; the application filter below refers to that class's
			// APPLICATION attribute.
			if(!profileName.equalsIgnoreCase(AppUserProfileObjectClientBean.CLASS_NAME)){
			
				sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME,UserProfileObjectClientBean.CLASS_NAME,profileName});
		
				sc.setJoin(GlobalObjectClientBean.CLASS_NAME,null,UserProfileObjectClientBean.CLASS_NAME,null);
			
			}else{
				
				sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME,UserProfileObjectClientBean.CLASS_NAME,ExtendedUserProfileObjectClientBean.CLASS_NAME,profileName});
					
					sc.setJoin(GlobalObjectClientBean.CLASS_NAME,null,ExtendedUserProfileObjectClientBean.CLASS_NAME,null);
					sc.setJoin(GlobalObjectClientBean.CLASS_NAME,null,UserProfileObjectClientBean.CLASS_NAME,null);
					
				sc.setSearchClauseAND();
			
			}
			
			// The requested profile class is joined to the global object class in both branches.
			sc.setJoin(GlobalObjectClientBean.CLASS_NAME,null,profileName,null);
			
			sc.setSearchClauseAND();
			
			// Restricts hits to profiles whose directory-user attribute equals clientBean; each
			// condition is followed by setSearchClauseAND, chaining the conditions with AND.
			sc.setAttributeEQUAL(UserProfileObjectClientBean.CLASS_NAME,UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE,clientBean,false);
			
			sc.setSearchClauseAND();
			
			if(application!=null){
				
				sc.setAttributeEQUAL(ExtendedUserProfileObjectClientBean.CLASS_NAME,ExtendedUserProfileObjectClientBean.APPLICATION_ATTRIBUTE,application,false);
				
				sc.setSearchClauseAND();
				
			}
			
			if(keyword!=null){
				
				if(keywordLike){
					
					sc.setAttributeLIKE(AppUserProfileObjectClientBean.CLASS_NAME,"APPKEYWORD",keyword,false);
					
				}else{
				
					sc.setAttributeEQUAL(AppUserProfileObjectClientBean.CLASS_NAME,"APPKEYWORD",keyword,false);
				
				}
				
				sc.setSearchClauseAND();
			}
			
			// Items are read before closeSearch, so the search has to stay open until getItems
			// returns.
			sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
			
			goRet = sc.getItems();
			
			sc.closeSearch();
		
			// Ascending id order lets callers that take element 0 get the lowest-id profile; getId
			// must be non-null on every item or compareTo throws.
			if(goRet!=null){
				Arrays.sort(goRet, new Comparator<GlobalObjectClientBean>() {
					@Override
					public int compare(GlobalObjectClientBean o1, GlobalObjectClientBean o2) {
						return o1.getId().compareTo(o2.getId());
					}
				});
			}
			
		return goRet;
		
	}
	
	/**
	 * Read-only mode is the special-behaviour system flag on the passed bean: true adds it, false
	 * removes it.
	 */
	public void setReadOnlyMode(SessionController sessionController, DirectoryUserObjectClientBean clientBean, boolean readOnlyMode) throws RemoteException, Exception{
		if(readOnlyMode){
			clientBean.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR,GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
		}else{
			clientBean.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR,GlobalObjectClientBean.SYSTEMFLAGSMODE_REMOVE);
		}
	}
	
	/**
	 * Deletes every existing email profile first, then creates one per non-null entry, and only
	 * then updates the credential manager. A null array therefore just removes all addresses, and
	 * duplicate entries are not filtered, so each becomes its own profile.
	 */
	public void setEmailAddresses(SessionController sessionController, DirectoryUserObjectClientBean clientBean, String[] addresses) throws RemoteException, Exception {
		
		// cleanup
		EmailUserProfileObjectClientBean[] eArr = getEmailUserProfiles(sessionController, clientBean);
		if(eArr!=null){
			int len = eArr.length;
			for (int i = 0; i < len; i++) {
				eArr[i].delete();
			}
		}
		
		// write emails
		StringUtils su = new StringUtils();
		
		if(addresses!=null){
			
			int len = addresses.length;
			
			for (int i = 0; i < len; i++) {
				if(addresses[i]!=null){
					EmailUserProfileObjectClientBeanDefinition def = new EmailUserProfileObjectClientBeanDefinition(sessionController);
					// Addresses are lowercased before strTrim; each new profile is owned by the
					// user and copies the user's ACL.
					def.setEmailAddress(su.strTrim(addresses[i].toLowerCase()));
					def.setDirectoryUserObject(clientBean);
					def.setOwner(clientBean);
					def.setAcl(clientBean.getAcl());
					
					sessionController.createGlobalObject(def);
				}
			}
			
		}
		
		// update credential manager
		CredentialConfig config = BaseCredentialManager.getCredentialConfig(clientBean.getCredentialManager());
		CredentialManager cm = BaseCredentialManager.getCredentialManager(config);
		cm.updateUser(clientBean);
		
	}
	
	/**
	 * Takes the user's session record with the highest id and returns its login date; with current
	 * false only rows with siactive=0 count, so sessions still marked active are left out.
	 */
	public Date getLastLoginDate(SessionController sessionController, DirectoryUserObjectClientBean clientBean, boolean current) throws RemoteException, Exception {
		
		long maxId = 0;
		
		String select = "select max(id) from sessioninfoobject where siloginuser=?";
		if(!current)select+=" and siactive=0";
		
		ConnectionUtils cu = new ConnectionUtils();
		try(Connection conn = cu.getConnection()){
			try(PreparedStatement pstmt = conn.prepareStatement(select);){
				pstmt.setLong(1, clientBean.getId());
				try(ResultSet rSet = pstmt.executeQuery();){
					// max(id) over no rows yields SQL NULL, which getLong reads as 0, so a user
					// without sessions reaches the null return.
					if(rSet.next()){
						maxId = rSet.getLong(1);
					}
				}
			}
		}
		
		if(maxId>0){
			SessionInfoObjectClientBean si = (SessionInfoObjectClientBean)sessionController.getInternalObjectById(maxId);
			return si.getSiLoginDate();
		}
		return null;
		
	}
	
}
