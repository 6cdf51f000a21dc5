/*
 * Exposes the administration web-service operations: group membership changes and listing, ACL
 * entry changes and listing, user modification and deletion, free database size, and lookups of
 * groups and ACLs associated with a directory object. Each public method takes the
 * SessionController from the web-service session, resolves the request's object references through
 * lookupObject and then acts through a session facade or directly on the resolved client bean.
 * Failures are never thrown to the caller; they become an error key plus a log message on the
 * returned response bean. Operations that change data, and getFreeDBSize, run inside a
 * RoiTransactionHandler that is ended on success and aborted in the finally block otherwise; the
 * list and lookup operations run without one.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AddToAclRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AddToGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.DeleteUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAclEntriesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAclEntriesResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedAclsOfDirectoryGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedAclsOfDirectoryUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedGroupsOfDirectoryObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetFreeDBSizeResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetGroupMembersRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.ModifyUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.RemoveFromAclRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.RemoveFromGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Declares no fields of its own; every operation reads the SessionController attribute from the
 * session bean held by the base class, so the outcome of a call depends on that attribute at call
 * time.
 */
public class AdministrationService extends BaseItemService {

	/**
	 * The session bean given here is the one whose "SessionController" attribute every operation
	 * casts and uses for its lookups and facades.
	 */
	public AdministrationService(WebServiceSessionBean wsSessionBean) {
		super(wsSessionBean);
	}

	/**
	 * Resolves the group and then every requested member, and passes the member ids as strings to
	 * the group facade, which applies them in a single update. If any member cannot be resolved,
	 * the method returns before update is called, and the still-open transaction is aborted in
	 * finally. An empty members array skips the facade update but still ends the transaction
	 * normally.
	 */
	public AdministrationResponseBean addToGroup(AddToGroupRequestBean requestBean) {
		AdministrationResponseBean responseBean = new AdministrationResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			// The transaction is opened before any lookup, so the lookups, the facade update and
			// the commit all fall inside it.
			rth.begin();
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			DirectoryGroupObjectSessionFacade groupSessionFacade = new DirectoryGroupObjectSessionFacade(sessionController);
			// A null result is reported as group-not-found; because rth is still set when this
			// early return happens, the finally block aborts the transaction.
			DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) lookupObject(sessionController, requestBean.getGroup());
			if (group == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_GROUP_NOT_FOUND);
				responseBean.setLogError("given group was not found: " + requestBean.getGroup());
				return responseBean;
			}
			// The facade is told to work transactionally and is bound to the resolved group before
			// members are handed to it; update acts on this bound object.
			groupSessionFacade.setWithTransaction(true);
			groupSessionFacade.setGlobalObject(group);
			// A null members array would throw here and be reported as an unknown error rather
			// than as a missing member.
			int len = requestBean.getMembers().length;
			if (len > 0) {
				String[] members = new String[len];
				for (int i = 0; i < len; i++) {
					try {
						// When lookupObject yields null, calling getId throws, the empty catch
						// swallows it and members[i] stays null, which the next check turns into
						// member-not-found. Otherwise the concatenation with an empty string
						// stores the id's string form, so an id of 42 becomes "42".
						members[i] = "" + lookupObject(sessionController, requestBean.getMembers()[i]).getId();
					} catch (Exception e) { }
					if (members[i] == null) {
						responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_MEMBER_NOT_FOUND);
						responseBean.setLogError("given member was not found: " + requestBean.getMembers()[i]);
						return responseBean;
					}
				}
				groupSessionFacade.setAddMembers(members);
				// The whole member list goes to the group in this one call, after every member has
				// been resolved.
				groupSessionFacade.update();
			}
			rth.end();
			// Clearing rth after end is what tells the finally block that the transaction is
			// finished and must not be aborted.
			rth = null;
		} catch (RoiException re) {
			// RoiException keeps its own error key and message in the log text, while the response
			// carries the generic NGFS_ERROR key.
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			// Any other exception is printed to standard error and reported with UNKNOWN_ERROR and
			// its localized message.
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			// rth is still set only after an exception or an early return that came after begin;
			// an abort failure is swallowed so the already-filled response is still returned.
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
		return responseBean;
	}

	/**
	 * Mirrors addToGroup step for step, including all-or-nothing member resolution and abort on an
	 * unresolved member, but hands the ids to setRemoveMembers so the single update takes them out
	 * of the group.
	 */
	public AdministrationResponseBean removeFromGroup(RemoveFromGroupRequestBean requestBean) {
		AdministrationResponseBean responseBean = new AdministrationResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			DirectoryGroupObjectSessionFacade groupSessionFacade = new DirectoryGroupObjectSessionFacade(sessionController);
			DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) lookupObject(sessionController, requestBean.getGroup());
			if (group == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_GROUP_NOT_FOUND);
				responseBean.setLogError("given group was not found: " + requestBean.getGroup());
				return responseBean;
			}
			groupSessionFacade.setWithTransaction(true);
			groupSessionFacade.setGlobalObject(group);
			int len = requestBean.getMembers().length;
			if (len > 0) {
				String[] members = new String[len];
				for (int i = 0; i < len; i++) {
					try {
						// Same resolution as in addToGroup: a member that cannot be resolved
						// leaves a null slot, which stops the method before anything reaches the
						// facade.
						members[i] = "" + lookupObject(sessionController, requestBean.getMembers()[i]).getId();
					} catch (Exception e) { }
					if (members[i] == null) {
						responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_MEMBER_NOT_FOUND);
						responseBean.setLogError("given member was not found: " + requestBean.getMembers()[i]);
						return responseBean;
					}
				}
				groupSessionFacade.setRemoveMembers(members);
				groupSessionFacade.update();
			}
			rth.end();
			rth = null;
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
		return responseBean;
	}

	/**
	 * Lists only the group's direct members, as returned by getDirectMembers, converting each into
	 * an ItemBean with the attributes named in the request. Nothing is changed, so no transaction
	 * is opened.
	 */
	public ItemsResponseBean getGroupMembers(GetGroupMembersRequestBean requestBean) {
		ItemsResponseBean responseBean = new ItemsResponseBean();
		try {
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			Vector itemList = new Vector();
			int resultCount = 0;
			DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) lookupObject(sessionController, requestBean.getGroup());
			if (group == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_GROUP_NOT_FOUND);
				responseBean.setLogError("given group was not found: " + requestBean.getGroup());
				return responseBean;
			}
			// A null members array is treated as an empty group: the response carries a count of 0
			// and whatever getItemBeans builds from the empty list.
			DirectoryObjectClientBean[] members = group.getDirectMembers();
			try {
				if (members != null) {
					int len = members.length;
					for (int i = 0; i < len; i++) {
						// The third argument is null for every member; fillItemBean is given no
						// extra context here.
						ItemBean itemBean = fillItemBean(members[i], requestBean.getRequestAttributes(), null);
						itemList.addElement(itemBean);
						resultCount++;
					}
				}
			} catch (Exception e) {
				responseBean.setLogError("Error getting members");
				return responseBean;
			}

			ItemBean[] itemBeans = getItemBeans(itemList);
			// resultCount is incremented once per added element, so it always equals the number of
			// ItemBeans returned.
			responseBean.setResultCount(resultCount);
			responseBean.setItems(itemBeans);
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		}
		return responseBean;
	}

	/**
	 * For each requested entry, resolves the member, removes that member's existing entries from
	 * the ACL and queues a new grant or revoke on the ACL facade; the facade's single update runs
	 * after the loop. An unresolved member ends the method before update, and finally aborts the
	 * transaction.
	 */
	public AdministrationResponseBean addToAcl(AddToAclRequestBean requestBean) {
		AdministrationResponseBean responseBean = new AdministrationResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) lookupObject(sessionController, requestBean
					.getAcl());
			if (acl == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_ACL_NOT_FOUND);
				responseBean.setLogError("given acl was not found: " + requestBean.getAcl());
				return responseBean;
			}

			// An empty entries array creates no facade and simply ends the transaction.
			int len = requestBean.getAccessControlEntries().length;
			if (len > 0) {
				AccessControlListObjectSessionFacade aclSessionFacade = new AccessControlListObjectSessionFacade(sessionController);
				aclSessionFacade.setWithTransaction(true);
				// The facade is bound to the same ACL bean whose entries are removed in the loop
				// below.
				aclSessionFacade.setGlobalObject(acl);
				for (int i = 0; i < len; i++) {
					AccessControlEntryBean aceb = requestBean.getAccessControlEntries()[i];
					DirectoryObjectClientBean directoryObject = (DirectoryObjectClientBean) lookupObject(sessionController, aceb.getMember());
					if (directoryObject == null) {
						responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_MEMBER_NOT_FOUND);
						responseBean.setLogError("given member was not found: " + aceb.getMember());
						return responseBean;
					}
					// Entries this member already holds are removed from the ACL before the new
					// grant or revoke is queued.
					acl.removeAccessControlEntryObject(acl.getAccessControlEntries(directoryObject));
					// The mode is compared without regard to case: "grant" or "GRANT" queue a
					// grant (true), while any other text, such as "revoke" or "deny", queues a
					// revoke (false). A null mode throws and is reported as an unknown error.
					if (aceb.getMode().equalsIgnoreCase("grant")) {
						aclSessionFacade.addGranteeOrRevokee(directoryObject.getId(), aceb.getPermissionBundle(), true);
					} else {
						aclSessionFacade.addGranteeOrRevokee(directoryObject.getId(), aceb.getPermissionBundle(), false);
					}
				}
				// All queued grantees and revokees are applied in this one update, after every
				// requested member has been resolved.
				aclSessionFacade.update();
			}
			rth.end();
			rth = null;
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
		return responseBean;
	}

	@SuppressWarnings("unchecked")
	public AdministrationResponseBean removeFromAcl(RemoveFromAclRequestBean requestBean) {
		AdministrationResponseBean responseBean = new AdministrationResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) lookupObject(sessionController, requestBean
					.getAcl());
			if (acl == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_ACL_NOT_FOUND);
				responseBean.setLogError("given acl was not found: " + requestBean.getAcl());
				return responseBean;
			}
			int len = requestBean.getMembers().length;
			// Used as a set of id strings; the values are empty strings and only key lookups
			// matter, so a member named twice collapses to one key.
			Hashtable removeMembers = new Hashtable();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					DirectoryObjectClientBean member = (DirectoryObjectClientBean) lookupObject(sessionController,
							requestBean.getMembers()[i]);
					if (member == null) {
						responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_MEMBER_NOT_FOUND);
						responseBean.setLogError("given member was not found: " + requestBean.getMembers()[i]);
						return responseBean;
					}
					// Any unresolved member returns before a single entry is removed, leaving the
					// ACL untouched within this call and aborting the transaction.
					removeMembers.put("" + member.getId(), "");
				}

				// Every entry is checked, so a member with several entries, for example one grant
				// and one revoke, loses all of them.
				AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();
				len = aces.length;
				for (int i = 0; i < len; i++) {
					// With members resolved to ids 7 and 9 the keys are "7" and "9"; an entry
					// whose grantee has id 9 matches and is removed, while one with id 12 stays.
					if (removeMembers.containsKey("" + aces[i].getGrantee().getId())) {
						acl.removeAccessControlEntryObject(aces[i]);
					}
				}
			}
			rth.end();
			rth = null;
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
		return responseBean;
	}

	/**
	 * Reads every entry of the ACL and turns it into an AccessControlEntryBean holding the
	 * grantee's id, name and class name, a mode text and a permission bundle name. Nothing is
	 * changed, so no transaction is opened.
	 */
	public GetAclEntriesResponseBean getAclEntries(GetAclEntriesRequestBean requestBean) {
		GetAclEntriesResponseBean responseBean = new GetAclEntriesResponseBean();
		try {
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			Vector itemList = new Vector();
			int resultCount = 0;
			AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) lookupObject(sessionController, requestBean
					.getAcl());
			if (acl == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_ACL_NOT_FOUND);
				responseBean.setLogError("given acl was not found: " + requestBean.getAcl());
				return responseBean;
			}
			AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();
			if (aces != null) {
				int len = aces.length;
				for (int i = 0; i < len; i++) {
					AccessControlEntryBean aceBean = new AccessControlEntryBean();
					// Only the name of the first permission bundle object is reported; an entry
					// with no bundle objects throws here and the whole call becomes an unknown
					// error.
					String pb = aces[i].getPermissionBundleObjects()[0].getName();
					ObjectLookupBean member = new ObjectLookupBean();
					DirectoryObjectClientBean membObject = aces[i].getGrantee();
					member.setObjectId(membObject.getId());
					member.setName(membObject.getName());
					member.setClassName(membObject.getClassName());
					aceBean.setMember(member);
					// The mode text uses the same word addToAcl tests for, so "grant" sent back
					// there grants again, and "revoke" falls into its non-grant branch.
					aceBean.setMode((aces[i].getGranted() ? "grant" : "revoke"));
					aceBean.setPermissionBundle(pb);

					itemList.addElement(aceBean);
					resultCount++;
				}
			}
			// Copies the collected entries into a typed array; resultCount matches the vector
			// size, so every slot is filled, and a null entry list gives an empty array.
			AccessControlEntryBean[] aceBeans = new AccessControlEntryBean[resultCount];
			for (int i = 0; i < resultCount; i++) {
				aceBeans[i] = (AccessControlEntryBean) itemList.get(i);
			}
			responseBean.setAccessControlEntries(aceBeans);
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		}
		return responseBean;
	}

	/**
	 * Applies a partial update to the user: each field is set on the facade only when the request
	 * supplies a non-empty value, so omitted fields keep their current values. All set fields are
	 * written by the single update call at the end.
	 */
	public AdministrationResponseBean modifyUser(ModifyUserRequestBean requestBean) {
		AdministrationResponseBean responseBean = new AdministrationResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
			GlobalObjectClientBean user = lookupObject(sessionController, requestBean.getUser());
			if (user == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_USER_NOT_FOUND);
				responseBean.setLogError("given user was not found: " + requestBean.getUser());
				return responseBean;
			}
			userSessionFacade.setGlobalObject(user);
			String[] emailAddresses = null;
			// The address string is split on both ';' and ','; "a;b,c" yields three entries.
			// StringTokenizer skips empty tokens, so "a;;b" yields two, and an empty or missing
			// string leaves the stored addresses unchanged.
			if (!isEmpty(requestBean.getEMailAddresses())) {
				StringTokenizer st = new StringTokenizer(requestBean.getEMailAddresses(), ";,");
				int len = st.countTokens();
				emailAddresses = new String[len];
				for (int i = 0; i < len; i++) {
					emailAddresses[i] = st.nextToken().toString();
				}
			}
			String passWord = requestBean.getPassWord();
			if (!isEmpty(passWord)) {
				userSessionFacade.setPassWord(passWord);
			}
			if (emailAddresses != null) {
				userSessionFacade.setEmailAddresses(emailAddresses);
			}
			// Boolean.valueOf maps "true" in any case to true and every other non-empty text, such
			// as "yes" or "1", to false; only a null or empty value leaves the admin flag as it
			// is.
			if ((requestBean.getAdminEnabled() != null) && (requestBean.getAdminEnabled().length() > 0)) {
				userSessionFacade.setAdminEnabled(Boolean.valueOf(requestBean.getAdminEnabled()));
			}
			if (!isEmpty(requestBean.getUserName())) {
				userSessionFacade.setUserName(requestBean.getUserName());
			}
			if (!isEmpty(requestBean.getDescription())) {
				userSessionFacade.setDescription(requestBean.getDescription());
			}
			if (!isEmpty(requestBean.getFamilyName())) {
				userSessionFacade.setFamilyName(requestBean.getFamilyName());
			}
			if (!isEmpty(requestBean.getGivenName())) {
				userSessionFacade.setGivenName(requestBean.getGivenName());
			}
			if (!isEmpty(requestBean.getLanguage())) {
				userSessionFacade.setLanguage(requestBean.getLanguage());
			}
			if (!isEmpty(requestBean.getMandatorIdent())) {
				userSessionFacade.setMandatorIdentifier(requestBean.getMandatorIdent());
			}
			// update runs even when no field was supplied.
			userSessionFacade.update();

			rth.end();
			rth = null;
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
		return responseBean;
	}

	/**
	 * Deletes the user through a definition object that carries delete options: optional
	 * home-folder removal, the owning user and recursive folder deletion. It runs in a transaction
	 * built with the delete-specific timeout.
	 */
	public AdministrationResponseBean deleteUser(DeleteUserRequestBean requestBean) {
		AdministrationResponseBean responseBean = new AdministrationResponseBean();
		RoiTransactionHandler rth = null;
		try {
			if (requestBean.getOwningUser() == null) {
				responseBean.setLogError("no user defined, that owns the objects of the user, that is deleted");
			} else if (requestBean.getUser() == null) {
				responseBean.setLogError("no user defined for deleting");
			}
			
			// Built with the timeout that TransactionProperties provides for deletions instead of
			// the handler's default.
			rth = new RoiTransactionHandler(TransactionProperties.getDeleteTransactionTimeout());
			rth.begin();
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			// A user that cannot be resolved is reported as user-not-found, and the transaction
			// opened above is aborted in finally.
			GlobalObjectClientBean user = lookupObject(sessionController, requestBean.getUser());
			if (user == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_USER_NOT_FOUND);
				responseBean.setLogError("given user was not found: " + requestBean.getUser());
				return responseBean;
			}

			// The definition obtained from the user is what carries the system options to the
			// delete call.
			GlobalObjectClientBeanDefinition userDef = (GlobalObjectClientBeanDefinition) user.getNewDefinition(sessionController);
			if (requestBean.isDeleteHomeFolder()) {
				// Home deletion is requested by the presence of this option; its value is empty
				// and it is only set when the request asks for it.
				userDef.setSystemOption("deleteUserHome", "");
			}
			// The owning user, resolved through the same lookup, is stored under the "childUser"
			// option.
			userDef.setSystemOption("childUser", lookupObject(sessionController, requestBean.getOwningUser()));
			// Recursive folder deletion is requested on every call, independent of the request's
			// fields.
			userDef.setSystemOption("deleteFoldersRecursive", "true");
			user.delete(userDef);

			rth.end();
			rth = null;
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
		return responseBean;
	}

	/**
	 * Reads the free database size from the SessionController inside a transaction; no field of
	 * the request is used.
	 */
	public GetFreeDBSizeResponseBean getFreeDBSize(BaseRequestBean requestBean) {
		GetFreeDBSizeResponseBean responseBean = new GetFreeDBSizeResponseBean();
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			responseBean.setFreeDBSize(sessionController.getFreeDBSize());
			rth.end();
			rth = null;
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
		return responseBean;
	}

	/**
	 * Asks the SessionController for the groups associated with the resolved directory object,
	 * passing the request's depth and unique flag through unchanged, and returns each group as an
	 * ItemBean.
	 */
	public ItemsResponseBean getAssociatedGroupsOfDirectoryObject(GetAssociatedGroupsOfDirectoryObjectRequestBean requestBean) {
		ItemsResponseBean responseBean = new ItemsResponseBean();
		try {
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			DirectoryObjectClientBean directoryObject = (DirectoryObjectClientBean) lookupObject(sessionController,
					requestBean.getDirectoryObject());
			// A directory object that cannot be resolved is reported with the member-not-found
			// key.
			if (directoryObject == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_MEMBER_NOT_FOUND);
				responseBean.setLogError("given member was not found: " + requestBean.getDirectoryObject());
				return responseBean;
			}

			Vector itemList = new Vector();
			int resultCount = 0;

			AssociatedGroupOfDirectoryObject[] allObjects = sessionController.getAssociatedGroupOfDirectoryObject(directoryObject,
					requestBean.getDepth(), requestBean.getUnique());
			try {
				if (allObjects != null) {
					int len = allObjects.length;
					for (int i = 0; i < len; i++) {
						// This overload also receives each result's own depth, so every ItemBean
						// reflects the level at which its group was reached.
						ItemBean itemBean = fillItemBean(allObjects[i].getDirectoryObjectClientBean(), requestBean
								.getRequestAttributes(), null, allObjects[i].getDepth());
						itemList.addElement(itemBean);
						resultCount++;
					}
				}
			} catch (Exception e) {
				// As in getGroupMembers, a conversion failure discards all items and leaves only
				// this log message, with no error key.
				responseBean.setLogError("Error getting members");
				return responseBean;
			}

			ItemBean[] itemBeans = getItemBeans(itemList);
			responseBean.setResultCount(resultCount);
			responseBean.setItems(itemBeans);
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		}
		return responseBean;
	}

	/**
	 * Asks the SessionController for the ACLs associated with the resolved directory user and
	 * returns each ACL as an ItemBean with the requested attributes.
	 */
	public ItemsResponseBean getAssociatedAclsOfDirectoryUser(GetAssociatedAclsOfDirectoryUserRequestBean requestBean) {
		ItemsResponseBean responseBean = new ItemsResponseBean();
		try {
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			DirectoryUserObjectClientBean directoryUserObject = (DirectoryUserObjectClientBean) lookupObject(sessionController,
					requestBean.getDirectoryUser());
			// A user that cannot be resolved is reported as user-not-found; no transaction is
			// involved, so nothing needs to be aborted.
			if (directoryUserObject == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_USER_NOT_FOUND);
				responseBean.setLogError("given user was not found: " + requestBean.getDirectoryUser());
				return responseBean;
			}

			Vector itemList = new Vector();
			int resultCount = 0;
			
			AccessControlListObjectClientBean[] allObjects = sessionController.getAssociatedAclsOfDirectoryUser(directoryUserObject);
			try {
				if (allObjects != null) {
					int len = allObjects.length;
					for (int i = 0; i < len; i++) {
						ItemBean itemBean = fillItemBean(allObjects[i], requestBean.getRequestAttributes(), null);
						itemList.addElement(itemBean);
						resultCount++;
					}
				}
			} catch (Exception e) {
				responseBean.setLogError("Error getting members");
				return responseBean;
			}

			ItemBean[] itemBeans = getItemBeans(itemList);
			// resultCount equals the number of ACLs converted, since any conversion failure
			// returns earlier.
			responseBean.setResultCount(resultCount);
			responseBean.setItems(itemBeans);
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		}
		return responseBean;
	}

	/**
	 * Same as getAssociatedAclsOfDirectoryUser, but for a group; the request's directOnly flag is
	 * passed to the SessionController, which decides which associations count.
	 */
	public ItemsResponseBean getAssociatedAclsOfDirectoryGroup(GetAssociatedAclsOfDirectoryGroupRequestBean requestBean) {
		ItemsResponseBean responseBean = new ItemsResponseBean();
		try {
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			DirectoryGroupObjectClientBean directoryGroupObject = (DirectoryGroupObjectClientBean) lookupObject(sessionController,
					requestBean.getDirectoryGroup());
			// A group that cannot be resolved is reported with the group-not-found key.
			if (directoryGroupObject == null) {
				responseBean.setErrorKey(WebServiceErrorKeys.ADMINISTRATION_GROUP_NOT_FOUND);
				responseBean.setLogError("given group was not found: " + requestBean.getDirectoryGroup());
				return responseBean;
			}

			Vector itemList = new Vector();
			int resultCount = 0;
			
			// The flag goes through unchanged; this method does no filtering of its own on the
			// returned ACLs.
			AccessControlListObjectClientBean[] allObjects = sessionController.getAssociatedAclsOfDirectoryGroup(directoryGroupObject, requestBean.getDirectOnly());
			try {
				if (allObjects != null) {
					int len = allObjects.length;
					for (int i = 0; i < len; i++) {
						ItemBean itemBean = fillItemBean(allObjects[i], requestBean.getRequestAttributes(), null);
						itemList.addElement(itemBean);
						resultCount++;
					}
				}
			} catch (Exception e) {
				responseBean.setLogError("Error getting members");
				return responseBean;
			}

			ItemBean[] itemBeans = getItemBeans(itemList);
			responseBean.setResultCount(resultCount);
			responseBean.setItems(itemBeans);
		} catch (RoiException re) {
			responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		}
		return responseBean;
	}
}
