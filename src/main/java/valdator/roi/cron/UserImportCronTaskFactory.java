/*
 * Imports user accounts from XML files dropped into a queue directory, one user change per file.
 * runCronJob resolves the queue directory, the target folder suffix and the error recipients from
 * its parameters; importUsers then walks the directory oldest first. For each file, parseUserXML
 * builds an old/new pair of UserImportBean, and handleUser applies a delete, rename, update or
 * create inside one transaction, deleting the file once the transaction has ended. The first
 * failing file stops the run and its exception is rethrown, while the static errorFiles table
 * limits error mails to one per failing path between successful imports.
 */
package valdator.roi.cron;

import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.common.beans.UserImportBean;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserImportCronTaskFactory implements RoiCronTaskInterface {

	/**
	 * Absolute paths of files whose failure has already been mailed. The table is static, so it is
	 * shared across runs and instances, and it is cleared after any successful file, so a file
	 * that keeps failing is reported once until some other import succeeds.
	 */
	public static Hashtable errorFiles = new Hashtable();
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	@Override
	public void runCronJob(
		SessionController sessionController,
		String settingName,
		Hashtable parameters) throws Exception{
		
		doLog("begin importing users...");
		
		// Defaults used when the parameters lack the matching key.
		String mailErrorsTo = "errors@mail.example";
		String userPath = "UserImport";
		// May contain ${ServerHome}, which importUsers replaces with the jboss.server.home.dir
		// system property.
		String queuePath = "/opt/valdator/agorumcore/jboss/server/default/userqueue";
		
		// override defaults
		if(parameters.containsKey("QueuePath")){
			queuePath = (String)parameters.get("QueuePath");
		}
		if(parameters.containsKey("MailErrorsTo")){
			mailErrorsTo = (String)parameters.get("MailErrorsTo");
		}
		if(parameters.containsKey("UserPath")){
				// Appended to /valdator/roi/Administration/User/ to form the folder where newly
				// created users are placed.
				userPath = (String)parameters.get("UserPath");

		}		
		
		// do import
		importUsers(
			sessionController,
			queuePath,
			userPath,
			mailErrorsTo);
	}
	
	public void importUsers(
		SessionController sessionController,
		String queuePath,
		String userPath,
		String mailErrorsTo) throws Exception{	
		
		String serverHome = System.getProperty("jboss.server.home.dir"); 
		
		// replace placeholders
		StringUtils su = new StringUtils();
		queuePath = su.strReplace(queuePath, "${ServerHome}",serverHome);
		
		// A missing queue directory means there is nothing to import, and no error is raised.
		if(new File(queuePath).exists()){
			File qDir = new File(queuePath);
			if(qDir.exists()){
				File[] files = qDir.listFiles();
				if(files != null){
					// sort files by modification time, oldest first
					Arrays.sort(files,new Comparator(){
						@Override
						public int compare(Object o1,Object o2){
							return new Long(
								((File)o1).lastModified()).
								compareTo(new Long(((File)o2).lastModified()));
						}
					});
					int len = files.length;
					for (int i=0; i < len; i++){
						if(
							files[i].isFile()
							&& files[i].getName().toLowerCase().endsWith(".xml")
							&& files[i].lastModified()+2000<System.currentTimeMillis()){
							System.out.println(files[i].getAbsolutePath());
							try{
								// parseUserXML always returns exactly two beans, so indexes 0 and
								// 1 are present even for a file without a User element.
								ArrayList uibs = parseUserXML(files[i]);
								UserImportBean uibOld = (UserImportBean)uibs.get(0);
								UserImportBean uibNew = (UserImportBean)uibs.get(1);
								System.out.println("Parsed");
								handleUser(
									sessionController,
									uibOld,
									uibNew,
									files[i],
									userPath);
								// Any success resets the table, so a path that fails again
								// afterwards triggers a new mail.
								errorFiles.clear();
							} catch(Exception e){
								try{
									// Only the first failure of a given path sends a mail;
									// repeated runs that hit the same file stay silent.
									if(!errorFiles.containsKey(files[i].getAbsolutePath())){
										errorFiles.put(files[i].getAbsolutePath(),"");
										SendMail sm = new SendMail(sessionController);
										// replace placeholders
										String defaultAddress = sessionController.getLoginUser().getEmailUserProfiles()[0].getEmailAddress();
										mailErrorsTo = su.strReplace(mailErrorsTo, "${Default}", defaultAddress);									
										// send error mail
										String[] toAddress = mailErrorsTo.split(";");							
										String msg = "The user import of the directory \""+queuePath+"\" produced an error with the file: \""+files[i].getName()+"\"\r\n";
										msg += "The user import has been stopped, until the error is fixed\r\n\r\n";
										msg += "The following exception has been reported: \r\n\r\n";
										msg += su.exceptionToString(e);
										sm.sendSimpleMail(
											toAddress,
											null,
											null,
											"valdator core: error in UserImport",
											msg);
									}
								} catch(Exception e1){
									e1.printStackTrace(System.err);
								}
								// Rethrowing ends the loop, so the remaining files wait until the
								// failing one succeeds or is removed.
								throw e;
							}
						}
					}
				}
			}
		}
	}
	
	private void handleUser(
		SessionController sessionController,
		UserImportBean uibOld,
		UserImportBean uibNew,
		File f,
		String userPath) throws Exception {
		
		// The transaction begins before the destination folder is created, so the folder creation
		// belongs to the same transaction as the user changes.
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		RoiFileSystem rfs = new RoiFileSystem(sessionController);
		FolderObjectClientBean destFolder = rfs.createFullpath("/valdator/roi/Administration/User/"+userPath);

		// A uid of guest or roi in either the old or the new entry causes the file to be deleted
		// without any change, so it is never retried.
		if(
			(uibOld != null && uibOld.getUid() != null && (uibOld.getUid().equalsIgnoreCase("guest") || uibOld.getUid().equalsIgnoreCase("roi")))
			||
			(uibNew != null && uibNew.getUid() != null && (uibNew.getUid().equalsIgnoreCase("guest") || uibNew.getUid().equalsIgnoreCase("roi")))){
			// we don't import roi or guest user:
			f.delete();
			rth.end();
			rth = null;
			return;
		}

		// The finally block aborts the transaction whenever rth was not set to null, which means
		// whenever an exception was thrown before rth.end() completed.
		try{
			// A null or unrecognised mode changes nothing, yet the transaction is still ended and
			// the file is deleted below.
			if(uibOld.getMode() != null){
				if(uibOld.getMode().equalsIgnoreCase("delete")){
					// -------------
					// handle delete
					// -------------
					doLog("UserImport: deleting user: "+uibOld.getUid());
					
					DirectoryUserObjectClientBean user = sessionController.getUserByName(uibOld.getUid());
					if(user != null){
						// Renaming frees the name for reuse; for example, user abc with id 42
						// becomes abc_deleted_42.
						String newUserName = user.getName()+"_deleted_"+user.getId();
						UserManagerBean umb = new UserManagerBean();
						umb.setUserName(newUserName);
						
						// set globaldata for session facade
						DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
						userSessionFacade.setWithTransaction(true);
						userSessionFacade.setGlobalObject(user.getId());
						
						// The user's first email profile is prefixed the same way, so that address
						// becomes free as well.
						String userMailAddress = user.getEmailUserProfiles()[0].getEmailAddress();
						String[] emailAddresses = new String[]{"deleted_"+user.getId()+"_"+userMailAddress};
						userSessionFacade.setEmailAddresses(emailAddresses);
						userSessionFacade.setUserName(newUserName);
						
						user = (DirectoryUserObjectClientBean)userSessionFacade.update();
						UserManager um = new UserManager(sessionController);						
						um.update(umb,user);
						
						// lock user
						user.lock(1);
						doLog("UserImport: user deleted (locked): "+uibOld.getUid());
					}
				} else if( //update or create mode
					uibOld.getMode().equalsIgnoreCase("create") || uibOld.getMode().equalsIgnoreCase("update")){
					
					UserManagerBean umb = new UserManagerBean();
					// set globaldata for session facade
					DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
					userSessionFacade.setWithTransaction(true);
					
					// The name is always taken from the new uid, so in a rename the user found
					// under the old uid receives the new name.
					umb.setUserName(uibNew.getUid());
					userSessionFacade.setUserName(uibNew.getUid());
					
					boolean doUpdate = false;
					DirectoryUserObjectClientBean user = null;
					
					// Only update mode with two different uids looks the user up under the old
					// uid.
					if(uibOld.getMode().equalsIgnoreCase("update")){
						// update mode
						doLog("UserImport: create or update user: old="+uibOld.getUid()+", new="+uibNew.getUid());
						// if old uid is not equal to new uid, we have to rename
						if(
							uibOld.getUid() != null
							&& uibNew.getUid() != null
							&& !uibOld.getUid().equalsIgnoreCase(uibNew.getUid())){
	
							user = sessionController.getUserByName(uibOld.getUid());
							if(user != null){
								userSessionFacade.setGlobalObject(user.getId());
								doUpdate = true;
							}
						}
					}
					
					// If no user was found under the old uid, or no rename applies, the lookup
					// uses the new uid; finding a user there turns the create into an update.
					if(user == null){
						// if user is not set, we try to get it from new uid
						user = sessionController.getUserByName(uibNew.getUid());
						if(user != null){
							userSessionFacade.setGlobalObject(user.getId());
							doUpdate = true;
						}
					}
					
					if(doUpdate){
						doLog("UserImport: user is already in valdator core, so update it");
					}
									
					// Every create and update assigns a fresh random password.
					userSessionFacade.setPassWord(generatePassword());
					
					// set (primary) email address
					String[] emailAddresses = null;
					// Without a primary address, the uid plus the configured email domain is used,
					// for example abc@ followed by that domain.
					if(uibNew.getMailPrimaryAddress() != null){
						doLog("UserImport: check mail address: "+uibNew.getMailPrimaryAddress());
						emailAddresses = new String[]{uibNew.getMailPrimaryAddress()};	
					} else {
						RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
						String defaultEmailDomain =  rpmd.getEmailDomain();
						emailAddresses = new String[]{uibNew.getUid()+"@"+defaultEmailDomain};
					}
					
					// if email addresses is already in use, set prefix
					DirectoryUserObjectSessionFacade checkSF = new DirectoryUserObjectSessionFacade(sessionController);
					checkSF.setUserName(uibNew.getUid());
					checkSF.setDestinationFolder(destFolder.getId());
					checkSF.setEmailAddresses(emailAddresses);
					
					try{
						// On a create, user is still null here.
						checkSF.check(user);
					} catch(RoiException e){
						String errorKey = e.getErrorKey();
						if(errorKey.equals("valdator.roi.remote.exception.MailAddressAlreadyExists")){
							// A colliding address is prefixed with the current milliseconds, e.g.
							// 123_a@x for a@x.
							emailAddresses = new String[]{System.currentTimeMillis() + "_" +emailAddresses[0]};
							doLog("UserImport: mail address already in use: "+emailAddresses[0]);
						} else{
							// Any other check error aborts the import, and the finally block rolls
							// back the transaction.
							throw new Exception("something wrong in check", e);
						}
					}
					
					userSessionFacade.setEmailAddresses(emailAddresses);
					userSessionFacade.setDescription(uibNew.getDescription());	
					userSessionFacade.setFamilyName(uibNew.getSurName());
					userSessionFacade.setGivenName(uibNew.getGivenName());
					
					// Folder, language, credential manager and role settings are applied only when
					// a new user is created.
					if(!doUpdate){
						doLog("UserImport: it is an create");
						userSessionFacade.setDestinationFolder(destFolder.getId());
						userSessionFacade.setLanguage("de");
						userSessionFacade.setCredentialManager("roi");
						userSessionFacade.setDefaultRoleName(null);
						userSessionFacade.setAssociatedRoleName(null);
						userSessionFacade.setIsRole("false");
					}
					
					if(doUpdate){
						// update user
						user = (DirectoryUserObjectClientBean)userSessionFacade.update();
						
						UserManager um = new UserManager(sessionController);
						
						umb.setSambaLMPassword(uibNew.getSambaLMPassword());
						umb.setSambaNTPassword(uibNew.getSambaNTPassword());
						
						um.update(umb,user);
						
						// check if user is allowed to log in
						if(uibNew.getAgorumcoreAccount() == null || uibNew.getAgorumcoreAccount().equals("0")){
							// user is not allowed log in. So check if account is already locked
							if(!user.isLocked()){
								doLog("UserImport: user has no agorumcoreAccount, so lock it");
								user.lock(1);
							}
						}else{
							if(user.isLocked()){
								doLog("UserImport: user has an agorumcoreAccount, so unlock it");
								user.unlock();
							}
						}
						
					} else{
						// create user, only if it is an agorumcore user
						if(
							uibNew.getAgorumcoreAccount() != null
							&& uibNew.getAgorumcoreAccount().equals("1")) {
							
							doLog("UserImport: creating new user");
							user = (DirectoryUserObjectClientBean)userSessionFacade.create();
							
							UserManager um = new UserManager(sessionController);
							
							umb.setSambaLMPassword(uibNew.getSambaLMPassword());
							umb.setSambaNTPassword(uibNew.getSambaNTPassword());
							um.update(umb,user);
						} else{
							doLog("UserImport: do not create user, has no agorumcoreAccount");
						}
					}
				}
			}
			
			doLog("UserImport: user handling finished\n\n\n");
			// The transaction is ended before the file is deleted, so a file is removed only after
			// its changes have gone through.
			rth.end();
			f.delete();
			rth = null;
		} finally{
			if(rth != null) rth.abort();
		}
	}
	
	private void doLog(String s){
		System.out.println(s);
	}

	/**
	 * 130 random bits printed in base 32 give at most 26 characters, since each character carries
	 * 5 bits.
	 */
	private static String generatePassword(){
		return new BigInteger(130, RANDOM).toString(32);
	}

	/**
	 * Expects a root element User with children Mode, Old and New, matched case-insensitively.
	 */
	private ArrayList parseUserXML(File f) throws Exception{
		ArrayList al = new ArrayList();
		UserImportBean uibOld = new UserImportBean();
		UserImportBean uibNew = new UserImportBean(); 
		String mode = null; 
		
		XMLUtils xmlUtils = new XMLUtils();
		FileInputStream is = new FileInputStream(f);
		// read the file explicitly as UTF-8
		InputStreamReader isr = new InputStreamReader(is,"UTF-8");
		
		Document xmlDoc;
		try{
			xmlDoc = xmlUtils.parseXML(isr);
		} finally{
			isr.close();
		}
		// Only the document's top-level children are inspected, so the User element must be the
		// root.
		NodeList nl = xmlDoc.getChildNodes();
		int len = nl.getLength();
		
		for (int i=0;i<len;i++){
			Node subNode = nl.item(i);
			if(subNode.getNodeName().equalsIgnoreCase("User")){
				// we have found a user entry
				NodeList nl1 = subNode.getChildNodes();
				int len1 = nl1.getLength();
				
				for (int i1=0;i1<len1;i1++){
					Node subNode1 = nl1.item(i1);

					// If an element is repeated, the later one overwrites the earlier value.
					if(subNode1.getNodeName().equalsIgnoreCase("Mode")){
						mode = xmlUtils.getValueFromNode(subNode1);
					} else
					if(
						subNode1.getNodeName().equalsIgnoreCase("Old")){
						parseUserEntry(subNode1,uibOld);	
					} else
					if(
						subNode1.getNodeName().equalsIgnoreCase("New")){
						parseUserEntry(subNode1,uibNew);	
					}
				}
			}
		}
		// Both beans carry the same mode, which stays null when no Mode element exists.
		uibOld.setMode(mode);
		uibNew.setMode(mode);
		al.add(uibOld);
		al.add(uibNew);
		return al;
	}

	/**
	 * Copies known child elements into the bean by case-insensitive name; unknown elements are
	 * ignored, and fields without an element keep their earlier value.
	 */
	private void parseUserEntry(Node node, UserImportBean uib) throws Exception{
		XMLUtils xmlUtils = new XMLUtils();
		NodeList nl = node.getChildNodes();
		int len = nl.getLength();
		
		for (int i=0;i<len;i++){	
			Node subNode = nl.item(i);
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"AgorumcoreAccount")){
				uib.setAgorumcoreAccount(
					xmlUtils.getValueFromNode(
						subNode));
			} else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"Uid")){
				uib.setUid(
					xmlUtils.getValueFromNode(
						subNode));
			} 
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"SambaLMPassword")){
				uib.setSambaLMPassword(
					xmlUtils.getValueFromNode(
						subNode));
			} 
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"UidNumber")){
				uib.setUidNumber(
					xmlUtils.getValueFromNode(
						subNode));
			} 
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"Cn")){
				uib.setCn(
					xmlUtils.getValueFromNode(
						subNode));
			}
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"SambaNTPassword")){
				uib.setSambaNTPassword(
					xmlUtils.getValueFromNode(
						subNode));
			}
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"GivenName")){
				String s = xmlUtils.getValueFromNode(
					subNode);
				// GivenName, SurName and Description become an empty string instead of null when
				// their element exists, while the other fields may still be set to null.
				if(s == null) s = "";
				uib.setGivenName(s);
			}
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"SurName")){
				String s = xmlUtils.getValueFromNode(
					subNode);
				if(s == null) s = "";
				uib.setSurName(s);
			}
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"Description")){
				String s = xmlUtils.getValueFromNode(
					subNode);
				if(s == null) s = "";
				uib.setDescription(s);
			}
			else
			if(
				subNode.getNodeName().equalsIgnoreCase(
					"MailPrimaryAddress")){
				uib.setMailPrimaryAddress(
					xmlUtils.getValueFromNode(
						subNode));
			}
		}
	}
}
