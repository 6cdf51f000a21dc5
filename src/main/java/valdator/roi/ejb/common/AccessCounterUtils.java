package valdator.roi.ejb.common;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.events.Events;
import valdator.roi.search.SearchClass;

import java.io.Serializable;
import java.util.Date;

/**
 * Reads and updates the per-object and per-user access counter records of content. In cluster mode
 * every method returns null, false or nothing without touching storage; the sendReadEvent methods
 * instead skip on service sessions or the transaction flag.
 */
public class AccessCounterUtils implements Serializable
{
	private static final long serialVersionUID = 8144170932553921949L;
	private SessionController sessionController = null;

	public AccessCounterUtils(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	/**
	 * Returns null when the content does not request access counting or no record references it.
	 */
	public AccessCounterObjectClientBean getAccessCounterObject(ContentInterface contentInterface) throws Exception
	{
		if(sessionController.isInClusterMode())
			return null;
		if(contentInterface.createAccessCounterObject())
			return getAccessCounterObject(contentInterface.getId());
		return null;
	}

	public AccessCounterObjectClientBean getAccessCounterObject(Long id) throws Exception
	{
		if(sessionController.isInClusterMode())
			return null;

		try
		{
			InternalObjectClientBean[] accb = null;
			SearchClass sc = new SearchClass(this.sessionController);
			sc.setBindOn();
			sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterObjectClientBean.CLASS_NAME });
			sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterObjectClientBean.CLASS_NAME, null);

			sc.setAttributeEQUAL(AccessCounterObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", id, false);
			sc.setSearchClauseAND();
			sc.openSearch(InternalObjectClientBean.CLASS_NAME);

			accb = sc.getItemsInternalObject();
			sc.closeSearch();
			if(accb == null)
				return null;
			JavaUtil ju = new JavaUtil();
			// When several records reference the same object, the first one in the search result
			// is returned.
			return ((AccessCounterObjectClientBean[]) ju.convertArray(accb, AccessCounterObjectClientBean.class.getName()))[0];
		}
		catch(Exception e)
		{
			// Search errors go to ExceptionUtils.handleException. If that returns normally, the
			// method yields null.
			ExceptionUtils.handleException(e);
		}
		return null;
	}

	public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObject(ContentInterface clientBean) throws Exception
	{
		if(sessionController.isInClusterMode())
			return null;
		if(!clientBean.createAccessCounterObject())
			return null;
		try
		{
			InternalObjectClientBean[] accb = null;
			SearchClass sc = new SearchClass(this.sessionController);
			sc.setBindOn();
			sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
			sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

			sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", clientBean.getId(), false);
			sc.setSearchClauseAND();
			sc.openSearch(InternalObjectClientBean.CLASS_NAME);

			accb = sc.getItemsInternalObject();
			sc.closeSearch();
			if(accb == null)
				return null;
			JavaUtil ju = new JavaUtil();
			return (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		return null;
	}

	public void moveAccessCounterUserObjects(ContentInterface from, ContentInterface to) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		AccessCounterUserObjectClientBean[] userAccessCouter = getAllAccessCounterUserObject(from);
		if(userAccessCouter != null)
		{
			int len = userAccessCouter.length;
			for(int i = 0; i != len; i++)
			{
				// Each per-user record is repointed to the target. The target takes the source's
				// modify date, so the stored LASTACCESSDATE values compare the same way in
				// hasUserContentRead.
				userAccessCouter[i].setReferenceObject((GlobalObjectClientBean) to);
				to.setLastContentModifyDate(from.getLastContentModifyDate());
			}
		}
	}

	public AccessCounterUserObjectClientBean getAccessCounterUserObject(ContentInterface contentInterface, DirectoryUserObjectClientBean user) throws Exception
	{
		if(sessionController.isInClusterMode())
			return null;
		if(!contentInterface.createAccessCounterObject())
			return null;
		return getAccessCounterUserObject(contentInterface.getId(), user.getId());
	}

	public AccessCounterUserObjectClientBean getAccessCounterUserObject(Long id, Long userId) throws Exception
	{
		if(sessionController.isInClusterMode())
			return null;
		try
		{
			InternalObjectClientBean[] accb = null;
			SearchClass sc = new SearchClass(this.sessionController);
			sc.setBindOn();
			sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
			sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

			sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", id, false);
			sc.setSearchClauseAND();
			sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", userId, false);
			sc.setSearchClauseAND();
			sc.openSearch(InternalObjectClientBean.CLASS_NAME);

			accb = sc.getItemsInternalObject();
			sc.closeSearch();
			if(accb == null)
				return null;
			JavaUtil ju = new JavaUtil();
			// The first match is returned if the search yields more than one record for this
			// object and user.
			return ((AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName()))[0];
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		return null;
	}

	public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObject(DirectoryUserObjectClientBean user) throws Exception
	{
		if(sessionController.isInClusterMode())
			return null;
		try
		{
			InternalObjectClientBean[] accb = null;
			SearchClass sc = new SearchClass(this.sessionController);
			sc.setBindOn();
			sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
			sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

			// Filters ACCESSUSER by the user bean itself. The two-id overload filters by the user
			// id.
			sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", user, false);
			sc.setSearchClauseAND();
			sc.openSearch(InternalObjectClientBean.CLASS_NAME);

			accb = sc.getItemsInternalObject();
			sc.closeSearch();
			if(accb == null)
				return null;
			JavaUtil ju = new JavaUtil();
			return (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		return null;
	}

	public boolean hasUserContentRead(ContentInterface contentInterface, DirectoryUserObjectClientBean user) throws Exception
	{
		if(sessionController.isInClusterMode())
			return false;
		if(!contentInterface.createAccessCounterObject())
			return false;
		boolean bRet = false;
		try
		{
			InternalObjectClientBean[] accb = null;
			SearchClass sc = new SearchClass(this.sessionController);
			sc.setBindOn();
			sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
			sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

			sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", user, false);
			sc.setSearchClauseAND();
			sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", contentInterface.getId(), false);
			sc.setSearchClauseAND();
			// A user has read the content only if their last access is strictly later than the
			// last content modification. An access stamped exactly at the modify date counts as
			// unread.
			sc.setAttributeGREATER_THAN(AccessCounterUserObjectClientBean.CLASS_NAME, "LASTACCESSDATE", contentInterface.getLastContentModifyDate(), false);
			sc.setSearchClauseAND();
			sc.openSearch(InternalObjectClientBean.CLASS_NAME);

			accb = sc.getItemsInternalObject();
			sc.closeSearch();
			if(accb == null)
			{
				// With no matching record, the last modifier still counts as a reader when the
				// content enables getUserReadWatchLastModifier. The ids are compared as long
				// values, not as Long references.
				if(contentInterface.getUserReadWatchLastModifier() && ((GlobalObjectClientBean) contentInterface).getLastModifier().getId().longValue() == user.getId().longValue())
					bRet = true;
				else
					bRet = false;
			}
			else
			{
				bRet = true;
			}
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		return bRet;
	}

	/**
	 * Lists the per-user records of this content whose last access is strictly after the last
	 * content modification, that is, the current readers.
	 */
	public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjectRead(ContentInterface contentInterface) throws Exception
	{
		if(sessionController.isInClusterMode())
			return null;
		if(!contentInterface.createAccessCounterObject())
			return null;
		boolean bRet = false;
		try
		{
			InternalObjectClientBean[] accb = null;
			SearchClass sc = new SearchClass(this.sessionController);
			sc.setBindOn();
			sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
			sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

			sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", contentInterface.getId(), false);
			sc.setSearchClauseAND();
			sc.setAttributeGREATER_THAN(AccessCounterUserObjectClientBean.CLASS_NAME, "LASTACCESSDATE", contentInterface.getLastContentModifyDate(), false);
			sc.setSearchClauseAND();
			sc.openSearch(InternalObjectClientBean.CLASS_NAME);

			accb = sc.getItemsInternalObject();
			sc.closeSearch();
			if(accb == null)
				return null;
			JavaUtil ju = new JavaUtil();
			return (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		return null;
	}

	public void deleteAccessCounterObject(ContentInterface clientBean) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		AccessCounterObjectClientBean acocb = null;
		acocb = getAccessCounterObject(clientBean.getId());
		if(acocb != null)
		{
			acocb.delete();
		}
	}

	public void deleteAllAccessCounterUserObjects(ContentInterface clientBean) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		AccessCounterUserObjectClientBean[] acoucb = null;
		acoucb = getAllAccessCounterUserObject(clientBean);
		if(acoucb != null)
		{
			int len = acoucb.length;
			for(int i = 0; i != len; i++)
			{
				// Null entries in the converted array are skipped.
				if(acoucb[i] != null)
					acoucb[i].delete();
			}
		}
	}

	public void deleteAllAccessCounterUserObjects(DirectoryUserObjectClientBean user) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		AccessCounterUserObjectClientBean[] acoucb = null;
		acoucb = getAllAccessCounterUserObject(user);
		if(acoucb != null)
		{
			int len = acoucb.length;
			for(int i = 0; i != len; i++)
			{
				if(acoucb[i] != null)
					acoucb[i].delete();
			}
		}
	}

	public void setAccessCounter(ContentInterface clientBean, Long userId, Date dat) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		if(!clientBean.createAccessCounterObject())
			return;
		AccessCounterObjectClientBean acocb = getAccessCounterObject(clientBean.getId());
		// A null date means now. The same timestamp goes to both the object record and the
		// per-user record.
		if(dat == null)
			dat = new Date();
		if(acocb != null)
		{
			try
			{
				// The object record is updated before the per-user record is looked up. If no
				// object record exists, nothing is counted, not even per user.
				long lastCounter = acocb.getAccessCounter();
				lastCounter++;
				AccessCounterObjectClientBeanDefinition acocbDef = (AccessCounterObjectClientBeanDefinition) acocb.getNewDefinition(sessionController);
				acocbDef.setLastAccessDate(dat);
				acocbDef.setAttribute("LASTACCESSOR", new AttributeValueDirectoryObjectClientBean(userId));
				acocbDef.setAccessCounter(lastCounter);
				acocb.update(acocbDef);
				AccessCounterUserObjectClientBean acuocb = getAccessCounterUserObject(clientBean.getId(), userId);
				if(acuocb != null)
				{
					lastCounter = acuocb.getAccessCounter();
					lastCounter++;
					AccessCounterUserObjectClientBeanDefinition acuocbDef = (AccessCounterUserObjectClientBeanDefinition) acuocb.getNewDefinition(sessionController);
					acuocbDef.setLastAccessDate(dat);
					acuocbDef.setAccessCounter(lastCounter);
					acuocb.update(acuocbDef);
				}
				else
				{
					// On a user's first access only the reference object and the user are set.
					// Counter and date keep whatever the new definition starts with.
					createAccessCounterUserObject(clientBean.getId(), userId);
				}
			}
			catch(Exception e)
			{

			}
		}
	}

	public void setAccessCounter(ContentInterface clientBean, Long userId) throws Exception
	{
		setAccessCounter(clientBean, userId, null);
	}

	public void resetUserAccessCounter(Long id, Long userId) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		AccessCounterUserObjectClientBean acuocb = getAccessCounterUserObject(id, userId);
		if(acuocb != null)
		{
			try
			{
				long lastCounter = acuocb.getAccessCounter();
				lastCounter++;
				AccessCounterUserObjectClientBeanDefinition acuocbDef = (AccessCounterUserObjectClientBeanDefinition) acuocb.getNewDefinition(sessionController);
				// Date zero lies before any real modify date, so hasUserContentRead reports unread
				// after a reset. The counter is still raised by one.
				acuocbDef.setLastAccessDate(new Date(0));
				acuocbDef.setAccessCounter(lastCounter);
				acuocb.update(acuocbDef);
			}
			catch(Exception e)
			{

			}
		}
	}

	public void deleteAccessCounterForUser(Long id, Long userId) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		AccessCounterUserObjectClientBean acuocb = getAccessCounterUserObject(id, userId);
		if(acuocb != null)
		{
			acuocb.delete();
		}
	}

	private void createAccessCounterUserObject(Long id, Long userId) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		try
		{
			// The object is fetched again by id, and createAccessCounterObject is checked again.
			// An unknown id or an object that opts out creates nothing, and errors are printed
			// instead of thrown.
			GlobalObjectClientBean gocb = this.sessionController.getGlobalObjectById(id);
			if(gocb == null)
				return;
			if(gocb.createAccessCounterObject())
			{
				AccessCounterUserObjectClientBeanDefinition acuocbDef = new AccessCounterUserObjectClientBeanDefinition(this.sessionController);

				acuocbDef.setAttribute("REFERENCEOBJECT", new AttributeValueGlobalObjectClientBean(id));
				acuocbDef.setAttribute("ACCESSUSER", new AttributeValueDirectoryObjectClientBean(userId));
				this.sessionController.createInternalObject(acuocbDef);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

	public void sendReadEvent(ContentInterface contentInterface) throws Exception
	{
		sendReadEvent(contentInterface, false);
	}

	public void sendReadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService) throws Exception
	{
		sendReadEvent(contentInterface, ignoreAccessCounterService, this.sessionController.getLoginUserId());
	}

	public void sendReadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService, Long userId) throws Exception
	{
		// A service session or a true "AccessCounterReadDisabled" transaction value suppresses the
		// event, the quota and the read message. Cluster mode is not checked here.
		Boolean ignore = (Boolean) Transaction.get("AccessCounterReadDisabled");
		if(this.sessionController.isService() || (ignore != null && ignore.booleanValue()))
			return;

		Events.fire(sessionController, "contentRead", (GlobalObjectClientBean) contentInterface);

		// The event above goes to the object passed in. Quota and counting use the object returned
		// by getAccessCounterContentObject.
		ContentInterface realContentInterface = contentInterface.getAccessCounterContentObject();
		// A negative content size skips the quota and the read message. Zero-length content still
		// counts.
		if(realContentInterface.getContentSize(true) >= 0)
		{
			GlobalObjectClientBean obj = (GlobalObjectClientBean) realContentInterface;
			if(obj.countDownloadQuota())
			{
				DownloadQuota.getInstance(this.sessionController).addObject(this.sessionController, realContentInterface);
			}
			MessageUtils mu = new MessageUtils();
			mu.sendReadEvent(this.sessionController, realContentInterface, ignoreAccessCounterService, userId);
		}
	}

	public void sendUnreadEvent(ContentInterface contentInterface) throws Exception
	{
		sendUnreadEvent(contentInterface, false);
	}

	public void sendUnreadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService) throws Exception
	{
		sendUnreadEvent(contentInterface, ignoreAccessCounterService, this.sessionController.getLoginUserId());
	}

	/**
	 * Unlike sendReadEvent, this honours cluster mode and ignores the service and transaction
	 * checks.
	 */
	public void sendUnreadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService, Long userId) throws Exception
	{
		if(sessionController.isInClusterMode())
			return;
		ContentInterface realContentInterface = contentInterface.getAccessCounterContentObject();

		if(realContentInterface.getContentSize(true) >= 0)
		{
			MessageUtils mu = new MessageUtils();
			mu.sendUnreadEvent(this.sessionController, realContentInterface, ignoreAccessCounterService, userId);
		}
	}
}
