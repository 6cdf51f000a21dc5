/*
 * Runs one end-to-end pass over the web-service client wrappers against the server whose URL
 * WsProperties supplies, with nearly every call made inside a single server transaction opened at
 * the start of runTest. The pass first deletes the file test folder and the user, group and role
 * admin test folders if they already exist. It then builds new admin folders, a user, three groups
 * with nested memberships and an ACL, and a file folder tree; it uploads, creates, downloads,
 * locks, moves, copies and relinks files and runs a search, and finally deletes the objects it
 * created. Each wrapper is built from the login bean, a URL and the shared transactionId,
 * configured through setters and run with doWs, and most results go to checkResponseError from the
 * base class. The transaction is ended only after the last delete, and an exception after begin
 * leaves transactionId set so the finally block aborts it; main logs in through the base class
 * first and runs the test only when the login reports connected.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAclEntriesResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.FilingResponseBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.administration.WsAddEntriesToAcl;
import valdator.roi.interfaces.webservices.client.utils.administration.WsAddMembersToGroup;
import valdator.roi.interfaces.webservices.client.utils.administration.WsAddToGroup;
import valdator.roi.interfaces.webservices.client.utils.administration.WsCreateACL;
import valdator.roi.interfaces.webservices.client.utils.administration.WsCreateGroup;
import valdator.roi.interfaces.webservices.client.utils.administration.WsCreateNewUser;
import valdator.roi.interfaces.webservices.client.utils.administration.WsDeleteUser;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetAclEntries;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetGroupMembers;
import valdator.roi.interfaces.webservices.client.utils.administration.WsModifyUser;
import valdator.roi.interfaces.webservices.client.utils.administration.WsRemoveFromGroup;
import valdator.roi.interfaces.webservices.client.utils.administration.WsRemoveMembersFromAcl;
import valdator.roi.interfaces.webservices.client.utils.administration.WsRemoveMembersFromGroup;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsAddItemToFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCopyObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsDeleteObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsDownloadFile;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetClassNameFromId;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetIdFromFullPath;
import valdator.roi.interfaces.webservices.client.utils.filing.WsIsLocked;
import valdator.roi.interfaces.webservices.client.utils.filing.WsMoveObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsRemoveItemFromFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUpdateObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUploadFile;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetItemsFromFolder;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetItemsFromRelation;
import valdator.roi.interfaces.webservices.client.utils.login.WsLogout;
import valdator.roi.interfaces.webservices.client.utils.search.WsSearch;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

public class TestAllWsUtils extends TestBaseClass {
	/**
	 * User name of the test user that is created and deleted; the same value is also its initial
	 * password and its e-mail address field, and later calls find the user by this name rather
	 * than by id.
	 */
	private String TESTUSERNAME = "ws.hugo.dies.ist.ein.testuser";

	/**
	 * Name of the folder created under each of the User, Role and Group administration folders; at
	 * the start the same name is looked up under all three and deleted if found.
	 */
	private String TESTFOLDERNAME = "WS-TestUser.dies ist ein test";

	/**
	 * Top folder of the file tests under /valdator/roi/Files; createTestFolders creates it as the
	 * first segment of its first path, and runTest deletes it by id at the end and by path lookup
	 * at the start.
	 */
	private String TESTFOLDERDATEIEN = "WS-TestFolder.dies ist ein test";

	/**
	 * Group 1 receives group 2 and the test user as members and, in the ACL, first the AG_PB_READ
	 * and then the AG_PB_WRITE bundle.
	 */
	private String GROUP_1_TESTNAME = "GROUP_WS-Test_ALL_USER.dies.ist.ein.test";

	/**
	 * Group 2 gets the test user directly, is itself added to groups 1 and 3, and is the member
	 * later removed from the ACL.
	 */
	private String GROUP_2_TESTNAME = "GROUP_WS-Test_USER.dies.ist.ein.test";

	/**
	 * Group 3 gets group 2 and the test user through WsAddToGroup; the user is then taken out
	 * again with WsRemoveFromGroup.
	 */
	private String GROUP_3_TESTNAME = "GROUP_WS-Test_USER_XX.dies.ist.ein.test";

	/**
	 * Name of the ACL created in the role test folder; its id is attached to the created file
	 * object and is removed last among the non-folder objects.
	 */
	private String ACL_1_TESTNAME = "ACL_WS-Test_ALL_USER_READ.dies.ist.ein.test";

	/**
	 * Reads the user name from args[0] and the password from args[1], so args needs at least two
	 * elements, which main checks before calling. Logging in is not done here but later in main.
	 */
	public TestAllWsUtils(String[] args) {
		super();

		setUserName(args[0]);
		setPassWord(args[1]);

		// Only the web service URL is taken from this instance; runTest creates another
		// WsProperties later to read the upload and download URLs.
		WsProperties prop = new WsProperties();

		setUrl(prop.getWebServiceUrl());
	}

	/**
	 * Runs every step in one transaction and never rethrows: exceptions and other throwables are
	 * printed in the catch blocks, so the caller learns nothing about failure except from the
	 * console output. Steps depend on ids produced by earlier steps, so they must stay in this
	 * order.
	 */
	public void runTest(LoginResponseBean loginResponseBean) throws Exception {
		WsBeginTransaction wsBeginTransaction;
		WsEndTransaction wsEndTransaction;
		WsAbortTransaction wsAbortTransaction;
		TransactionResponseBean beginResponse;
		TransactionResponseBean responseEnd;
		// Null until begin succeeds and set back to null right after a successful end; the finally
		// block aborts exactly when this is still non-null, so this variable decides between
		// commit and rollback.
		String transactionId = null;
		WsLogout wsLogout;
		// Used throughout to remove the double quotes the server puts around ids before they are
		// parsed into Long values.
		StringUtils su = new StringUtils();

		// Everything after begin lives in this try so that any failure reaches the finally block
		// with transactionId still set.
		try {
			// Transaction starten
			wsBeginTransaction = new WsBeginTransaction(loginResponseBean, getUrl());
			// All calls below share this one transaction, so this timeout covers the whole run
			// rather than a single call.
			wsBeginTransaction.setTransactionTimeout(30);
			beginResponse = (TransactionResponseBean) wsBeginTransaction.doWs();

			// Error-Check
			checkResponseError(beginResponse);

			// Every later wrapper is constructed with this id, so all changes are committed or
			// aborted together.
			transactionId = beginResponse.getTransactionId();

			// hole die ID des Testordners für Dateien
			WsGetIdFromFullPath wsgidffpL = new WsGetIdFromFullPath(loginResponseBean, getUrl(),
					transactionId);
			// Start-of-run cleanup: the file test folder is looked up by its full path inside the
			// current transaction.
			wsgidffpL.setFullpath("/valdator/roi/Files/" + TESTFOLDERDATEIEN);
			// The check that follows treats the OBJECT_NOT_FOUND key as the normal no-leftover
			// case and skips both the error check and the delete; any other key, or no key at all,
			// goes through checkResponseError, and the delete then runs only when an id came back.
			Long myIdL = wsgidffpL.doWs();
			// Testen, ob das Objekt vorhanden ist
			if ((wsgidffpL.getItemsResponseBean().getErrorKey() == null)
					|| (!wsgidffpL.getItemsResponseBean().getErrorKey().equals(
							"OBJECT_NOT_FOUND"))) {
				// Error-Check
				checkResponseError(wsgidffpL.getItemsResponseBean());

				// Ordner nur löschen, wenn es auch vorhanden ist
				if (myIdL != null) {
					// lösche den Ordner
					WsDeleteObject wsdoL = new WsDeleteObject(loginResponseBean, getUrl(),
							transactionId);
					// The folder is addressed by object id plus the class name FolderObject.
					ObjectLookupBean deleteObjectL = new ObjectLookupBean();
					deleteObjectL.setObjectId(myIdL);
					deleteObjectL.setClassName("FolderObject");
					wsdoL.setDeleteObject(deleteObjectL);
					// Both flags are set on every folder delete in this method, whereas the group
					// and ACL deletes near the end leave them unset.
					wsdoL.setDeleteIfExists(true);
					wsdoL.setDeleteAllReferences(true);
					ParseXMLResponseBean parseXMLResponseBeanL = (ParseXMLResponseBean) wsdoL
							.doWs();

					// Error-Check
					checkResponseError(parseXMLResponseBeanL);

					// Error Ergebnis
					System.err.println("delete Folder LogError : "
							+ parseXMLResponseBeanL.getLogError() + "\nErrorKey : "
							+ parseXMLResponseBeanL.getErrorKey());
				}
			}

			// hole die ID des Ordners in dem der Testbenutzer liegt (Benutzer)
			WsGetIdFromFullPath wsgidffpL1 = new WsGetIdFromFullPath(loginResponseBean, getUrl(),
					transactionId);
			// Same lookup pattern for the test folder under the user admin folder, but here the
			// users inside it are deleted before the folder itself.
			wsgidffpL1.setFullpath("/valdator/roi/Administration/User/" + TESTFOLDERNAME);
			Long myIdL1 = wsgidffpL1.doWs();
			// Testen, ob das Objekt vorhanden ist
			if ((wsgidffpL1.getItemsResponseBean().getErrorKey() == null)
					|| (!wsgidffpL1.getItemsResponseBean().getErrorKey().equals(
							"OBJECT_NOT_FOUND"))) {
				// Error-Check
				checkResponseError(wsgidffpL1.getItemsResponseBean());

				// Ordner nur löschen, wenn es auch vorhanden ist
				if (myIdL1 != null) {
					// erst alle Benutzer in diesem Ordner löschen
					WsGetItemsFromFolder wsgiff = new WsGetItemsFromFolder(loginResponseBean,
							getUrl(), transactionId);
					// Parameter setzen
					ObjectLookupBean fL = new ObjectLookupBean();
					// The folder to list is addressed by id only, without a class name.
					fL.setObjectId(myIdL1);

					wsgiff.setFolder(fL);
					// Sorting by ID on DirectoryUserObject and requesting only the ID attribute
					// makes getAttributes()[0] in the loop below that ID.
					wsgiff.setSortAttribute("ID");
					wsgiff.setSortClassName("DirectoryUserObject");
					wsgiff.setSortOrder("ascending");
					wsgiff.setAttributeNames(new String[] { "ID" });

					// Aufruf
					ItemsResponseBean itemsResponseBean = (ItemsResponseBean) wsgiff.doWs();

					// Error-Check
					checkResponseError(itemsResponseBean);

					// Ergebnis
					ItemBean[] items = itemsResponseBean.getItems();
					// A null item array means there are no users to delete; the folder delete
					// further down still runs.
					if (items != null) {
						int len = items.length;
						for (int i = 0; i < len; i++) {
							// Ids come back in double quotes, so strReplace strips them before
							// parsing, for example "4711" becomes 4711; a non-numeric value throws
							// NumberFormatException, which the catch below prints before the
							// finally block aborts the transaction.
							Long itemIdL = new Long(su.strReplace(items[i].getAttributes()[0],
									"\"", ""));

							// lösche Testbenutzer, wenn nicht schon gelöscht
							WsDeleteUser wsduL = new WsDeleteUser(loginResponseBean, getUrl(),
									transactionId);
							// The user is named by TESTUSERNAME with owning user roi, and the home
							// folder is deleted along with it.
							wsduL.setUser(TESTUSERNAME);
							wsduL.setOwningUser("roi");
							wsduL.setDeleteHomeFolder(true);
							AdministrationResponseBean administrationResponseBeanL = (AdministrationResponseBean) wsduL
									.doWs();
							// Error-Check
							checkResponseError(administrationResponseBeanL);

							// Error Ergebnis
							System.err.println("Löschen Error : "
									+ administrationResponseBeanL.getLogError());
						}
					}

					// lösche den Ordner
					WsDeleteObject wsdoL = new WsDeleteObject(loginResponseBean, getUrl(),
							transactionId);
					// The folder is deleted only after the user loop so that it is empty of test
					// users first.
					ObjectLookupBean deleteObjectL = new ObjectLookupBean();
					deleteObjectL.setObjectId(myIdL1);
					deleteObjectL.setClassName("FolderObject");
					wsdoL.setDeleteObject(deleteObjectL);
					wsdoL.setDeleteIfExists(true);
					wsdoL.setDeleteAllReferences(true);
					ParseXMLResponseBean parseXMLResponseBeanL = (ParseXMLResponseBean) wsdoL
							.doWs();

					// Error-Check
					checkResponseError(parseXMLResponseBeanL);

					// Error Ergebnis
					System.err.println("delete Folder LogError : "
							+ parseXMLResponseBeanL.getLogError() + "\nErrorKey : "
							+ parseXMLResponseBeanL.getErrorKey());
				}
			}

			// hole die ID des Ordners in dem der Testbenutzer liegt (Gruppe)
			WsGetIdFromFullPath wsgidffpL2 = new WsGetIdFromFullPath(loginResponseBean, getUrl(),
					transactionId);
			// Same lookup-and-delete pattern for the test folder under the group admin folder;
			// nothing inside is deleted separately, only the folder with its flags.
			wsgidffpL2.setFullpath("/valdator/roi/Administration/Group/" + TESTFOLDERNAME);
			Long myIdL2 = wsgidffpL2.doWs();
			// Testen, ob das Objekt vorhanden ist
			if ((wsgidffpL2.getItemsResponseBean().getErrorKey() == null)
					|| (!wsgidffpL2.getItemsResponseBean().getErrorKey().equals(
							"OBJECT_NOT_FOUND"))) {
				// Error-Check
				checkResponseError(wsgidffpL2.getItemsResponseBean());

				// Ordner nur löschen, wenn es auch vorhanden ist
				if (myIdL2 != null) {
					// lösche den Ordner
					WsDeleteObject wsdoL = new WsDeleteObject(loginResponseBean, getUrl(),
							transactionId);
					ObjectLookupBean deleteObjectL = new ObjectLookupBean();
					deleteObjectL.setObjectId(myIdL2);
					deleteObjectL.setClassName("FolderObject");
					wsdoL.setDeleteObject(deleteObjectL);
					wsdoL.setDeleteIfExists(true);
					wsdoL.setDeleteAllReferences(true);
					ParseXMLResponseBean parseXMLResponseBeanL = (ParseXMLResponseBean) wsdoL
							.doWs();

					// Error-Check
					checkResponseError(parseXMLResponseBeanL);

					// Ergebnis
					System.err.println("delete Folder LogError : "
							+ parseXMLResponseBeanL.getLogError() + "\nErrorKey : "
							+ parseXMLResponseBeanL.getErrorKey());
				}
			}

			// hole die ID des Ordners in dem der Testbenutzer liegt (Rolle)
			WsGetIdFromFullPath wsgidffpL3 = new WsGetIdFromFullPath(loginResponseBean, getUrl(),
					transactionId);
			// Same pattern once more for the role admin folder.
			wsgidffpL3.setFullpath("/valdator/roi/Administration/Role/" + TESTFOLDERNAME);
			Long myIdL3 = wsgidffpL3.doWs();
			// Testen, ob das Objekt vorhanden ist
			if ((wsgidffpL3.getItemsResponseBean().getErrorKey() == null)
					|| (!wsgidffpL3.getItemsResponseBean().getErrorKey().equals(
							"OBJECT_NOT_FOUND"))) {
				// Error-Check
				checkResponseError(wsgidffpL3.getItemsResponseBean());

				// Ordner nur löschen, wenn es auch vorhanden ist
				if (myIdL3 != null) {
					// lösche den Ordner
					WsDeleteObject wsdoL = new WsDeleteObject(loginResponseBean, getUrl(),
							transactionId);
					ObjectLookupBean deleteObjectL = new ObjectLookupBean();
					deleteObjectL.setObjectId(myIdL3);
					deleteObjectL.setClassName("FolderObject");
					wsdoL.setDeleteObject(deleteObjectL);
					wsdoL.setDeleteIfExists(true);
					wsdoL.setDeleteAllReferences(true);
					ParseXMLResponseBean parseXMLResponseBeanL = (ParseXMLResponseBean) wsdoL
							.doWs();

					// Error-Check
					checkResponseError(parseXMLResponseBeanL);

					// Ergebnis
					System.err.println("delete Folder LogError : "
							+ parseXMLResponseBeanL.getLogError() + "\nErrorKey : "
							+ parseXMLResponseBeanL.getErrorKey());
				}
			}

			// Ordner für den Testbenutzer anlegen
			WsCreateFolder wscf = new WsCreateFolder(loginResponseBean, getUrl(), transactionId);
			// Creates the user admin test folder; its id fuId is used only for the delete at the
			// end, while the user below is placed by full path.
			wscf.setName(TESTFOLDERNAME);
			wscf.setDescription("Test");
			ObjectLookupBean destinationFolder = new ObjectLookupBean();
			destinationFolder.setFullPath("/valdator/roi/Administration/User");
			wscf.setDestinationFolder(destinationFolder);

			ParseXMLResponseBean parseXMLResponseBean = (ParseXMLResponseBean) wscf.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// The new id is the first return value, still quoted; a null array leaves fuId null.
			String[] folderUserId = parseXMLResponseBean.getReturnValues();

			Long fuId = null;
			if (folderUserId != null) {
				fuId = new Long(su.strReplace(folderUserId[0], "\"", ""));
				}
			System.err.println("Folder has been created with Id :" + fuId);

			// Ordner für die Rolle anlegen
			wscf = new WsCreateFolder(loginResponseBean, getUrl(), transactionId);
			// Role folder: its id frId becomes the destination of the ACL.
			wscf.setName(TESTFOLDERNAME);
			wscf.setDescription("Test");
			destinationFolder = new ObjectLookupBean();
			destinationFolder.setFullPath("/valdator/roi/Administration/Role");
			wscf.setDestinationFolder(destinationFolder);

			parseXMLResponseBean = (ParseXMLResponseBean) wscf.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			String[] folderRoleId = parseXMLResponseBean.getReturnValues();

			Long frId = null;
			if (folderRoleId != null) {
				frId = new Long(su.strReplace(folderRoleId[0], "\"", ""));
			}

			System.err.println("Folder for ACL has been created with Id :" + frId);

			// Ordner für die Gruppe anlegen
			wscf = new WsCreateFolder(loginResponseBean, getUrl(), transactionId);
			// Group folder: its id fgId becomes the destination of all three groups.
			wscf.setName(TESTFOLDERNAME);
			wscf.setDescription("Test");
			destinationFolder = new ObjectLookupBean();
			destinationFolder.setFullPath("/valdator/roi/Administration/Group");
			wscf.setDestinationFolder(destinationFolder);

			parseXMLResponseBean = (ParseXMLResponseBean) wscf.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			String[] folderGroupId = parseXMLResponseBean.getReturnValues();

			Long fgId = null;
			if (folderGroupId != null) {
				fgId = new Long(su.strReplace(folderGroupId[0], "\"", ""));
			}

			System.err.println("Folder created with Id :" + fgId);

			// Benutzer anlegen
			WsCreateNewUser wscnu = new WsCreateNewUser(loginResponseBean, getUrl(), transactionId);
			// The password equals the user name at creation and is changed by WsModifyUser right
			// after.
			wscnu.setUserName(TESTUSERNAME);
			wscnu.setPassWord(TESTUSERNAME);
			wscnu.setAdminEnabled(false);

			destinationFolder = new ObjectLookupBean();
			// This path resolves only because the user test folder was created just before in the
			// same transaction.
			destinationFolder.setFullPath("/valdator/roi/Administration/User/" + TESTFOLDERNAME);
			wscnu.setDestinationFolder(destinationFolder);
			wscnu.setDirectoryUserDescription("Beschreibung");
			wscnu.setEmailAddresses(TESTUSERNAME);
			wscnu.setEventAssistancePaths(new String[] { "/valdator/roi/files" });
			wscnu.setFamilyName("hugo");
			wscnu.setGivenName("ws");
			wscnu.setLanguage("de");

			parseXMLResponseBean = (ParseXMLResponseBean) wscnu.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// The user id is only printed; every later call finds the user by name.
			String[] userId = parseXMLResponseBean.getReturnValues();

			Long uId = null;
			if (userId != null) {
				uId = new Long(su.strReplace(userId[0], "\"", ""));
			}

			// Ausgaben
			System.err.println("User created with Id :" + uId);

			// Benutzer Ändern (Passwort ändern)
			WsModifyUser wsmu = new WsModifyUser(loginResponseBean, getUrl(), transactionId);

			// The user is looked up by name and class name, not by id.
			ObjectLookupBean myUser = new ObjectLookupBean();
			myUser.setName(TESTUSERNAME);
			myUser.setClassName("DirectoryUserObject");

			wsmu.setUser(myUser);
			wsmu.setPassWord("newPassword");

			AdministrationResponseBean modifyUserResponse = (AdministrationResponseBean) wsmu
					.doWs();
			// An ADMINISTRATION_USER_NOT_FOUND key is turned into an exception right away, before
			// the general check, so the run ends in the catch block with that key as the message.
			if ((modifyUserResponse.getErrorKey() != null)
					&& (modifyUserResponse.getErrorKey().equals(
							"ADMINISTRATION_USER_NOT_FOUND"))) {
				throw new Exception(modifyUserResponse.getErrorKey());
			}
			// Error-Check
			checkResponseError(modifyUserResponse);

			// Ergebnis
			System.err.println("Password of Users changed. LogError : "
					+ modifyUserResponse.getLogError() + "\nErrorKey : "
					+ modifyUserResponse.getErrorKey());

			// ==== neue Gruppen anlegen und Benutzer einfügen =====
			Long groupGId, groupGId2, groupGId3;

			// Gruppe 1 anlegen
			WsCreateGroup wscg = new WsCreateGroup(loginResponseBean, getUrl(),
					transactionId);
			// Groups are placed by object id fgId and class FolderObject, unlike the user, which
			// was placed by path.
			wscg.setName(GROUP_1_TESTNAME);
			wscg.setDescription("Test Group for WebServices");
			destinationFolder = new ObjectLookupBean();
			destinationFolder.setClassName("FolderObject");
			destinationFolder.setObjectId(fgId);
			wscg.setDestinationFolder(destinationFolder);

			parseXMLResponseBean = (ParseXMLResponseBean) wscg.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Same quoted-id parsing as above; groupGId stays null if no values come back.
			String[] groupGIdArr = parseXMLResponseBean.getReturnValues();

			groupGId = null;
			if (groupGIdArr != null) {
				groupGId = new Long(su.strReplace(groupGIdArr[0], "\"", ""));
			}
			// Ergebnis
			System.err.println(GROUP_1_TESTNAME + " created with Id :" + groupGId);

			// Gruppe 2 anlegen
			wscg = new WsCreateGroup(loginResponseBean, getUrl(), transactionId);
			wscg.setName(GROUP_2_TESTNAME);
			wscg.setDescription("Test Group for WebServices");
			destinationFolder = new ObjectLookupBean();
			destinationFolder.setClassName("FolderObject");
			destinationFolder.setObjectId(fgId);
			wscg.setDestinationFolder(destinationFolder);

			parseXMLResponseBean = (ParseXMLResponseBean) wscg.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			String[] groupGIdArr2 = parseXMLResponseBean.getReturnValues();

			groupGId2 = null;
			if (groupGIdArr2 != null) {
				groupGId2 = new Long(su.strReplace(groupGIdArr2[0], "\"", ""));
			}
			// Ergebnis
			System.err.println(GROUP_2_TESTNAME + " created with Id :" + groupGId2);

			// Gruppe 3 anlegen
			wscg = new WsCreateGroup(loginResponseBean, getUrl(), transactionId);
			wscg.setName(GROUP_3_TESTNAME);
			wscg.setDescription("Test Group for WebServices");
			destinationFolder = new ObjectLookupBean();
			destinationFolder.setClassName("FolderObject");
			destinationFolder.setObjectId(fgId);
			wscg.setDestinationFolder(destinationFolder);

			parseXMLResponseBean = (ParseXMLResponseBean) wscg.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);
			String[] groupGIdArr3 = parseXMLResponseBean.getReturnValues();

			groupGId3 = null;
			if (groupGIdArr3 != null) {
				groupGId3 = new Long(su.strReplace(groupGIdArr3[0], "\"", ""));
			}
			// Ergebnis
			System.err.println(GROUP_3_TESTNAME + " created with Id :" + groupGId3);

			// Mitglieder hinzufügen (direkt)
			WsAddMembersToGroup wsamtg = new WsAddMembersToGroup(loginResponseBean, getUrl(),
					transactionId);
			// Group 2 gets the test user as its only direct member, referenced by name and the
			// DirectoryUserObject class.
			ObjectLookupBean groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId2);
			wsamtg.setGroup(groupObject);
			ObjectLookupBean[] members = new ObjectLookupBean[1];
			members[0] = new ObjectLookupBean();
			members[0].setName(TESTUSERNAME);
			members[0].setClassName("DirectoryUserObject");
			wsamtg.setMembers(members);

			parseXMLResponseBean = (ParseXMLResponseBean) wsamtg.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Ergebnis
			System.err.println("Members added to group 2. LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// Mitglieder hinzufügen (direkt)
			wsamtg = new WsAddMembersToGroup(loginResponseBean, getUrl(), transactionId);
			groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId);
			wsamtg.setGroup(groupObject);
			// Group 1 gets two members, group 2 by name with class DirectoryGroupObject and the
			// test user, so the user is in group 1 both directly and through group 2.
			members = new ObjectLookupBean[2];
			members[0] = new ObjectLookupBean();
			members[0].setName(GROUP_2_TESTNAME);
			members[0].setClassName("DirectoryGroupObject");
			members[1] = new ObjectLookupBean();
			members[1].setName(TESTUSERNAME);
			members[1].setClassName("DirectoryUserObject");
			wsamtg.setMembers(members);

			parseXMLResponseBean = (ParseXMLResponseBean) wsamtg.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Ergebnis
			System.err.println("Members added to group1. LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// Gruppennmitglieder holen
			WsGetGroupMembers wsggm = new WsGetGroupMembers(loginResponseBean, getUrl(),
					transactionId);
			// Reads back the members of group 1 to print them.
			groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId);
			wsggm.setGroup(groupObject);

			ItemsResponseBean allMembers = (ItemsResponseBean) wsggm.doWs();
			// Error-Check
			checkResponseError(allMembers);

			// Ergebnis
			System.err.println("GetGroupMembers LogError : " + allMembers.getLogError()
					+ "\nErrorKey : " + allMembers.getErrorKey());

			// Each member item is read as ID, class name and name at attribute positions 0, 1 and
			// 2, so every item is expected to carry at least three attributes; fewer would throw
			// an index exception that ends the run in the catch block.
			ItemBean[] itemsMembers = allMembers.getItems();
			if (itemsMembers != null) {
				int len = itemsMembers.length;

				for (int i = 0; i < len; i++) {
					System.err.println("------- Member " + i + " ----------------");
					System.err.println("ID        : " + itemsMembers[i].getAttributes()[0]);
					System.err.println("CLASSNAME : " + itemsMembers[i].getAttributes()[1]);
					System.err.println("NAME      : " + itemsMembers[i].getAttributes()[2]);
				}
			}

			// Mitglieder hinzufügen (direkt)
			WsAddToGroup wsatg = new WsAddToGroup(loginResponseBean, getUrl(), transactionId);
			groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId3);
			wsatg.setGroup(groupObject);
			members = new ObjectLookupBean[2];
			members[0] = new ObjectLookupBean();
			members[0].setName(GROUP_2_TESTNAME);
			members[0].setClassName("DirectoryGroupObject");
			members[1] = new ObjectLookupBean();
			members[1].setName(TESTUSERNAME);
			members[1].setClassName("DirectoryUserObject");
			wsatg.setMembers(members);

			AdministrationResponseBean administrationResponseBean3 = (AdministrationResponseBean) wsatg
					.doWs();
			// Error-Check
			checkResponseError(administrationResponseBean3);

			// Ergebnis
			System.err.println("Members added to group3. LogError : "
					+ administrationResponseBean3.getLogError() + "\nErrorKey : "
					+ administrationResponseBean3.getErrorKey());

			// Gruppennmitglieder holen
			WsGetGroupMembers wsggm3 = new WsGetGroupMembers(loginResponseBean, getUrl(),
					transactionId);
			groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId3);
			wsggm3.setGroup(groupObject);

			ItemsResponseBean allMembers3 = (ItemsResponseBean) wsggm3.doWs();
			// Error-Check
			checkResponseError(allMembers3);

			// Ergebnis
			System.err.println("GetGroupMembers LogError : " + allMembers3.getLogError()
					+ "\nErrorKey : " + allMembers3.getErrorKey());

			ItemBean[] itemsMembers3 = allMembers3.getItems();
			if (itemsMembers3 != null) {
				int len = itemsMembers3.length;

				for (int i = 0; i < len; i++) {
					System.err.println("------- Member " + i + " ----------------");
					System.err.println("ID        : " + itemsMembers3[i].getAttributes()[0]);
					System.err.println("CLASSNAME : " + itemsMembers3[i].getAttributes()[1]);
					System.err.println("NAME      : " + itemsMembers3[i].getAttributes()[2]);
				}
			}

			// Mitglieder entfernen
			WsRemoveFromGroup wsrfg = new WsRemoveFromGroup(loginResponseBean, getUrl(),
					transactionId);
			// Takes the test user back out of group 3 with WsRemoveFromGroup; group 2 stays a
			// member of group 3.
			groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId3);
			wsrfg.setGroup(groupObject);
			members = new ObjectLookupBean[1];
			members[0] = new ObjectLookupBean();
			members[0].setName(TESTUSERNAME);
			members[0].setClassName("DirectoryUserObject");
			wsrfg.setMembers(members);

			administrationResponseBean3 = (AdministrationResponseBean) wsrfg.doWs();

			// Error-Check
			checkResponseError(administrationResponseBean3);

			// Ergebnis
			System.err.println("Members of group3 removed. LogError : "
					+ administrationResponseBean3.getLogError() + "\nErrorKey : "
					+ administrationResponseBean3.getErrorKey());

			// Gruppennmitglieder holen
			wsggm3 = new WsGetGroupMembers(loginResponseBean, getUrl(), transactionId);
			// A new wrapper reads group 3 again so the printed list can be compared with the one
			// before the removal.
			groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId3);
			wsggm3.setGroup(groupObject);

			allMembers3 = (ItemsResponseBean) wsggm3.doWs();
			// Error-Check
			checkResponseError(allMembers3);

			// Ergebnis
			System.err.println("GetGroupMembers LogError : " + allMembers3.getLogError()
					+ "\nErrorKey : " + allMembers3.getErrorKey());

			itemsMembers3 = allMembers3.getItems();
			if (itemsMembers3 != null) {
				int len = itemsMembers3.length;

				for (int i = 0; i < len; i++) {
					System.err.println("------- Members after RemoveFromGroup " + i
							+ " ----------------");
					System.err.println("ID        : " + itemsMembers3[i].getAttributes()[0]);
					System.err.println("CLASSNAME : " + itemsMembers3[i].getAttributes()[1]);
					System.err.println("NAME      : " + itemsMembers3[i].getAttributes()[2]);
				}
			}

			// Mitglieder entfernen
			WsRemoveMembersFromGroup wsrmfg = new WsRemoveMembersFromGroup(loginResponseBean,
					getUrl(), transactionId);
			// Removes the direct user membership from group 1 with WsRemoveMembersFromGroup; group
			// 1 still contains group 2, which still contains the user.
			groupObject = new ObjectLookupBean();
			groupObject.setObjectId(groupGId);
			wsrmfg.setGroup(groupObject);
			members = new ObjectLookupBean[1];
			members[0] = new ObjectLookupBean();
			members[0].setName(TESTUSERNAME);
			members[0].setClassName("DirectoryUserObject");
			wsrmfg.setMembers(members);

			parseXMLResponseBean = (ParseXMLResponseBean) wsrmfg.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Ergebnis
			System.err.println("Members of group1 removed. LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// **************************************************
			// *************** ACL-Stuff ********************************
			// **************************************************
			Long aclRId;
			// Acl für die Rolle anlegen
			WsCreateACL wsca = new WsCreateACL(loginResponseBean, getUrl(), transactionId);
			// The ACL takes its name and description as generic Name and Description attributes
			// rather than through dedicated setters.
			wsca.addAttribute("Name", ACL_1_TESTNAME);
			wsca.addAttribute("Description", "Test ACL for WebServices");
			destinationFolder = new ObjectLookupBean();
			destinationFolder.setClassName("FolderObject");
			// The ACL is placed in the role test folder by its id frId.
			destinationFolder.setObjectId(frId);
			wsca.setDestinationFolder(destinationFolder);

			parseXMLResponseBean = (ParseXMLResponseBean) wsca.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			String[] aclRIdArr = parseXMLResponseBean.getReturnValues();

			aclRId = null;

			if (aclRIdArr != null) {
				// aclRId is used for the ACL entries, for the Acl attribute of the created file
				// and for the ACL delete at the end.
				aclRId = new Long(su.strReplace(aclRIdArr[0], "\"", ""));
			}

			System.err.println(ACL_1_TESTNAME + " created with Id :" + aclRId);

			// Eintrag zu einer ACL hinzufügen (create)
			WsAddEntriesToAcl wsaeta = new WsAddEntriesToAcl(loginResponseBean, getUrl(),
					transactionId);
			// First entry call: two grants, AG_PB_ALL for group 2 and AG_PB_READ for group 1, with
			// each member referenced by object id only.
			AccessControlEntryBean[] accessControlEntryBean = new AccessControlEntryBean[2];
			accessControlEntryBean[0] = new AccessControlEntryBean();
			ObjectLookupBean g2 = new ObjectLookupBean();
			g2.setObjectId(groupGId2);
			accessControlEntryBean[0].setMember(g2);
			accessControlEntryBean[0].setPermissionBundle("AG_PB_ALL");
			accessControlEntryBean[0].setMode("grant");
			accessControlEntryBean[1] = new AccessControlEntryBean();
			ObjectLookupBean g1 = new ObjectLookupBean();
			g1.setObjectId(groupGId);
			accessControlEntryBean[1].setMember(g1);
			accessControlEntryBean[1].setPermissionBundle("AG_PB_READ");
			accessControlEntryBean[1].setMode("grant");

			ObjectLookupBean acl1 = new ObjectLookupBean();
			acl1.setObjectId(aclRId);

			wsaeta.setAccessControlEntryBeans(accessControlEntryBean);
			wsaeta.setAcl(acl1);

			AdministrationResponseBean administrationResponseBeanAcl = (AdministrationResponseBean) wsaeta
					.doWs();

			// Error-Check
			checkResponseError(administrationResponseBeanAcl);

			// Error Ergebnis
			System.err.println("AddEntrysToAcl Error : "
					+ administrationResponseBeanAcl.getLogError());

			// Eintrag zu einer ACL hinzufügen (modify)
			wsaeta = new WsAddEntriesToAcl(loginResponseBean, getUrl(), transactionId);
			// Second call with the same two members but other bundles, AG_PB_PROTECTED for group 2
			// and AG_PB_WRITE for group 1, so it targets entries that already exist; the listing
			// below shows the resulting state.
			accessControlEntryBean = new AccessControlEntryBean[2];
			accessControlEntryBean[0] = new AccessControlEntryBean();
			g2 = new ObjectLookupBean();
			g2.setObjectId(groupGId2);
			accessControlEntryBean[0].setMember(g2);
			accessControlEntryBean[0].setPermissionBundle("AG_PB_PROTECTED");
			accessControlEntryBean[0].setMode("grant");
			accessControlEntryBean[1] = new AccessControlEntryBean();
			g1 = new ObjectLookupBean();
			g1.setObjectId(groupGId);
			accessControlEntryBean[1].setMember(g1);
			accessControlEntryBean[1].setPermissionBundle("AG_PB_WRITE");
			accessControlEntryBean[1].setMode("grant");

			acl1 = new ObjectLookupBean();
			acl1.setObjectId(aclRId);

			wsaeta.setAccessControlEntryBeans(accessControlEntryBean);
			wsaeta.setAcl(acl1);

			administrationResponseBeanAcl = (AdministrationResponseBean) wsaeta.doWs();

			// Error-Check
			checkResponseError(administrationResponseBeanAcl);

			// Error Ergebnis
			System.err.println("AddEntrysToAcl Error : "
					+ administrationResponseBeanAcl.getLogError());

			// Alle Eintrage holen
			WsGetAclEntries wsGetAclEntries = new WsGetAclEntries(loginResponseBean, getUrl(),
					transactionId);
			// Reads back all entries of the ACL by its id.
			ObjectLookupBean myAcl = new ObjectLookupBean();
			myAcl.setObjectId(aclRId);
			wsGetAclEntries.setAcl(myAcl);

			GetAclEntriesResponseBean aclEntriesResp = (GetAclEntriesResponseBean) wsGetAclEntries
					.doWs();
			// Error-Check
			checkResponseError(aclEntriesResp);

			AccessControlEntryBean[] allEntries = aclEntriesResp.getAccessControlEntries();

			// Prints grantee name, class, mode and bundle of each entry; getMember() is
			// dereferenced without a null check.
			if (allEntries != null) {
				int len = allEntries.length;

				for (int i = 0; i < len; i++) {
					System.err.println("------- ACL Entry " + i + " ----------------");
					System.err.println("GRANTEE     : " + allEntries[i].getMember().getName());
					System.err.println("OBJECTTYPE  : " + allEntries[i].getMember().getClassName());
					System.err.println("GRANTED     : " + allEntries[i].getMode());
					System.err
							.println("PERM_BUNDLE : " + allEntries[i].getPermissionBundle());
				}
			}

			// Lösche Mitglied der ACL
			WsRemoveMembersFromAcl wsrmfa = new WsRemoveMembersFromAcl(loginResponseBean, getUrl(),
					transactionId);

			// Removes group 2 from the ACL, so only group 1's entry remains on it from here on.
			ObjectLookupBean[] membersRemove = new ObjectLookupBean[1];
			g2 = new ObjectLookupBean();
			g2.setObjectId(groupGId2);
			membersRemove[0] = g2;
			acl1 = new ObjectLookupBean();
			acl1.setObjectId(aclRId);

			wsrmfa.setMembers(membersRemove);
			wsrmfa.setAcl(acl1);

			administrationResponseBeanAcl = (AdministrationResponseBean) wsrmfa.doWs();
			// Error-Check
			checkResponseError(administrationResponseBeanAcl);

			// Error Ergebnis
			System.err.println("RemoveMembersFromAcl Error : "
					+ administrationResponseBeanAcl.getLogError());

			// **************************************************
			// *************** FILING-STUFF *****************************
			// **************************************************

			// Ordner erzeugen
			Long startTestFolder = this.createTestFolders(loginResponseBean, getUrl(),
					TESTFOLDERDATEIEN + "/test/lib/classes", "/valdator/roi/Files", aclRId,
					transactionId);
			// The call just above created TESTFOLDERDATEIEN/test/lib/classes under
			// /valdator/roi/Files and returned the id of its first segment, TESTFOLDERDATEIEN,
			// which is the folder deleted at the end; these calls use TESTFOLDERDATEIEN as
			// basePath so their folder chains are built inside it.
			this.createTestFolders(loginResponseBean, getUrl(), "hugo/lib/classes", "/valdator/roi/Files/" + TESTFOLDERDATEIEN,
					aclRId, transactionId);
			this.createTestFolders(loginResponseBean, getUrl(), "boss/lib/classes/client/beans",
					"/valdator/roi/Files/" + TESTFOLDERDATEIEN, aclRId, transactionId);
			// Builds a long chain of nested folders whose BigFolder/lib/classes/client part is
			// looked up right below.
			this.createTestFolders(
					loginResponseBean,
					getUrl(),
					"BigFolder/lib/classes/client/beans/lib/classes/client/beans/lib/classes/client/beans/lib/classes/client/beans/lib/classes/client/beans",
					"/valdator/roi/Files/" + TESTFOLDERDATEIEN, aclRId, transactionId);

			// Hole ID aus Path
			WsGetIdFromFullPath wsgidffp = new WsGetIdFromFullPath(loginResponseBean, getUrl(),
					transactionId);
			// The client folder inside the BigFolder chain becomes the upload target and the
			// destination of the created file object.
			wsgidffp.setFullpath("/valdator/roi/Files/" + TESTFOLDERDATEIEN + "/BigFolder/lib/classes/client");
			Long myId = wsgidffp.doWs();
			// This wrapper returns the id directly, so its error state is read from
			// getItemsResponseBean afterwards.
			checkResponseError(wsgidffp.getItemsResponseBean());

			System.err.println("ID from Doc-Path : " + myId);

			// Datei Upload
			WsProperties prop = new WsProperties();
			Long fileId;
			// The upload sends to the upload URL and returns the new file id itself rather than a
			// response bean, so no checkResponseError follows it.
			WsUploadFile wsuf = new WsUploadFile(loginResponseBean, prop.getUploadUrl(),
					transactionId);
			// A missing local file makes the FileInputStream constructor throw, which ends the run
			// in the catch block and aborts the transaction.
			File f = new File("c:\\projekte\\cvs\\agorum\\roi\\roitest\\data\\WsTest.doc");
			FileInputStream fis = new FileInputStream(f);
			wsuf.setFileInputStream(fis);
			wsuf.setFileLength((int) f.length());
			wsuf.setFileName("WsTest.doc");
			// With a folder id and file name set, the upload creates a new file in the client
			// folder.
			wsuf.setFolderId(myId);

			fileId = wsuf.doWs();
			// The input stream is closed once the upload has returned.
			fis.close();

			System.err.println("ID from WsTest.doc : " + fileId);

			// Datei anlegen
			WsCreateObject wsco = new WsCreateObject(loginResponseBean, getUrl(), transactionId);
			// Parameter setzten
			ObjectLookupBean folderObject = new ObjectLookupBean();
			// The new object goes into the same client folder, addressed by id and FolderObject.
			folderObject.setObjectId(myId);
			folderObject.setClassName("FolderObject");
			wsco.setDestinationFolder(folderObject);

			ObjectLookupBean aclObject = new ObjectLookupBean();
			aclObject.setObjectId(aclRId);
			aclObject.setClassName("CustomAclObject");

			// The Acl attribute is a lookup bean pointing at the ACL by id and class
			// CustomAclObject, so the created file refers to the ACL that now holds only group 1's
			// entry.
			wsco.addAttribute("Acl", aclObject);
			wsco.addAttribute("Name", "Hugo.doc");
			wsco.setClassName("FileObject");

			// Aufruf
			parseXMLResponseBean = (ParseXMLResponseBean) wsco.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Ergebnis
			String[] fileArr = parseXMLResponseBean.getReturnValues();
			// fileId is replaced only when the create returned values; otherwise it keeps the id
			// from the upload above.
			if (fileArr != null) {
				fileId = new Long(su.strReplace(fileArr[0], "\"", ""));
			}

			System.err.println("ID from Hugo.doc : " + fileId);

			// Update des Dokuments anlegen
			wsuf = new WsUploadFile(loginResponseBean, prop.getUploadUrl(), transactionId);
			f = new File("c:\\projekte\\cvs\\agorum\\roi\\roitest\\data\\WsTest.doc");
			fis = new FileInputStream(f);
			wsuf.setFileInputStream(fis);
			wsuf.setFileLength((int) f.length());
			wsuf.setFileId(fileId);

			// The id returned by this upload replaces fileId and is used by every following file
			// step.
			fileId = wsuf.doWs();
			fis.close();

			System.err.println("ID from WsTest.doc : " + fileId);

			// Dokument 'download' mit Stream als Ergebnis
			WsDownloadFile wsdf = new WsDownloadFile(loginResponseBean, prop.getDownloadUrl(),
					transactionId);
			// doWs returns the content as a stream, or null, which leads to the error message in
			// the else branch.
			wsdf.setFileId(fileId);
			InputStream inStream = wsdf.doWs();
			if (inStream != null) {
				// Daten in eine Datei schreiben
				File testDir = new File("c:\\temp\\webservice_tests");
				// mkdirs creates the target directory and any missing parents and does nothing if
				// they already exist.
				testDir.mkdirs();
				FileOutputStream fos = new FileOutputStream("c:\\temp\\webservice_tests\\hugo.doc");
				int read;
				byte[] buffer = new byte[1024];
				// read returns -1 only at the end of the stream, so the loop stops there and
				// writes each chunk with its real length; a 2500-byte file, for example, gives
				// writes of 1024, 1024 and 452 bytes.
				while ((read = inStream.read(buffer)) >= 0) {
					fos.write(buffer, 0, read);
				}
				fos.close();
				inStream.close();
				System.err.println("File has been sucessfully downloaded");
			} else {
				System.err.println("Error downloading file with id: " + fileId);
			}

			// Dokument 'download' als pdf -> mit Stream als Ergebnis
			wsdf = new WsDownloadFile(loginResponseBean, prop.getDownloadUrl(), transactionId);
			wsdf.setFileId(fileId);
			// Requests the same file converted to pdf; the stream is copied with the same loop as
			// above.
			wsdf.setTargetFormat("pdf");
			inStream = wsdf.doWs();
			if (inStream != null) {
				// Daten in eine Datei schreiben
				FileOutputStream fos = new FileOutputStream("c:\\temp\\webservice_tests\\hugo.pdf");
				int read;
				byte[] buffer = new byte[1024];
				while ((read = inStream.read(buffer)) >= 0) {
					fos.write(buffer, 0, read);
				}
				fos.close();
				inStream.close();
				System.err.println("File has been sucessfully downloaded");
			} else {
				System.err.println("Error downloading file as pdf with id: " + fileId);
			}

			// Get ClassName from object
			WsGetClassNameFromId wsgcfi = new WsGetClassNameFromId(loginResponseBean, getUrl(),
					transactionId);
			// The class name comes back as a plain string; the error state is read from
			// getItemsResponseBean afterwards.
			wsgcfi.setId(fileId);
			String myClassName = wsgcfi.doWs();
			// Error-Check
			checkResponseError(wsgcfi.getItemsResponseBean());

			System.err.println("classname : " + myClassName);

			// Test, ob das Objekt gesperrt ist
			WsIsLocked wsil = new WsIsLocked(loginResponseBean, getUrl(), transactionId);
			// The lock state is printed before and after the update so the two outputs can be
			// compared.
			ObjectLookupBean fileObject = new ObjectLookupBean();
			fileObject.setObjectId(fileId);
			wsil.setObject(fileObject);

			System.err.println("isLocked : " + wsil.doWs());

			// Setze Objekt auf gesperrt
			WsUpdateObject wsuo = new WsUpdateObject(loginResponseBean, getUrl(), transactionId);
			fileObject = new ObjectLookupBean();
			fileObject.setObjectId(fileId);
			fileObject.setClassName("FileObject");
			wsuo.setObject(fileObject);
			// Locking is done through a generic attribute update, with LOCKSTATE set to the string
			// 1.
			wsuo.addAttribute("LOCKSTATE", "1");
			parseXMLResponseBean = (ParseXMLResponseBean) wsuo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Test, ob das Objekt gesperrt ist
			wsil = new WsIsLocked(loginResponseBean, getUrl(), transactionId);
			fileObject = new ObjectLookupBean();
			fileObject.setObjectId(fileId);
			wsil.setObject(fileObject);

			// A new wrapper and lookup bean are used for the second check rather than reusing the
			// first ones.
			System.err.println("isLocked : " + wsil.doWs());

			// Hole Eltern veziehungen des Objektes
			WsGetItemsFromRelation wsgifr = new WsGetItemsFromRelation(loginResponseBean, getUrl(),
					transactionId);
			// Requests ID and ANYPATH, up to 100 items from item 0, listing
			// FolderPathRelationObject relations leftWard from the file.
			wsgifr.setAttributeNames(new String[] { "ID", "ANYPATH" });
			wsgifr.setItemsPerRequest(100);
			wsgifr.setListDirection("leftWard");
			wsgifr.setRelationClass("FolderPathRelationObject");
			fileObject = new ObjectLookupBean();
			fileObject.setObjectId(fileId);
			wsgifr.setObject(fileObject);
			wsgifr.setStartItem(0);

			ItemsResponseBean parents = (ItemsResponseBean) wsgifr.doWs();
			// Error-Check
			checkResponseError(parents);

			// Ergebnis
			ItemBean[] itemsParents = parents.getItems();
			// After the loop fromFolderID holds the ID of the last item listed; with no items it
			// stays null, and with items whose IDs are 10 and 20 it ends as 20.
			Long fromFolderID = null;
			if (itemsParents != null) {
				int len = itemsParents.length;

				for (int i = 0; i < len; i++) {
					System.err.println("------- parent " + i + " ----------------");
					System.err.println("ID      : " + itemsParents[i].getAttributes()[0]);
					System.err.println("ANYPATH : " + itemsParents[i].getAttributes()[1]);
					fromFolderID = new Long(su.strReplace(itemsParents[i].getAttributes()[0], "\"",
							""));
					}
			}

			// Objekt in einen anderen Ordner verschieben
			WsMoveObject wsmo = new WsMoveObject(loginResponseBean, getUrl(), transactionId);

			// The move is told both the folder the file currently sits in and the target folder,
			// each by id only.
			fileObject = new ObjectLookupBean();
			fileObject.setObjectId(fileId);
			wsmo.setObject(fileObject);
			ObjectLookupBean fromFolder = new ObjectLookupBean();
			fromFolder.setObjectId(fromFolderID);
			wsmo.setFromFolder(fromFolder);

			WsGetIdFromFullPath wsTo = new WsGetIdFromFullPath(loginResponseBean, getUrl(),
					transactionId);
			wsTo.setFullpath("/valdator/roi/Files/" + TESTFOLDERDATEIEN);
			// toFolderID is the TESTFOLDERDATEIEN folder; it is used again below as the folder the
			// copy is linked into.
			Long toFolderID = wsTo.doWs();
			// Error-Check
			checkResponseError(wsTo.getItemsResponseBean());

			ObjectLookupBean toFolder = new ObjectLookupBean();
			toFolder.setObjectId(toFolderID);
			wsmo.setToFolder(toFolder);

			// The move result is a FilingResponseBean, a different response type from the create
			// and delete calls.
			FilingResponseBean moveResponse = (FilingResponseBean) wsmo.doWs();

			// Error-Check
			checkResponseError(moveResponse);

			// Error Ergebnis
			System.err.println("MoveObject LogError : " + moveResponse.getLogError()
					+ "\nErrorKey : " + moveResponse.getErrorKey());

			// Objekt kopieren
			WsCopyObject wscopy = new WsCopyObject(loginResponseBean, getUrl(), transactionId);
			fileObject = new ObjectLookupBean();
			fileObject.setObjectId(fileId);
			// The copy's result is an ItemsResponseBean whose first item carries the new object's
			// id.
			wscopy.setObject(fileObject);
			toFolder = new ObjectLookupBean();
			toFolder.setObjectId(fromFolderID);
			wscopy.setToFolder(fromFolder);

			ItemsResponseBean responseCopy = (ItemsResponseBean) wscopy.doWs();
			checkResponseError(responseCopy);
			System.err.println("CopyObject LogError : " + responseCopy.getLogError()
					+ "\nErrorKey : " + responseCopy.getErrorKey());
			
			// The copy id is read from attribute 0 of the first item, quote-stripped; an empty or
			// null item list throws here, which ends the run in the catch block and aborts the
			// transaction.
			Long copyId = new Long(su.strReplace(responseCopy.getItems()[0].getAttributes()[0],"\"",""));
			// Name des Kopie ändern
			WsUpdateObject changeName = new WsUpdateObject(loginResponseBean, getUrl(), transactionId);
			fileObject = new ObjectLookupBean();
			// Renames the copy through a Name attribute update, addressed by id and FileObject.
			fileObject.setObjectId(copyId);
			fileObject.setClassName("FileObject");
			changeName.setObject(fileObject);
			changeName.addAttribute("Name", "MeinCopyFile.doc");

			ParseXMLResponseBean changeResponse = (ParseXMLResponseBean) changeName.doWs();

			checkResponseError(changeResponse);
			System.err.println("ChangeName LogError : " + changeResponse.getLogError()
					+ "\nErrorKey : " + changeResponse.getErrorKey());

			// Kopie neu verlinken
			WsAddItemToFolder wsaitf = new WsAddItemToFolder(loginResponseBean, getUrl(), transactionId);
			// Links the copy into the TESTFOLDERDATEIEN folder in addition to its current folder.
			fileObject = new ObjectLookupBean();
			fileObject.setObjectId(copyId);
			wsaitf.setObject(fileObject);
			toFolder = new ObjectLookupBean();
			toFolder.setObjectId(toFolderID);
			wsaitf.setToFolder(toFolder);

			FilingResponseBean addItemResponse = (FilingResponseBean) wsaitf.doWs();
			checkResponseError(addItemResponse);
			System.err.println("AddItemToFolder LogError : " + addItemResponse.getLogError()
					+ "\nErrorKey : " + addItemResponse.getErrorKey());

			// Kopie aus altem Ordner enfernen
			WsRemoveItemFromFolder wsremoveItem = new WsRemoveItemFromFolder(loginResponseBean, getUrl(), transactionId);
			// Together with the add above, this removal moves the copy's link from fromFolderID to
			// toFolderID without a move call.
			fileObject = new ObjectLookupBean();
			fileObject.setObjectId(copyId);
			wsremoveItem.setObject(fileObject);
			fromFolder = new ObjectLookupBean();
			fromFolder.setObjectId(fromFolderID);
			wsremoveItem.setFromFolder(fromFolder);

			FilingResponseBean removeItemResponse = (FilingResponseBean) wsremoveItem.doWs();
			checkResponseError(removeItemResponse);
			System.err.println("RemoveItemFromFolder LogError : " + removeItemResponse.getLogError()
					+ "\nErrorKey : " + removeItemResponse.getErrorKey());

			// Such-Test
			WsSearch wss = new WsSearch(loginResponseBean, getUrl(), transactionId);
			// The query text is passed to the server unchanged, searching from the root path for
			// up to 100 items starting at item 0.
			wss.setQuery("d4wdemo* ancestors:directoryuserobject");
			wss.setItemsPerRequest(100);
			wss.setStartItem(0);
			wss.setStartPath("/");

			// The attributes come back in this order, which the result loop indexes as 0 to 3.
			wss.setAttributes(new String[] { "ID", "NAME", "LASTMODIFYDATE", "ANYPATH" });

			// Such-Aufruf
			SearchResponseBean searchResponseBean = (SearchResponseBean) wss.doWs();

			// Error-Check
			checkResponseError(searchResponseBean);

			// Such-ergebnis
			System.err.println("Number of Items: " + searchResponseBean.getResultCount());
			// Each item's attributes are read at fixed positions 0 to 3, matching the four
			// attribute names requested.
			ItemBean[] items = searchResponseBean.getItems();
			if (items != null) {
				int len = items.length;

				for (int i = 0; i < len; i++) {
					String[] attributeValues = items[i].getAttributes();
					System.err.println("------  item : " + i + " ---------------");
					System.err.println("ID: " + attributeValues[0]);
					System.err.println("Name: " + attributeValues[1]);
					System.err.println("LastModifyDate: " + attributeValues[2]);
					System.err.println("Path: " + attributeValues[3]);
				}
			}

			// Testordner mit allen Objekten löschen
			WsDeleteObject wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			// Removes the whole file test tree through its top folder id from the first
			// createTestFolders call, with both delete flags set.
			ObjectLookupBean deleteObject = new ObjectLookupBean();
			deleteObject.setObjectId(startTestFolder);
			deleteObject.setClassName("FolderObject");
			wsdo.setDeleteObject(deleteObject);
			wsdo.setDeleteIfExists(true);
			wsdo.setDeleteAllReferences(true);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println("Group-Admin-Folder delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());


			// lösche temporären Benutzer / Benutzerverzeichnis
			WsDeleteUser wsdu = new WsDeleteUser(loginResponseBean, getUrl(), transactionId);
			// Deletes the test user, again by name with owner roi, and its home folder; this
			// happens before the groups it belonged to are deleted.
			wsdu.setUser(TESTUSERNAME);
			wsdu.setOwningUser("roi");
			wsdu.setDeleteHomeFolder(true);
			AdministrationResponseBean administrationResponseBean = (AdministrationResponseBean) wsdu
					.doWs();

			// Error-Check
			checkResponseError(administrationResponseBean);

			// Error Ergebnis
			System.err.println("Delete Error : " + administrationResponseBean.getLogError());

			// alle Gruppen löschen
			wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			// Groups are deleted by id with class DirectoryGroupObject and without the delete
			// flags used for folders.
			deleteObject = new ObjectLookupBean();
			deleteObject.setObjectId(groupGId);
			deleteObject.setClassName("DirectoryGroupObject");
			wsdo.setDeleteObject(deleteObject);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println(GROUP_1_TESTNAME + " delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// Deletes group 2, which was a member of groups 1 and 3 and the remaining grantee
			// removed from the ACL earlier.
			wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			deleteObject = new ObjectLookupBean();
			deleteObject.setObjectId(groupGId2);
			deleteObject.setClassName("DirectoryGroupObject");
			wsdo.setDeleteObject(deleteObject);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println(GROUP_2_TESTNAME + " delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// Deletes group 3, the last of the three test groups.
			wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			deleteObject = new ObjectLookupBean();
			deleteObject.setObjectId(groupGId3);
			deleteObject.setClassName("DirectoryGroupObject");
			wsdo.setDeleteObject(deleteObject);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println(GROUP_3_TESTNAME + " delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// lösche ACL
			wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			// The ACL is deleted only after the file tree whose file referenced it has been
			// removed.
			deleteObject = new ObjectLookupBean();
			deleteObject.setObjectId(aclRId);
			deleteObject.setClassName("CustomAclObject");
			wsdo.setDeleteObject(deleteObject);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println(ACL_1_TESTNAME + " delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());


			// Oberen Benutzerordner löschen
			wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			deleteObject = new ObjectLookupBean();
			// The three admin test folders are deleted last, after the user, groups and ACL placed
			// in them are gone.
			deleteObject.setObjectId(fuId);
			deleteObject.setClassName("FolderObject");
			wsdo.setDeleteObject(deleteObject);
			wsdo.setDeleteIfExists(true);
			wsdo.setDeleteAllReferences(true);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println("User-Admin-Folder delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// Oberen Rollenordner löschen
			wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			deleteObject = new ObjectLookupBean();
			// Deletes the role test folder that held the ACL.
			deleteObject.setObjectId(frId);
			deleteObject.setClassName("FolderObject");
			wsdo.setDeleteObject(deleteObject);
			wsdo.setDeleteIfExists(true);
			wsdo.setDeleteAllReferences(true);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println("Role-Admin-Folder delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());
			
			// Oberen gruppenordner löschen
			wsdo = new WsDeleteObject(loginResponseBean, getUrl(), transactionId);
			deleteObject = new ObjectLookupBean();
			// Deletes the group test folder that held the three groups.
			deleteObject.setObjectId(fgId);
			deleteObject.setClassName("FolderObject");
			wsdo.setDeleteObject(deleteObject);
			wsdo.setDeleteIfExists(true);
			wsdo.setDeleteAllReferences(true);
			parseXMLResponseBean = (ParseXMLResponseBean) wsdo.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);

			// Error Ergebnis
			System.err.println("Group-Admin-Folder delete LogError : "
					+ parseXMLResponseBean.getLogError() + "\nErrorKey : "
					+ parseXMLResponseBean.getErrorKey());

			// Transaction schliessen, wenn ok
			if (transactionId != null) {
				// Ending the transaction commits everything above; if the response check after it
				// fails, transactionId is still set, so the finally block sends an abort after the
				// end.
				wsEndTransaction = new WsEndTransaction(loginResponseBean, getUrl(),
						transactionId);
				responseEnd = (TransactionResponseBean) wsEndTransaction.doWs();

				// Error-Check
				checkResponseError(responseEnd);

				// Achtung -> für nächster Zweig der Abfrage
				transactionId = null;
			}

			// Logout is reached only when every step above succeeded; a failure skips it.
			wsLogout = new WsLogout(loginResponseBean, getUrl());
			wsLogout.doWs();
		} // try
		catch (Exception e) {
			// Exceptions from any step, including the user-not-found exception thrown above, only
			// print their message and are not rethrown, so main still prints test finished.
			System.err.println("Aborted: Message : " + e.getMessage());
		} // catch(Exception e)
		catch(Throwable ta) {
			// Errors and other throwables that are not exceptions are caught here and print a full
			// stack trace.
			ta.printStackTrace(System.err);
		} // catch(Throwable ta)
		finally {
			// Vorgang abbrechen, aufräumen
			if (transactionId != null) {
				// Runs whenever the transaction was begun but not ended, whether the try block
				// failed or the end response check did; the abort result is not checked.
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				wsAbortTransaction = new WsAbortTransaction(loginResponseBean, getUrl(),
						transactionId);
				wsAbortTransaction.doWs();
			} // if (transactionId != null)
		} // finally
	}

	// ***************************************************************** //
	private Long createTestFolders(LoginResponseBean loginResponseBean, String url, String path,
			String basePath, Long aclId, String transactionId) throws Exception {
		// Creates one folder per slash-separated segment of path, each inside the previous one:
		// path a/b/c with basePath /X creates a in /X, b in /X/a and c in /X/a/b and returns the
		// id of a. StringTokenizer skips empty segments, so a//b creates two folders, and an empty
		// path creates none and returns null.
		Long startFolder = null;
		StringTokenizer st = new StringTokenizer(path, "/");
		int count = 0;
		String name = null;
		while (st.hasMoreTokens()) {
			// Ordner für Dateien anlegen
			WsCreateFolder wscf = new WsCreateFolder(loginResponseBean, url, transactionId);
			name = st.nextToken();
			// Name and Description are passed as generic attributes rather than through setName
			// and setDescription.
			wscf.addAttribute("Name", name);
			wscf.addAttribute("Description", "Testfolder " + name);
			ObjectLookupBean destinationFolder = new ObjectLookupBean();
			// The parent is addressed by full path, which resolves only because the previous
			// folder was created earlier in the same transaction.
			destinationFolder.setFullPath(basePath);
			wscf.setDestinationFolder(destinationFolder);
			ParseXMLResponseBean parseXMLResponseBean = (ParseXMLResponseBean) wscf.doWs();

			// Error-Check
			checkResponseError(parseXMLResponseBean);
			String[] folderId = parseXMLResponseBean.getReturnValues();

			Long id = null;
			if (folderId != null) {
				StringUtils su = new StringUtils();
				// Same quoted-id parsing as in runTest; a null return array leaves id null.
				id = new Long(su.strReplace(folderId[0], "\"", ""));
				}
			// Only the first folder's id is kept and returned; the ids of deeper folders are
			// discarded.
			if (count == 0) {
				startFolder = id;
			}
			count++;
			// Extending basePath with the segment just created makes the next segment a child of
			// it.
			basePath += "/" + name;
		}
				
		return startFolder;
	}
	
	// ***************************************************************** //
	/**
	 * Startet den Testlauf
	 */
	public static void main(String[] args) {
		// With fewer than two arguments only the usage line is printed; no login happens and test
		// finished is not printed.
		if (args.length < 2) {
			System.err.println("Usage: TestAllWsUtils <UserName> <PassWord> ");
		} else {
			try {
				LoginResponseBean loginResponseBean;

				TestAllWsUtils test = new TestAllWsUtils(args);

				// runLogin in the base class returns the login bean; when getConnected is false
				// the test is skipped and only test finished is printed.
				loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord(), test
						.getUrl());
				// Testlauf gestartet
				if (loginResponseBean.getConnected()) {
					test.runTest(loginResponseBean);
				} // if(loginResponseBean.getConnected())
			} // try
			catch (Exception e) {
				// Catches exceptions from construction, login and runTest, though runTest itself
				// catches its own, and the final message is printed either way.
				e.printStackTrace(System.err);
			} // catch(Exception e)
			System.err.println("test finished");
		} // else
	}
}
