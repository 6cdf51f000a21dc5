/*
 * Exposes the program's operations as web service methods. Most of them follow one path:
 * initWebService builds the session bean from the request, checkLogin confirms that the session's
 * SessionController is connected, and checkTransaction validates any transaction id. The request
 * then goes to WebServiceTransactionHandler.runService under an operation name, and the session id
 * is stamped on the typed result. beginTransaction stores a handler in the session under a
 * generated id, later calls reuse it by passing that id, and abortTransaction or endTransaction
 * remove it. Any exception is printed to standard error and the caller gets null.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.common.SessionController;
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
import valdator.roi.interfaces.webservices.client.beans.clientexecute.ClientExecuteCommands;
import valdator.roi.interfaces.webservices.client.beans.clientexecute.ClientExecuteRequestBean;
import valdator.roi.interfaces.webservices.client.beans.clientexecute.ClientExecuteResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceDeleteItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceHasNewItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.AddItemToFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.CopyObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.FilingResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.MoveObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.RemoveItemFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileResponseBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromRelationRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetObjectByAttributeRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LogoutRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchRequestBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.AbortTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.BeginTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.EndTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.server.common.WebServiceTransactionHandler;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;
import valdator.webcomponents.webservices.common.GenericWebService;

/**
 * Each operation returns a response bean typed for its own kind of call. Login and transaction
 * failures come back as error keys on that same typed bean. Only exceptions produce null.
 */
public class NgFSWebService extends GenericWebService {

	/**
	 * Static counter shared by every instance of the service. Its only in-class writer is
	 * getUniqueId, which increments it before returning, so the first id handed out is 101.
	 */
	public static long uniqueId = 100L;

	/**
	 * Logs a client in. Unlike the other session operations it does not call checkLogin or
	 * checkTransaction, because the session is not yet connected at this point. It still looks up
	 * a transaction handler if the request names a transaction id.
	 */
	public LoginResponseBean login(LoginRequestBean requestBean) {
		try {
			// initWebService from GenericWebService yields the session bean for this request. Its
			// id is copied onto the response after the service has run.
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			// Returns null unless the request carries a transaction id that is stored in the
			// session; runService receives that null as it is.
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			// The string names the operation that runService performs for this request, paired
			// with the request and the optional transaction handler.
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("login", requestBean, transHandler);
			// If runService returned null, this call throws NullPointerException. The catch below
			// turns that into a null result.
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			// The cast expects runService to produce a LoginResponseBean for "login". Any other
			// type raises ClassCastException, which is caught and leads to a null return.
			return (LoginResponseBean) responseBean;
		} catch (Exception e) {
			// Every failure in the method ends here, whether from session setup, the service call
			// or a cast. The stack trace goes to System.err and nothing is rethrown.
			e.printStackTrace(System.err);
		}
		// Reached only after an exception; a successful call always returns from inside the try.
		return null;
	}

	/**
	 * Ends a connected session through the "logout" service. It runs the full check sequence, so a
	 * client that is not connected gets NOT_CONNECTED instead of a service call.
	 */
	public BaseResponseBean logout(LogoutRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			// checkLogin fills and returns the bean it is given when the session is not connected,
			// or returns null when it is. A non-null value is sent straight back and no service
			// runs.
			BaseResponseBean respBean = checkLogin(wsSessionBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			// This runs after the login check, so a session that is both unconnected and carrying
			// a bad transaction id reports NOT_CONNECTED, not TRANSACTION_INVALID.
			respBean = checkTransaction(wsSessionBean, requestBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;

			// The handler is fetched only after both checks have passed. A non-empty transaction
			// id that made it this far therefore maps to a stored, valid handler.
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("logout", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "search" service. The error beans are built as SearchResponseBean so that the casts
	 * on the early returns are always valid.
	 */
	public SearchResponseBean search(SearchRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			// A fresh bean is created for each check, so an error from one check never carries
			// fields from the other.
			BaseResponseBean respBean = checkLogin(wsSessionBean, new SearchResponseBean());
			if (respBean != null)
				return (SearchResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new SearchResponseBean());
			if (respBean != null)
				return (SearchResponseBean) respBean;
			// With no transaction id this is null, and the search runs without a client
			// transaction.
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("search", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			// The cast holds only if runService returns a SearchResponseBean for "search";
			// otherwise the catch returns null.
			return (SearchResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "addToGroup" service and returns an AdministrationResponseBean. The login and
	 * transaction checks come first, with the same early-return rules as search.
	 */
	public AdministrationResponseBean addToGroup(AddToGroupRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			// What the request adds and to which group is carried inside AddToGroupRequestBean;
			// this method only routes it to the service.
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("addToGroup", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (AdministrationResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "removeFromGroup" service, the counterpart of addToGroup, with the same checks and
	 * the same AdministrationResponseBean result type.
	 */
	public AdministrationResponseBean removeFromGroup(RemoveFromGroupRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("removeFromGroup", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (AdministrationResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getGroupMembers" service. The members come back in an ItemsResponseBean, which is
	 * the same result type used by the folder and relation queries.
	 */
	public ItemsResponseBean getGroupMembers(GetGroupMembersRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getGroupMembers", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "addToAcl" service. An error from either check returns an
	 * AdministrationResponseBean carrying only an error key and log text.
	 */
	public AdministrationResponseBean addToAcl(AddToAclRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("addToAcl", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (AdministrationResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "removeFromAcl" service, the counterpart of addToAcl, with identical check order
	 * and result handling.
	 */
	public AdministrationResponseBean removeFromAcl(RemoveFromAclRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("removeFromAcl", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (AdministrationResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getAclEntries" service. It is the only operation here whose result type is
	 * GetAclEntriesResponseBean, so the error beans are built with that type.
	 */
	public GetAclEntriesResponseBean getAclEntries(GetAclEntriesRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new GetAclEntriesResponseBean());
			if (respBean != null)
				return (GetAclEntriesResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new GetAclEntriesResponseBean());
			if (respBean != null)
				return (GetAclEntriesResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getAclEntries", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (GetAclEntriesResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "modifyUser" service. When a valid transaction id is given, the handler for that
	 * transaction is handed to runService along with the request.
	 */
	public AdministrationResponseBean modifyUser(ModifyUserRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("modifyUser", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (AdministrationResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "deleteUser" service with the standard sequence: session setup, login check,
	 * transaction check, then the service call.
	 */
	public AdministrationResponseBean deleteUser(DeleteUserRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new AdministrationResponseBean());
			if (respBean != null)
				return (AdministrationResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("deleteUser", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (AdministrationResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "moveObject" service and returns a FilingResponseBean, like addItemToFolder and
	 * removeItemFromFolder.
	 */
	public FilingResponseBean moveObject(MoveObjectRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new FilingResponseBean());
			if (respBean != null)
				return (FilingResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new FilingResponseBean());
			if (respBean != null)
				return (FilingResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("moveObject", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (FilingResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "copyObject" service. Unlike moveObject it returns an ItemsResponseBean, so the
	 * error beans and the final cast use that type.
	 */
	public ItemsResponseBean copyObject(CopyObjectRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("copyObject", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "addItemToFolder" service. Item and folder are taken from the request by the
	 * service, not by this method.
	 */
	public FilingResponseBean addItemToFolder(AddItemToFolderRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new FilingResponseBean());
			if (respBean != null)
				return (FilingResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new FilingResponseBean());
			if (respBean != null)
				return (FilingResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("addItemToFolder", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (FilingResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "removeItemFromFolder" service, the counterpart of addItemToFolder, returning a
	 * FilingResponseBean.
	 */
	public FilingResponseBean removeItemFromFolder(RemoveItemFromFolderRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new FilingResponseBean());
			if (respBean != null)
				return (FilingResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new FilingResponseBean());
			if (respBean != null)
				return (FilingResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("removeItemFromFolder", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (FilingResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getItemsFromFolder" service and returns the items in an ItemsResponseBean.
	 */
	public ItemsResponseBean getItemsFromFolder(GetItemsFromFolderRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getItemsFromFolder", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getItemsFromRelation" service, following the same check and cast pattern as
	 * getItemsFromFolder.
	 */
	public ItemsResponseBean getItemsFromRelation(GetItemsFromRelationRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getItemsFromRelation", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getItemsAttributes" service, which returns an ItemsResponseBean.
	 */
	public ItemsResponseBean getItemsAttributes(GetItemsAttributesRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getItemsAttributes", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getObjectByAttribute" service. An exception, including a wrong result type, makes
	 * the method return null rather than an error bean.
	 */
	public ItemsResponseBean getObjectByAttribute(GetObjectByAttributeRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getObjectByAttribute", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getFreeDBSize" service. It takes a plain BaseRequestBean because no fields beyond
	 * the session and transaction data are read here.
	 */
	public GetFreeDBSizeResponseBean getFreeDBSize(BaseRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new GetFreeDBSizeResponseBean());
			if (respBean != null)
				return (GetFreeDBSizeResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new GetFreeDBSizeResponseBean());
			if (respBean != null)
				return (GetFreeDBSizeResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getFreeDBSize", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (GetFreeDBSizeResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getAssociatedGroupsOfDirectoryObject" service and returns an ItemsResponseBean.
	 */
	public ItemsResponseBean getAssociatedGroupsOfDirectoryObject(GetAssociatedGroupsOfDirectoryObjectRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getAssociatedGroupsOfDirectoryObject", requestBean,
					transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getAssociatedAclsOfDirectoryUser" service with the standard checks and an
	 * ItemsResponseBean result.
	 */
	public ItemsResponseBean getAssociatedAclsOfDirectoryUser(GetAssociatedAclsOfDirectoryUserRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getAssociatedAclsOfDirectoryUser", requestBean,
					transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "getAssociatedAclsOfDirectoryGroup" service, the group form of the query above,
	 * with the same result type.
	 */
	public ItemsResponseBean getAssociatedAclsOfDirectoryGroup(GetAssociatedAclsOfDirectoryGroupRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new ItemsResponseBean());
			if (respBean != null)
				return (ItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("getAssociatedAclsOfDirectoryGroup", requestBean,
					transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "parseXML" service. From here on, most operations fetch the transaction handler
	 * before checkTransaction rather than after it.
	 */
	public ParseXMLResponseBean parseXML(ParseXMLRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new ParseXMLResponseBean());
			if (respBean != null)
				return (ParseXMLResponseBean) respBean;
			// getTransactionHandler only reads a session attribute, so fetching the handler before
			// the transaction check yields the same value as the later order used above. On an
			// early return the handler is simply discarded.
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new ParseXMLResponseBean());
			if (respBean != null)
				return (ParseXMLResponseBean) respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("parseXML", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (ParseXMLResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceGetItems" service. It takes a generic BaseItemsRequestBean and
	 * returns an EventAssistanceGetItemsResponseBean.
	 */
	public EventAssistanceGetItemsResponseBean eventAssistanceGetItems(BaseItemsRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new EventAssistanceGetItemsResponseBean());
			if (respBean != null)
				return (EventAssistanceGetItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new EventAssistanceGetItemsResponseBean());
			if (respBean != null)
				return (EventAssistanceGetItemsResponseBean) respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceGetItems", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (EventAssistanceGetItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceHasNewItems" service. Only the session and transaction data of the
	 * BaseRequestBean are used by this method itself.
	 */
	public EventAssistanceHasNewItemsResponseBean eventAssistanceHasNewItems(BaseRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new EventAssistanceHasNewItemsResponseBean());
			if (respBean != null)
				return (EventAssistanceHasNewItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new EventAssistanceHasNewItemsResponseBean());
			if (respBean != null)
				return (EventAssistanceHasNewItemsResponseBean) respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceHasNewItems", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (EventAssistanceHasNewItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceDeleteItems" service. It returns the plain BaseResponseBean, so no
	 * cast is needed on either the error or the success path.
	 */
	public BaseResponseBean eventAssistanceDeleteItems(EventAssistanceDeleteItemsRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceDeleteItems", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceDeleteAllItems" service. Like eventAssistanceDeleteItems it returns
	 * an uncast BaseResponseBean.
	 */
	public BaseResponseBean eventAssistanceDeleteAllItems(BaseRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceDeleteAllItems", requestBean,
					transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceCreateUserControlObjects" service and returns the plain
	 * BaseResponseBean from runService.
	 */
	public BaseResponseBean eventAssistanceCreateUserControlObjects(BaseItemsRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceCreateUserControlObjects", requestBean,
					transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceGetUserControlObjects" service. The error beans are
	 * BaseItemsResponseBean so that the casts on the early returns hold.
	 */
	public BaseItemsResponseBean eventAssistanceGetUserControlObjects(BaseItemsRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new BaseItemsResponseBean());
			if (respBean != null)
				return (BaseItemsResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new BaseItemsResponseBean());
			if (respBean != null)
				return (BaseItemsResponseBean) respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceGetUserControlObjects", requestBean,
					transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (BaseItemsResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceRemoveUserControlObjects" service, returning a BaseResponseBean
	 * with no cast.
	 */
	public BaseResponseBean eventAssistanceRemoveUserControlObjects(BaseItemsRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new BaseResponseBean());
			if (respBean != null)
				return respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceRemoveUserControlObjects", requestBean,
					transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Runs the "eventAssistanceIsUserControlObject" service and casts the result to
	 * EventAssistanceIsUserControlObjectResponseBean.
	 */
	public EventAssistanceIsUserControlObjectResponseBean eventAssistanceIsUserControlObject(
			EventAssistanceIsUserControlObjectRequestBean requestBean) {
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new EventAssistanceIsUserControlObjectResponseBean());
			if (respBean != null)
				return (EventAssistanceIsUserControlObjectResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new EventAssistanceIsUserControlObjectResponseBean());
			if (respBean != null)
				return (EventAssistanceIsUserControlObjectResponseBean) respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("eventAssistanceIsUserControlObject", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (EventAssistanceIsUserControlObjectResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// ClientExecute
	//
	// /////////////////////////////////////////////////////////////////////////////////////////

	public ClientExecuteResponseBean clientExecute(ClientExecuteRequestBean requestBean) {
		// Unlike the other operations, this one calls neither initWebService nor checkLogin, and
		// it sets no session id on its response. It logs the request data, then always answers
		// with one fixed command and a fixed redirect URL.
		try {
			System.err.println("Mac-Addresses:");
			String[] macAdr = requestBean.getMacAddresses();
			// A null array from getMacAddresses throws NullPointerException here, which the catch
			// turns into a null result.
			int len = macAdr.length;
			for (int i = 0; i < len; i++)
				System.err.println(macAdr[i]);
			System.err.println("\n");
			System.err.println("Parameters of client:");
			String[] pNames = requestBean.getParameterNames();
			String[] pValues = requestBean.getParameterValues();
			// The loop runs over the names array and indexes the values array in parallel. If
			// there are fewer values than names, this throws ArrayIndexOutOfBoundsException and
			// the method returns null.
			len = pNames.length;
			for (int i = 0; i < len; i++)
				System.err.println(pNames[i] + " = " + pValues[i]);

			ClientExecuteResponseBean responseBean = new ClientExecuteResponseBean();
			// The array holds exactly one command, so the client always receives a single program
			// to start.
			ClientExecuteCommands[] execCommands = new ClientExecuteCommands[1];
			execCommands[0] = new ClientExecuteCommands();

			// The program to start
			execCommands[0].setExecuteCommand("c:\\programme\\microsoft office\\office\\winword.exe");
			// The parameters of the programm
			execCommands[0].setExecuteParameters(new String[] { "c:\\test.doc" });
			// The command array is built fully before it is set on the response, so the response
			// never holds a partly filled command list.
			responseBean.setExecuteCommands(execCommands);
			// Where to go after success
			responseBean.setRedirectUrl("https://docserver.example/roiwebui/roiwebui_module/testpageOK.html");
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Upload a file
	//
	// /////////////////////////////////////////////////////////////////////////////////////////

	public UploadFileResponseBean uploadFile(UploadFileRequestBean requestBean) {
		// Runs the "uploadFile" service. The file data travel inside UploadFileRequestBean; this
		// method only checks the session and routes the request.
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new UploadFileResponseBean());
			if (respBean != null)
				return (UploadFileResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new UploadFileResponseBean());
			if (respBean != null)
				return (UploadFileResponseBean) respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("uploadFile", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (UploadFileResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Download a file
	//
	// /////////////////////////////////////////////////////////////////////////////////////////

	public DownloadFileResponseBean downloadFile(DownloadFileRequestBean requestBean) {
		// Runs the "downloadFile" service. The service fills DownloadFileResponseBean, and this
		// method only adds the session id.
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			BaseResponseBean respBean = checkLogin(wsSessionBean, new DownloadFileResponseBean());
			if (respBean != null)
				return (DownloadFileResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			respBean = checkTransaction(wsSessionBean, requestBean, new DownloadFileResponseBean());
			if (respBean != null)
				return (DownloadFileResponseBean) respBean;
			BaseResponseBean responseBean = WebServiceTransactionHandler.runService("downloadFile", requestBean, transHandler);
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return (DownloadFileResponseBean) responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// Begin Transaction
	//
	// /////////////////////////////////////////////////////////////////////////////////////////

	public TransactionResponseBean beginTransaction(BeginTransactionRequestBean requestBean) {
		// Opens a transaction for a connected session. It does not call checkTransaction, so an
		// incoming transaction id is not validated here.
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			// This bean is built up front but returned only on success; a failed login check
			// returns the separate error bean instead.
			TransactionResponseBean responseBean = new TransactionResponseBean();
			// Check if logged in
			BaseResponseBean respBean = checkLogin(wsSessionBean, new TransactionResponseBean());
			if (respBean != null)
				return (TransactionResponseBean) respBean;
			// The id combines the session id, the current time in milliseconds and the counter.
			// For session id 42, time 5000 and counter 101 it reads WS_TSID_42_5000_101. The
			// counter keeps ids distinct even when two transactions start in the same millisecond.
			// The handler is then stored in the session under that id, which is how
			// getTransactionHandler finds it on later calls.
			SessionController sessionController = (SessionController) requestBean.getWsSessionBean().getAttribute("SessionController");
			// Create an unique id
			String transId = "WS_TSID_" + sessionController.getSessionId() + "_" + System.currentTimeMillis() + "_" + getUniqueId();
			// Begin the transaction
			WebServiceTransactionHandler wth = WebServiceTransactionHandler.beginTransaction(requestBean, transId);
			// Save the transaction id
			responseBean.setTransactionId(transId);
			// Save the transaction Object in the wsSession-Bean so it can
			// be retreived for transaction processing
			requestBean.getWsSessionBean().setAttribute(transId, wth);
			// The transaction id has already been set on the response, so the client can send it
			// on later requests.
			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// Abort Transaction
	//
	// /////////////////////////////////////////////////////////////////////////////////////////

	public TransactionResponseBean abortTransaction(AbortTransactionRequestBean requestBean) {
		// Aborts the transaction named by the request. After a successful abort the handler is
		// removed from the session, so the id is no longer usable.
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			TransactionResponseBean responseBean = new TransactionResponseBean();
			// Check if logged in
			BaseResponseBean respBean = checkLogin(wsSessionBean, new TransactionResponseBean());
			if (respBean != null)
				return (TransactionResponseBean) respBean;
			// An unknown id, or a handler that reports itself invalid, stops here with
			// TRANSACTION_INVALID, so no abort runs for it.
			respBean = checkTransaction(wsSessionBean, requestBean, new TransactionResponseBean());
			if (respBean != null)
				return (TransactionResponseBean) respBean;

			// With no transaction id this is null, and the method returns a response without an
			// error key.
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);

			// The result of the abort is ignored, so the response carries no error key from it.
			// The session attribute is removed once runService returns without throwing.
			if (transHandler != null) {
				// Abort the transaction
				WebServiceTransactionHandler.runService("abortTransaction", requestBean, transHandler);

				// Remove the transaction from the wsSession
				requestBean.getWsSessionBean().removeAttribute(requestBean.getTransactionId());
			}

			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// End Transaction
	//
	// /////////////////////////////////////////////////////////////////////////////////////////

	public TransactionResponseBean endTransaction(EndTransactionRequestBean requestBean) {
		// Ends the transaction named by the request. It follows the same checks as
		// abortTransaction but forwards the service's error details to the client.
		try {
			WebServiceSessionBean wsSessionBean = super.initWebService(requestBean);
			TransactionResponseBean responseBean = new TransactionResponseBean();
			// Check if logged in
			BaseResponseBean respBean = checkLogin(wsSessionBean, new TransactionResponseBean());
			if (respBean != null)
				return (TransactionResponseBean) respBean;
			respBean = checkTransaction(wsSessionBean, requestBean, new TransactionResponseBean());
			if (respBean != null)
				return (TransactionResponseBean) respBean;
			WebServiceTransactionHandler transHandler = getTransactionHandler(wsSessionBean, requestBean);
			// Null when the request names no transaction. In that case nothing ends and nothing is
			// removed.
			if (transHandler != null) {
				// End the transaction
				BaseResponseBean endRespBean = WebServiceTransactionHandler.runService("endTransaction", requestBean, transHandler);
				// Only the error key and log error are copied from the service result, because the
				// returned TransactionResponseBean was built locally.
				if (endRespBean != null) {
					responseBean.setErrorKey(endRespBean.getErrorKey());
					responseBean.setLogError(endRespBean.getLogError());
				}

				// Remove the transaction from the wsSession
				requestBean.getWsSessionBean().removeAttribute(requestBean.getTransactionId());
			}

			responseBean.setWsSessionId(wsSessionBean.getWsSessionId());
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace(System.err);

		}
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// Private methods
	//
	// /////////////////////////////////////////////////////////////////////////////////////////

	/*
	 * Check if a connection has been established
	 */
	private BaseResponseBean checkLogin(WebServiceSessionBean wsSessionBean, BaseResponseBean respBean) {
		// The session controller must be present and connected. A missing attribute, a wrong
		// type, a false result or an exception from isConnected all lead to NOT_CONNECTED.
		try {
			// A null attribute makes the call below throw NullPointerException, and an attribute
			// of another type throws ClassCastException. The catch handles both.
			SessionController sc = (SessionController) wsSessionBean.getAttribute("SessionController");
			if (!sc.isConnected())
				throw new Exception("Not connected");
		} catch (Exception e) {
			respBean.setErrorKey(WebServiceErrorKeys.NOT_CONNECTED);
			respBean.setLogError("Not connected, please login");
			// The caller's own typed bean is filled and returned, so a caller's cast to its
			// response type is always valid.
			return respBean;
		}
		// Null is the signal for "connected", which is why every caller continues only when the
		// result is null.
		return null;
	}

	/*
	 * Get the transaction handler to process a transaction
	 */
	private WebServiceTransactionHandler getTransactionHandler(WebServiceSessionBean wsSessionBean, BaseRequestBean requestBean) {

		// Returns the handler stored in the session under the request's transaction id. It returns
		// null when the id is null or nothing is stored under it.
		if (requestBean.getTransactionId() != null) {
			Object o = wsSessionBean.getAttribute(requestBean.getTransactionId());
			// If some other kind of object is stored under that id, this cast throws
			// ClassCastException. The calling operation's catch then returns null.
			if (o != null)
				return (WebServiceTransactionHandler) o;
			else
				return null;
		}
		return null;
	}

	/*
	 * Check if transaction is still valid (if available)
	 */
	private BaseResponseBean checkTransaction(WebServiceSessionBean wsSessionBean, BaseRequestBean requestBean, BaseResponseBean responseBean)
			throws Exception {
		// A null or empty transaction id counts as no transaction, and the check passes with null.
		if (requestBean.getTransactionId() != null && requestBean.getTransactionId().length() > 0) {
			WebServiceTransactionHandler wth = getTransactionHandler(wsSessionBean, requestBean);
			// A non-empty id fails if no handler is stored under it or if the handler reports it
			// is no longer valid. Either case yields TRANSACTION_INVALID on the caller's typed
			// bean.
			if (wth == null || !wth.isTransactionValid()) {
				responseBean.setErrorKey(WebServiceErrorKeys.TRANSACTION_INVALID);
				responseBean.setLogError("Transaction is invalid");
				return responseBean;
			}
		} else
			return null;
		// Reached when the id maps to a valid handler, meaning the transaction may be used.
		return null;
	}

	// Create a unique id
	public static synchronized long getUniqueId() {
		// The method is static synchronized, so calls made through it on different threads each
		// see their own increment. The value 100 becomes 101 on the first call and rises by one on
		// each call after that.
		uniqueId++;
		return uniqueId;
	}

}
