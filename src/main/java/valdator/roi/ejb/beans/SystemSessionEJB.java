/*
 * Server-side session bean behind the system's object model. It loads global, internal and
 * database objects by primary key, resolves global objects by slash-separated paths, and creates
 * objects through class callbacks, entity homes, audit entries and create events. It also runs
 * attribute searches over joined class tables, manages credentials, keeps the event-assistance
 * read state per user, and reports database sizes, table counts and a timed performance test. Each
 * lookup fetches an entity home from EJBHomeHolder, finds the entity with a DbPrimaryKey and turns
 * the remote into a client bean. Every create method writes the entity and then reads it back by
 * the same key. The static fields lastFormatSelectTime and staticDbSize are shared by all
 * instances in the JVM. Most database methods open a ConnectionUtils connection per call and close
 * it in a finally block.
 */
package valdator.roi.ejb.beans;

import valdator.commons.cron.SystemTimer;
import valdator.commons.statistic.PerformanceValueHolder;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemTaskAbortedException;
import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ApplicationHashtable;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.AttributeValueArrayDBUtils;
import valdator.roi.ejb.common.BaseCredentialManager;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialCallerBean;
import valdator.roi.ejb.common.CredentialConfig;
import valdator.roi.ejb.common.CredentialInfoBean;
import valdator.roi.ejb.common.CredentialManager;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.DbSizeUpdateTimer;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.EventAssistanceUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.InitSessionReturnBean;
import valdator.roi.ejb.common.LocatorHelper;
import valdator.roi.ejb.common.ObjectCreatedInformation;
import valdator.roi.ejb.common.RoiCredentialManager;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.StartupInitializer;
import valdator.roi.ejb.common.TestDbPerformanceUtil;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.interfaces.home.AttributeObjectEntityHome;
import valdator.roi.ejb.interfaces.home.ClassObjectEntityHome;
import valdator.roi.ejb.interfaces.home.DataBaseObjectEntityHome;
import valdator.roi.ejb.interfaces.home.GlobalObjectEntityHome;
import valdator.roi.ejb.interfaces.home.InternalObjectEntityHome;
import valdator.roi.ejb.interfaces.remote.DataBaseObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.GlobalObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.InternalObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.search.SearchClass;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class SystemSessionEJB implements SessionBean 
{
    /**
     * Handed in by the container through setSessionContext and kept for the life of the instance.
     */
    protected SessionContext context = null;
    /**
     * Starts as true and is exposed through getAdminFlag. createUser sets it to true only while it
     * clones the session controller with this bean, then resets it to false. From the first
     * createUser call on, this instance therefore reports false.
     */
    private boolean adminFlag = true;
    public static final String PENDING_INDEX_TABLE = "PendingIndexTable";
    public static final String WORLDGROUP_ID = "999";

    /**
     * Static, so one timestamp throttles the database fallback in getFormatByExtension for every
     * bean instance in the JVM. Zero means no fallback query has run yet.
     */
    public static long lastFormatSelectTime = 0;
    // cached database size, -1 while not yet determined
    public static long staticDbSize = -1;

    /**
     * Boxed once from the folder bean's root id. getRootFolder and getRealRootFolder both load the
     * object with this same id.
     */
    private static Long ROOT_FOLDER_ID = new Long(FolderObjectClientBean.ROOT_FOLDER_ID);

    public SystemSessionEJB()
    {
    }

    /**
     * No per-instance resources are set up here. Every method obtains its connections, homes and
     * helpers per call and releases them in its own finally blocks.
     */
    public void ejbCreate()
    {
    }

    /**
     * Nothing needs saving on passivation or restoring on activation, because the only instance
     * state is the context and adminFlag.
     */
    public void ejbPassivate()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbRemove()
    {
    }


    /**
     * The container calls this before any business method, so context is set whenever a business
     * method runs.
     */
    public void setSessionContext(SessionContext sc)
    {
        context = sc;
    }

    /**
     * createUser passes this bean into SessionController.clone while the flag is true, so the
     * clone can read the raised value at that moment.
     */
    public boolean getAdminFlag()
    {
        return adminFlag;
    }


    /* **********************    GlobalObjectEntityHome stuff ********************** */

    public GlobalObjectClientBean getGlobalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk) throws RemoteException, Exception
    {
        // Loading runs in this order: fetch the global home, find the entity with the key and its
        // attribute list, build the client bean from the remote, then apply the optional
        // effective-access check and the additional read check. Every exception raised in these
        // steps, including the access denials, reaches the outer catch and goes to ExceptionUtils
        // with code 101.
        try
        {
            GlobalObjectClientBean cb = null;
            GlobalObjectEntityHome globalObjectEntityHome = (GlobalObjectEntityHome) EJBHomeHolder.getHome("ejb/GlobalObjectEntity");
            GlobalObjectEntityRemote remote = null;
            try
            {
                // The key's attribute list goes to the finder together with the key, so the entity
                // loads with the attributes the caller asked for.
                remote = globalObjectEntityHome.findByPrimaryKey(sessionController, pk, pk.getAttributes());
            } catch (Exception e)
            {
                // A failed find is reported with the id in the message and the NoEntryFound code
                // 101.
                ExceptionUtils.handleException(e, "Object with id " + pk.id + " not found.", "valdator.roi.remote.exception.NoEntryFound", 101);
            }
            // The client bean is built by the remote entity itself through getObjectById.
            cb = (GlobalObjectClientBean) getObjectById(sessionController, remote, pk);
            // The check runs only when the key asks for it. existGlobalObjectById and
            // createGlobalObject clear the flag so they can see objects the caller may not read.
            // The effective access is tested with the value 4L, and a false result raises the
            // NoAccess code 21.
            if (pk.getCheckObjectAccess())
            {
                // check the effective access to the object
                if (!cb.checkEffectiveAccess(4L))
                {
                    ExceptionUtils
                            .handleException("No access for object with id " + cb.getId(), "valdator.roi.remote.exception.NoAccess", 21);
                }
            }

            // This check runs whatever the key's access flag says, so clearing the flag does not
            // skip it.
            cb.checkAdditionReadAccess();

            return cb;
        } catch (Exception e)
        {
            // Everything thrown above passes through ExceptionUtils a second time here. The null
            // return is reached only if handleException returns instead of throwing.
            ExceptionUtils.handleException(e, "valdator.roi.remote.exception.NoEntryFound", 101);
            return null;
        }
    }


    /* **********************    DatabaseObjectEntityHome stuff ********************** */

    public DataBaseObjectClientBean getDataBaseObjectById(SessionController sessionController, Long id) throws RemoteException, Exception
    {
        // A key with only the id set. Every other DbPrimaryKey setting, such as the attribute list
        // and the access flag, keeps its default.
        DbPrimaryKey pk = new DbPrimaryKey();
        pk.id = id;
        return getDataBaseObjectByPrimaryKey(sessionController, pk);
    }

    public DataBaseObjectClientBean getDataBaseObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk) throws RemoteException, Exception
    {
        // Objects are found through the DataBaseObjectEntity home first. If the found entity
        // reports class id 9, the same key is found again through the ClassObjectEntity home, so
        // the client bean comes from the class-object entity. createDataBaseObject relies on this
        // when it casts the result to ClassObjectClientBean.
        try
        {
            DataBaseObjectEntityHome home = (DataBaseObjectEntityHome) EJBHomeHolder.getHome("ejb/DataBaseObjectEntity");
            DataBaseObjectEntityRemote remote = null;
            try
            {
                remote = home.findByPrimaryKey(sessionController, pk, pk.getAttributes());
            } catch (Exception e)
            {
                ExceptionUtils.handleException(e);
            }


            // The class id is read from the first remote, so the second find happens only after
            // the first one has succeeded.
            if (remote.getClassId(sessionController).longValue() == 9L)
            {
                ClassObjectEntityHome clHome = (ClassObjectEntityHome) EJBHomeHolder.getHome("ejb/ClassObjectEntity");
                try
                {
                    remote = clHome.findByPrimaryKey(sessionController, pk, pk.getAttributes());
                } catch (Exception e)
                {
                    ExceptionUtils.handleException(e);
                }
            }
            // Unlike the global path, this path makes no access check.
            return (DataBaseObjectClientBean) getObjectById(sessionController, remote, pk);
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
            return null;
        }
    }


    /* **********************    GlobalObjectEntity stuff ********************** */

    public GlobalObjectClientBean getGlobalObjectById(SessionController sessionController, Long id) throws RemoteException, Exception
    {
        // getGlobalObjectByPrimaryKey runs with the key's default access flag, so any access check
        // it applies is decided by that default.
        DbPrimaryKey pk = new DbPrimaryKey();
        pk.id = id;
        return getGlobalObjectByPrimaryKey(sessionController, pk);
    }

    public boolean existGlobalObjectById(SessionController sessionController, Long id) throws RemoteException, Exception
    {
        // Access checking is turned off, so an object the caller cannot read still counts as
        // existing.
        DbPrimaryKey pk = new DbPrimaryKey();
        pk.id = id;
        pk.setCheckObjectAccess(false);
        GlobalObjectClientBean clientBean = null;

        // Every exception is swallowed, so a missing object and any other lookup failure both give
        // false. For example, a database error during the find also answers "does not exist".
        try
        {
            clientBean = getGlobalObjectByPrimaryKey(sessionController, pk);
        } catch (Exception e)
        {
        }
        return clientBean != null;
    }


    /* **********************    InternalObjectEntityHome stuff ********************** */

    public InternalObjectClientBean getInternalObjectById(SessionController sessionController, Long id) throws RemoteException, Exception
    {
        // Id-only key with default settings, handed to getInternalObjectByPrimaryKey.
        DbPrimaryKey pk = new DbPrimaryKey();
        pk.id = id;
        return getInternalObjectByPrimaryKey(sessionController, pk);
    }

    public InternalObjectClientBean getInternalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey pk) throws RemoteException, Exception
    {
        // Same find-then-build path as the global lookup, but without any access check.
        try
        {
            InternalObjectEntityHome home = (InternalObjectEntityHome) EJBHomeHolder.getHome("ejb/InternalObjectEntity");
            InternalObjectEntityRemote remote = null;
            try
            {
                remote = home.findByPrimaryKey(sessionController, pk, pk.getAttributes());
            } catch (Exception e)
            {
                // The find failure is printed to standard error before it is handed to
                // ExceptionUtils, so it shows in the server log even if the caller discards it.
                e.printStackTrace(System.err);
                ExceptionUtils.handleException(e);
            }
            InternalObjectClientBean cb = (InternalObjectClientBean) getObjectById(sessionController, remote, pk);

            return cb;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
            return null;
        }
    }


    /* ********************************************************************* */

    private SuperObjectClientBean getObjectById(SessionController sessionController, SuperObjectEntityRemote remote, DbPrimaryKey pk) throws RemoteException, Exception
    {
        // The remote is both the call target and an argument. It builds the client bean for the
        // given key, with the key's attribute selection.
        return (SuperObjectClientBean) remote.getClientBean(sessionController, remote, pk);
    }


    public FolderObjectClientBean getRootFolder(SessionController sessionController) throws RemoteException, Exception
    {
        // Loads the object with the static root id through the access-checked global lookup, then
        // casts it to a folder.
        return (FolderObjectClientBean) getGlobalObjectById(sessionController, ROOT_FOLDER_ID);
    }

    public FolderObjectClientBean getRealRootFolder(SessionController sessionController) throws RemoteException, Exception
    {
        // Reads the same root id as getRootFolder, so both methods return the same folder.
        return (FolderObjectClientBean) getGlobalObjectById(sessionController, ROOT_FOLDER_ID);
    }

    public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, FolderObjectClientBean rootFolder, String fullPath) throws RemoteException, Exception
    {
        // Default form: case-insensitive, with the colon lookup through Beans enabled.
        return findGlobalObjectByPath(sessionController, rootFolder, fullPath, false);
    }

    public GlobalObjectClientBean findGlobalObjectByPathNoLookup(SessionController sessionController, String fullPath) throws RemoteException, Exception
    {
        // Starts from the session controller's root folder. It is case-insensitive and skips
        // Beans.lookup, so a path containing ':' is walked as folder names.
        FolderObjectClientBean rootFolder = sessionController.getRootFolder();
        return findGlobalObjectByPath(sessionController, rootFolder, fullPath, false, false);
    }

    public GlobalObjectClientBean findGlobalObjectByPathNoLookup(SessionController sessionController, FolderObjectClientBean folder, String fullPath) throws RemoteException, Exception
    {
        // Same as above, but the walk starts at the given folder.
        return findGlobalObjectByPath(sessionController, folder, fullPath, false, false);
    }


    public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, FolderObjectClientBean rootFolder,
                                                         String fullPath, boolean caseSensitive) throws RemoteException, Exception
    {
        // Enables the Beans.lookup attempt for paths that contain ':'.
        return findGlobalObjectByPath(sessionController, rootFolder, fullPath, caseSensitive, true);
    }
    
    public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, FolderObjectClientBean rootFolder,
                                                         String fullPath, boolean caseSensitive, boolean lookup) throws RemoteException, Exception
    {
        // A path containing ':' is tried first as a Beans lookup reference, and only when lookup
        // is true. Any failure there, including a result that is not a global object, is swallowed
        // and the path is then walked as folder names.
        if(fullPath.indexOf(":") != -1 && lookup)
        {
            try
            {
                GlobalObjectClientBean goLookup = (GlobalObjectClientBean) Beans.lookup(sessionController, fullPath);
                return goLookup;
            }
            catch(Exception e)
            {
            }
        }

        // The exact path "/" always returns the session's root folder and ignores the rootFolder
        // argument.
        if (fullPath.equals("/"))
        {
            return sessionController.getRootFolder();
        }

        // The prefix is matched case-insensitively, replaces the start folder with the login
        // user's home folder, and is removed from the path. For example, "${USER_HOME}/docs/a.txt"
        // starts at the home folder with the path "/docs/a.txt".
        if (fullPath.toLowerCase().startsWith("${user_home}"))
        {
            rootFolder = SessionController.getHomeFolder(sessionController.getLoginUser());
            fullPath = fullPath.substring("${user_home}".length());
            // If nothing or only "/" follows the prefix, the home folder itself is the result.
            if (fullPath.equals("") || fullPath.equals("/")) return rootFolder;
        } else if (fullPath.toLowerCase().indexOf("${username}") != -1)
        {
            // The whole path is lowercased before the placeholder is replaced, so the rest of the
            // path loses its case. The user name is inserted as it is. For example,
            // "/Users/${username}/Mail" for login "Bob" becomes "/users/Bob/mail", and a
            // case-sensitive search then compares the lowercased segments.
            fullPath = fullPath.toLowerCase();
            fullPath = fullPath.replace("${username}", sessionController.getLoginUser().getName());
        }

        // Segments are split on '/', and empty segments disappear. A leading slash therefore does
        // not mean the real root, and "a//b" is the same as "a/b". A path with no segments, such
        // as "", makes the first nextElement in the recursion throw, and that error is reported
        // through ExceptionUtils.
        StringTokenizer st = new StringTokenizer(fullPath, "/");

        ConnectionUtils cu = null;
        try
        {
            // A connection is held open for the whole folder walk and closed in finally. The
            // recursion itself does not receive it.
            cu = new ConnectionUtils(sessionController);
            cu.getConnection();
            GlobalObjectClientBean cbRet = findGlobalObjectByPathRecursive(sessionController, st, rootFolder, caseSensitive);
            return cbRet;
        } catch (RemoteException e)
        {
            // Remote exceptions are rethrown unchanged. All others go through ExceptionUtils, and
            // null is returned if it does not throw.
            throw e;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
            return null;
        } finally
        {
            try
            {
                // If ConnectionUtils could not be constructed, cu is still null here. The
                // resulting exception is swallowed along with any close failure.
                cu.closeConnection();
            } catch (Exception e)
            {
            }
        }
    }

    public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, Long folderId, String fullPath) throws RemoteException, Exception
    {
        // The start folder is loaded with the access-checked global lookup, and the cast fails if
        // the id belongs to an object that is not a folder.
        FolderObjectClientBean folder = (FolderObjectClientBean) getGlobalObjectById(sessionController, folderId);
        GlobalObjectClientBean go = findGlobalObjectByPath(sessionController, folder, fullPath);
        return go;
    }


    public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String fullPath) throws RemoteException, Exception
    {
        // Starts at the session controller's root folder, which may differ from the static root id
        // that getRootFolder on this bean uses.
        FolderObjectClientBean rootFolder = sessionController.getRootFolder();

        GlobalObjectClientBean gocb = findGlobalObjectByPath(sessionController, rootFolder, fullPath);
        return gocb;
    }


    public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String fullPath, boolean caseSensitive) throws RemoteException, Exception
    {
        // Same as the form above, with the case sensitivity chosen by the caller.
        FolderObjectClientBean rootFolder = sessionController.getRootFolder();

        GlobalObjectClientBean gocb = findGlobalObjectByPath(sessionController, rootFolder, fullPath, caseSensitive);
        return gocb;
    }


    public GlobalObjectClientBean findGlobalObjectByPathFromRoot(SessionController sessionController, String fullPath) throws RemoteException, Exception
    {
        // Starts at the session controller's real root folder instead of its root folder. Lookup
        // stays on and matching is case-insensitive.
        FolderObjectClientBean rootFolder = sessionController.getRealRootFolder();
        GlobalObjectClientBean gocb = findGlobalObjectByPath(sessionController, rootFolder, fullPath);
        return gocb;
    }


    private GlobalObjectClientBean findGlobalObjectByPathRecursive(SessionController sessionController, StringTokenizer st, FolderObjectClientBean folder, boolean caseSensitive) throws RemoteException, Exception
    {
        // Each call consumes exactly one segment, so the recursion depth equals the number of
        // segments. ".." moves to the folder's first parent and "." stays in place. Any other name
        // is looked up in the folder, and a case-sensitive search then also demands the exact
        // name. For example, the segment "Docs" finds an item named "docs" case-insensitively, but
        // a case-sensitive search rejects it and returns null.
        String name = st.nextElement().toString();
        GlobalObjectClientBean item = null;

        if (name.equals(".."))
        {
            // Only the first entry of getParents is used, so for an object with several parents
            // ".." always follows the first one.
            item = (GlobalObjectClientBean) ((FolderObjectClientBean) folder).getParents()[0];
        } else if (name.equals("."))
        {
            item = folder;
        } else
        {
            item = (GlobalObjectClientBean) folder.getItem(name);
            if (caseSensitive && item != null)
            {
                if (!item.getName().equals(name))
                {
                    item = null;
                }
            }
        }
        // If this is the last segment, the result is the item found here, which may be any global
        // object or null.
        GlobalObjectClientBean itemRet = item;

        // Every segment before the last must resolve to a folder. For "a/b/c", if b is a document
        // or is missing, the result is null without c being looked up.
        if (st.hasMoreElements())
        {
            if (item != null && sessionController.isFolder(item))
            {
                FolderObjectClientBean nextFolder = (FolderObjectClientBean) item;
                itemRet = (GlobalObjectClientBean) findGlobalObjectByPathRecursive(sessionController, st, nextFolder, caseSensitive);
            } else
                itemRet = null;
        }

        return itemRet;
    }


    public GlobalObjectClientBean createGlobalObject(SessionController sessionController, SuperObjectClientBeanDefinition def) throws RemoteException, Exception
    {
        // The callback utilities must be finished exactly once. On success finishCallBack runs at
        // the end and cbu is set to null so the finally block skips it. On any failure the finally
        // block finishes it instead.
        CallBackUtils cbu = new CallBackUtils();
        try
        {
            // on create every object has an own sequence id...
            if (def.getId() == null) def.setId(sessionController.getSequenceId());

            // An id already present on the definition is kept here, whereas createInternalObject
            // and createDataBaseObject always replace it with a new sequence id. The callback is
            // selected by the definition's class id and receives the definition before the entity
            // exists.
            Long classId = def.getClassId();
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, classId);
            callBack.executeBeforeCreate(sessionController, def);
            // In this method the session controller is set on the definition after the
            // before-create callback. The internal and database create paths set it before the
            // callback.
            def.setSessionController(sessionController);

            // The key carries the whole definition to the home's create. The remote that create
            // returns is not kept; the object is read back by the same key instead.
            DbPrimaryKey pk = new DbPrimaryKey();
            GlobalObjectEntityHome home = (GlobalObjectEntityHome) EJBHomeHolder.getHome("ejb/GlobalObjectEntity");

            pk.setDefinition(def);
            home.create(sessionController, pk);
            // instead of return remote object, look for it...
            pk.setCheckObjectAccess(false);
            // Access checking was switched off on the key just before this call, so the creator
            // can read the new object back even if its ACL would deny a normal read.
            GlobalObjectClientBean clientBean = getGlobalObjectByPrimaryKey(sessionController, pk);
            // A failure to send the create event is swallowed, so event problems never undo or
            // fail the creation.
            try
            {
                // only send the create event if the no-event option isn't set
                if (def.getSystemOption(GlobalObjectClientBean.SYSTEMOPTION_NOEVENT) == null)
                {
                    MessageUtils messageUtils = new MessageUtils();
                    messageUtils.sendCreateEvent(clientBean, def);
                }
            } catch (Exception e)
            {
            }
            // remember the created object in the transaction
            ObjectCreatedInformation.rememberObjectCreatedInTransaction(clientBean);
            // Records the new object's ACL in ACLOBJECTTABLE. It needs the client bean read back
            // above, because the row stores the bean's ACL id and object id.
            storeAclToAclObjectTable(sessionController, clientBean);
            // The audit entry stores the attributes from the definition, not those read back from
            // the entity.
            AuditUtil.createAuditEntry(clientBean, sessionController.getLoginUser(), AuditUtil.ACTION_CREATE, def.getAttributes());
            // The after-create callback sees both the definition and the stored client bean. It
            // runs after the audit entry, and its failure still fails the whole call.
            callBack.executeAfterCreate(sessionController, def, clientBean);
            cbu.finishCallBack(sessionController);
            cbu = null;
            return clientBean;
        } catch (Exception e)
        {
            // Any failure in the steps above, including the before-create callback, ends here. The
            // result is null if ExceptionUtils does not throw.
            ExceptionUtils.handleException(e);
            return null;
        } finally
        {
            try
            {
                if (cbu != null) cbu.finishCallBack(sessionController);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    public InternalObjectClientBean createInternalObject(SessionController sessionController, SuperObjectClientBeanDefinition def) throws RemoteException, Exception
    {
        // Follows the global create flow: callbacks, home create, read back by key, audit. It
        // sends no create event, records no ACL row, does not register the object in the
        // transaction and does not switch off an access check.
        CallBackUtils cbu = new CallBackUtils();
        try
        {
            // on create every object has an own sequence id...
            def.setId(sessionController.getSequenceId());
            // The session controller is attached before the before-create callback runs, so the
            // callback can use it from the definition.
            def.setSessionController(sessionController);
            Long classId = def.getClassId();
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, classId);
            callBack.executeBeforeCreate(sessionController, def);
            DbPrimaryKey pk = new DbPrimaryKey();
            InternalObjectEntityHome home = (InternalObjectEntityHome) EJBHomeHolder.getHome("ejb/InternalObjectEntity");

            pk.setDefinition(def);
            home.create(sessionController, pk);
            // instead of return remote object, look for it...
            InternalObjectClientBean clientBean = getInternalObjectByPrimaryKey(sessionController, pk);
            // The audit entry is written for the client bean read back by key, with the
            // definition's attributes.
            AuditUtil.createAuditEntry(clientBean, sessionController.getLoginUser(), AuditUtil.ACTION_CREATE, def.getAttributes());
            callBack.executeAfterCreate(sessionController, def, clientBean);
            cbu.finishCallBack(sessionController);
            cbu = null;
            return clientBean;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
            return null;
        } finally
        {
            try
            {
                if (cbu != null) cbu.finishCallBack(sessionController);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, including errors from ALTER TABLE, is passed on to the caller.
     */
    public void updateDataBaseObject(SessionController sessionController, SuperObjectClientBeanDefinition def, ClassObjectClientBean classObject) throws RemoteException, Exception
    {
        // Failures from updateClassObject have already been turned into an exception carrying the
        // failing statement, and they are passed through ExceptionUtils once more here.
        try
        {
            updateClassObject(sessionController, def, classObject);
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
    }

    public DataBaseObjectClientBean createDataBaseObject(SessionController sessionController, SuperObjectClientBeanDefinition def) throws RemoteException, Exception
    {
        // Same callback and finish discipline as the other create methods. Class objects also get
        // their database table created after the entity exists.
        CallBackUtils cbu = new CallBackUtils();
        try
        {
            // on create every object has an own sequence id...
            def.setId(sessionController.getSequenceId());
            def.setSessionController(sessionController);
            Long classId = def.getClassId();
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, classId);
            callBack.executeBeforeCreate(sessionController, def);
            DbPrimaryKey pk = new DbPrimaryKey();
            DataBaseObjectEntityRemote remote = null;
            pk.setDefinition(def);

            // Class id 9 is created through the ClassObjectEntity home and every other class
            // through the DataBaseObjectEntity home. getDataBaseObjectByPrimaryKey makes the same
            // split when it reads the object back.
            if (classId.longValue() == 9L)
            {
                ClassObjectEntityHome home = (ClassObjectEntityHome) EJBHomeHolder.getHome("ejb/ClassObjectEntity");
                remote = home.create(sessionController, pk);
            } else
            {
                DataBaseObjectEntityHome home = (DataBaseObjectEntityHome) EJBHomeHolder.getHome("ejb/DataBaseObjectEntity");
                remote = home.create(sessionController, pk);
            }


            // instead of return remote object, look for it...
            DataBaseObjectClientBean clientBean = getDataBaseObjectByPrimaryKey(sessionController, pk);
            // The table for a new class object is built after its entity exists and has been read
            // back. The attribute objects made in createClassObject are linked to that stored
            // class object, and the cast holds because class id 9 was read back through the
            // class-object home.
            if (classId.longValue() == 9L)
            {
                createClassObject(sessionController, def, (ClassObjectClientBean) clientBean);
            }
            AuditUtil.createAuditEntry(clientBean, sessionController.getLoginUser(), AuditUtil.ACTION_CREATE, def.getAttributes());
            // The after-create callback runs only after the class's table and indexes have been
            // built, so it can rely on them.
            callBack.executeAfterCreate(sessionController, def, clientBean);
            cbu.finishCallBack(sessionController);
            cbu = null;
            return clientBean;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
            return null;
        } finally
        {
            try
            {
                if (cbu != null) cbu.finishCallBack(sessionController);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }


    public ClassObjectClientBean getRootClassObjectFromClassId(SessionController sessionController, Long classId) throws RemoteException, Exception
    {
        // Climbs the superclass chain until it reaches a class that is its own superclass, which
        // is the chain's root. For example, class 42 with superclass 17, where 17's superclass is
        // 17, returns class 17.
        ClassObjectClientBean classObjectClientBean = (ClassObjectClientBean) sessionController.getClassObject(classId);
        while (!(classObjectClientBean.getId().longValue() == classObjectClientBean.getSuperClass(sessionController).getId().longValue()))
        {
            classObjectClientBean = (ClassObjectClientBean) classObjectClientBean.getSuperClass(sessionController);
        }
        return classObjectClientBean;
    }

    public SuperObjectClientBean createSuperObject(SessionController sessionController, SuperObjectClientBeanDefinition def) throws RemoteException, Exception
    {
        try
        {
            // The session controller is attached before dispatching, so whichever create method
            // runs sees it on the definition.
            def.setSessionController(sessionController);
            Long classId = def.getClassId();
            ClassObjectClientBean classObjectClientBean = getRootClassObjectFromClassId(sessionController, classId);

            SuperObjectClientBean superObjectClientBean = null;
            // The root class's database object name decides the create path. It is compared
            // case-insensitively with the global, internal and database class names. With no
            // match, nothing is created and null is returned.
            String classObjectName = classObjectClientBean.getDataBaseObjectName();

            if (classObjectName.equalsIgnoreCase(GlobalObjectClientBean.CLASS_NAME))
            {
                superObjectClientBean = createGlobalObject(sessionController, def);
            } else if (classObjectName.equalsIgnoreCase(InternalObjectClientBean.CLASS_NAME))
            {
                superObjectClientBean = createInternalObject(sessionController, def);
            } else if (classObjectName.equalsIgnoreCase(DataBaseObjectClientBean.CLASS_NAME))
            {
                superObjectClientBean = createDataBaseObject(sessionController, def);
            }

            return superObjectClientBean;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
            return null;
        }
    }

    public ClassObjectClientBean getClassObjectByIdOld(SessionController sessionController, Long id) throws RemoteException, Exception
    {
        // Reads the application-wide class object table by id, with no database access.
        ApplicationHashtable allClassObjects = sessionController.getAllClassObjects();
        return (ClassObjectClientBean) allClassObjects.get(sessionController, id);
    }

    /* **********************    private stuff ********************** */

    private SuperObjectEntityRemote getRemoteEntityObjectOld(SessionController sessionController, EJBHome home, DbPrimaryKey pk) throws RemoteException, Exception
    {
        // Picks the finder from the home's interface in a fixed order. A home matching none of the
        // five types returns null. A find failure goes to ExceptionUtils, and null is returned if
        // that does not throw.
        SuperObjectEntityRemote remote = null;
        try
        {
            if (home instanceof GlobalObjectEntityHome)
            {
                remote = ((GlobalObjectEntityHome) home).findByPrimaryKey(sessionController, pk, pk.getAttributes());
            } else if (home instanceof DataBaseObjectEntityHome)
            {
                remote = ((DataBaseObjectEntityHome) home).findByPrimaryKey(sessionController, pk, pk.getAttributes());
            } else if (home instanceof AttributeObjectEntityHome)
            {
                remote = ((AttributeObjectEntityHome) home).findByPrimaryKey(sessionController, pk, pk.getAttributes());
            } else if (home instanceof ClassObjectEntityHome)
            {
                remote = ((ClassObjectEntityHome) home).findByPrimaryKey(sessionController, pk, pk.getAttributes());
            } else if (home instanceof InternalObjectEntityHome)
            {
                remote = ((InternalObjectEntityHome) home).findByPrimaryKey(sessionController, pk, pk.getAttributes());
            }

        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
        return remote;
    }

    private SuperObjectRemote getRemoteEJBObject(SessionController sessionController, EJBHome home) throws RemoteException, Exception
    {
        // Looks up a public no-argument create method on the home's runtime class through
        // reflection and calls it. If that method is missing, or its result is not a
        // SuperObjectRemote, ExceptionUtils receives the error.
        SuperObjectRemote remote = null;
        try
        {
            Method dynMethodSetS = home.getClass().getMethod("create", new Class[]{});

            Object obj = dynMethodSetS.invoke(home, new Object[]{});

            remote = (SuperObjectRemote) obj;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
        return remote;
    }

    private SuperObjectEntityRemote createEntityObject(SessionController sessionController, EJBHome home, DbPrimaryKey pk) throws RemoteException, Exception
    {
        // The same five-way dispatch as getRemoteEntityObjectOld, but it calls create with the key
        // instead of findByPrimaryKey. An unmatched home type returns null.
        SuperObjectEntityRemote remote = null;
        try
        {
            if (home instanceof GlobalObjectEntityHome)
            {
                remote = ((GlobalObjectEntityHome) home).create(sessionController, pk);
            } else if (home instanceof DataBaseObjectEntityHome)
            {
                remote = ((DataBaseObjectEntityHome) home).create(sessionController, pk);
            } else if (home instanceof AttributeObjectEntityHome)
            {
                remote = ((AttributeObjectEntityHome) home).create(sessionController, pk);
            } else if (home instanceof ClassObjectEntityHome)
            {
                remote = ((ClassObjectEntityHome) home).create(sessionController, pk);
            } else if (home instanceof InternalObjectEntityHome)
            {
                remote = ((InternalObjectEntityHome) home).create(sessionController, pk);
            }

        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
        return remote;
    }


    /* **********************  new stuff ***************** */

    /**
     * reinitializes the effective attributes by iterating through all class objects and search for new classobjects.
     * The new classobjects get an empty attribute table.
     */
    public void reInitEffectiveAttributes(SessionController sessionController) throws RemoteException, Exception
    {
        // This is the same table that the current effective-attribute wrapper holds, so existing
        // entries are kept and only missing class ids are added.
        Hashtable effectiveAttributes = sessionController.getEffectiveAttributes().getHashtable();

        Enumeration coEnum = sessionController.getAllClassObjects().keys();
        while (coEnum.hasMoreElements())
        {
            //get the class
            Long classId = (Long) coEnum.nextElement();
            // Only classes without an entry get an empty table, so attributes already computed for
            // known classes are never reset.
            if (!effectiveAttributes.containsKey(classId))
            {
                effectiveAttributes.put(classId, new Hashtable());
            }
        }

        // A new application table wraps the updated map and replaces the previous one on the
        // session controller. The constant 6 is passed as given.
        sessionController.setEffectiveAttributes(new ApplicationHashtable(sessionController, effectiveAttributes, 6));
    }


    public static void mergeHashTables(Hashtable sourceHash, Hashtable destHash)
    {
        // Copies every source entry into the destination, and the source value wins on a duplicate
        // key. For example, merging {A:1, B:2} into {B:9, C:3} gives {A:1, B:2, C:3}.
        Enumeration sourceEnum = sourceHash.keys();
        while (sourceEnum.hasMoreElements())
        {
            Object key = sourceEnum.nextElement();
            Object value = sourceHash.get(key);
            destHash.put(key, value);
        }
    }


    /**
     * Iterate through the SuperClass until root is reached. Get always the effective attribues and add them
     * to the allAttrHash hash table.
     */
    public static void getAllAttributes(SessionController sessionController, ClassObjectClientBean co, Hashtable allAttrHash) throws RemoteException, Exception
    {
        // Each pass merges the current class's effective attributes and then moves to its
        // superclass, so entries from ancestors overwrite subclass entries with the same key. For
        // example, if both a class and its root define NAME, the root's attribute ends up in
        // allAttrHash.
        while (true)
        {
            Hashtable effAttrHash = co.getEffectiveAttributes();
            mergeHashTables(effAttrHash, allAttrHash);

            ClassObjectClientBean coSuper = (ClassObjectClientBean) co.getAttribute(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE).getDataBaseObjectClientBean(sessionController);
            // The loop ends after the root has been merged, the root being the class whose
            // superclass is itself.
            if (coSuper.getId().longValue() == co.getId().longValue()) return;
            co = coSuper;
        }
    }

    /**
     * Returns the class id of the attribute name, begin the search at the class id
     */
    public java.lang.Long findClassIdByAttribute(SessionController sessionController, String attrName, Long classId) throws RemoteException, Exception
    {
        // Reads the precomputed table of all attributes for the class and returns the id of the
        // class that defines the named attribute, or null if the class has no such attribute. The
        // name is used exactly as passed, and the callers here upper-case it first.
        ApplicationHashtable allAttributes = sessionController.getAllAttributes();
        Hashtable allAttr = (Hashtable) allAttributes.get(sessionController, classId);
        AttributeObjectClientBean ao = (AttributeObjectClientBean) allAttr.get(attrName);
        return ao != null ? ao.getClassId() : null;
    }

    public Hashtable getAllAttributesFromClassId(SessionController sessionController, Long classId) throws RemoteException, Exception
    {
        // Never returns null. A class without effective attributes yields a new empty table, which
        // is not stored anywhere.
        Hashtable hRet = (Hashtable) sessionController.getEffectiveAttributes().get(sessionController, classId);
        hRet = hRet == null ? new Hashtable() : hRet;
        return hRet;
    }


    public ClassObjectClientBean getClassObjectOld(SessionController sessionController, Long id) throws RemoteException, Exception
    {
        // Reads the class object table by id, with no database access.
        return (ClassObjectClientBean) sessionController.getAllClassObjects().get(sessionController, id);
    }

    public ClassObjectClientBean getClassObjectOld(SessionController sessionController, String name) throws RemoteException, Exception
    {
        // Class names are keyed in upper case, so "folder" and "Folder" both look up "FOLDER".
        name = name.toUpperCase();
        return (ClassObjectClientBean) sessionController.getAllClassObjectsByName().get(sessionController, name);
    }


    private void performInitialization(SessionController sessionController) throws RemoteException, Exception
    {
        // The flag is set before the startup initializer runs, so any initApplicationContainer
        // call made while it runs sees true and does not start a second initialization. The flag
        // also stays true if init throws.
        System.err.println("Set is initialized");
        sessionController.setIsInitialized(true);

        StartupInitializer.init(sessionController, this);
    }

    public void initApplicationContainer(SessionController sessionController) throws RemoteException, Exception
    {
        // Initialization runs once per session controller state. Once the flag is true, later
        // calls do nothing.
        if (!sessionController.getIsInitialized())
        {
            performInitialization(sessionController);
        }
    }


    public void reInitStartup(SessionController sessionController) throws RemoteException, Exception
    {
        // Runs the startup reinitialization every time it is called, whatever the initialized flag
        // says.
        StartupInitializer.reInit(sessionController, this);
    }


    public InitSessionReturnBean initSession(SessionController sessionController, CredentialObject credential) throws RemoteException, Exception
    {
        InitSessionReturnBean retBean = new InitSessionReturnBean();
        // Marks the locator as running inside the container before any credential or directory
        // work is done.
        LocatorHelper lh = LocatorHelper.getInstance();
        lh.setIsContainer(true);

        // The credential manager is chosen from the credential. A missing manager counts as a
        // failed check, so the user is rejected.
        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        long time = System.currentTimeMillis();
        boolean checkCred = (cm != null ? cm.checkCredential(credential) : false);
        // The time taken by the check is written to standard error in milliseconds.
        System.err.println("checkCredential: " + (System.currentTimeMillis() - time));
        if (!checkCred)
        {
            // A rejected credential is reported with the user name and client IP in the message
            // and the InvalidCredential code 30.
            ExceptionUtils
                    .handleException("Invalid credential, username or password wrong. User: " + credential.getUserName() + ", IP: " + credential.getIp(),
                            "valdator.roi.remote.exception.InvalidCredential", 30);
        } else
        {
            time = System.currentTimeMillis();
            // The directory user object is initialised on the session controller only after the
            // credential has been accepted.
            sessionController.initDirectoryUserObject(credential.getUserName());

            System.err.println("initDirectoryUserObject: " + (System.currentTimeMillis() - time));

        }
        // The return bean carries the server's current time in milliseconds and the user name
        // taken from the credential.
        retBean.setServerTime(System.currentTimeMillis());

        retBean.setUserName(credential.getUserName());

        return retBean;
    }

    public String getEncodedNTPassword(SessionController sessionController, CredentialObject credential) throws RemoteException, Exception
    {
        // The manager is selected by the full credential object, and only the user name is passed
        // to the NT password query.
        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        String ntPassword = cm.getNtPassword(sessionController, credential.getUserName());
        return ntPassword;
    }

    public void changeValdatorPassword(SessionController sessionController, DirectoryUserObjectClientBean user, String encodedPassword) throws RemoteException, Exception
    {
        // Always uses RoiCredentialManager, whatever manager the user's credential is configured
        // with.
        RoiCredentialManager cm = new RoiCredentialManager();
        cm.changeValdatorPassword(sessionController, encodedPassword, user);
    }

    public Object getAttributeArray(SessionController sessionController, String tablename, String dataType, String valueType, Long objectId, Long attributeId) throws RemoteException, Exception
    {
        Object o = null;
        // A new helper reads the array for one object and one attribute from the named table, and
        // the result is returned as it comes.
        AttributeValueArrayDBUtils avdbu = new AttributeValueArrayDBUtils();
        o = avdbu.getAttributeArrayFromDB(sessionController, tablename, dataType, valueType, objectId, attributeId);
        return o;
    }

    public FormatObjectClientBean getFormatByExtension(SessionController sessionController, String extension) throws RemoteException, Exception
    {
        // Format objects are cached by upper-case extension. On a cache miss the database is
        // queried at most once per minute across all instances, because the timestamp is static.
        // For example, an unknown "xyz" at 0 s triggers a query, while another unknown extension
        // at 30 s maps straight to "UNKNOWN FORMAT" with no query.
        ApplicationHashtable allFormatObjects = sessionController.getAllFormatObjects();
        if (extension == null || !allFormatObjects.containsKey(extension.toUpperCase()))
        {
            // 1000 * 60 * 1 is 60000 ms. A null extension never triggers the query.
            if (extension != null && System.currentTimeMillis() - lastFormatSelectTime > (1000 * 60 * 1))
            {
                lastFormatSelectTime = System.currentTimeMillis();
                // Searches format objects whose extension attribute equals the extension, ignoring
                // case.
                SuperObjectClientBean[] formatObject = sessionController
                        .getSuperObjectByAttribute(sessionController, FormatObjectClientBean.EXTENSION_ATTRIBUTE, extension, true, sessionController
                                .getClassObject(FormatObjectClientBean.CLASS_NAME));
                if (formatObject != null && formatObject.length > 0)
                {
                    // Only the first match is cached. It is stored in both the session's format
                    // table and the startup initializer, so later calls find it without a query.
                    FormatObjectClientBean focb = (FormatObjectClientBean) formatObject[0];
                    allFormatObjects.put(extension.toUpperCase(), focb);
                    StartupInitializer.addFormat(extension, focb);
                    System.err.println("FormatObjects reinitialized for " + extension);
                }
                // If the query found nothing, the request falls back to the entry registered as
                // "UNKNOWN FORMAT".
                if (extension == null || !allFormatObjects.containsKey(extension.toUpperCase()))
                {
                    extension = "UNKNOWN FORMAT";
                }
            } else
            {
                extension = "UNKNOWN FORMAT";
            }
        }

        // The key is upper-cased again, so both a found extension and the fallback name are looked
        // up in their cached form.
        extension = extension.toUpperCase();
        FormatObjectClientBean format = (FormatObjectClientBean) allFormatObjects.get(sessionController, extension);
        return format;
    }

    public FormatObjectClientBean getFormatByMimeType(SessionController sessionController, String mimeType) throws RemoteException, Exception
    {
        // Unlike the extension lookup, nothing is cached here. Every call with a non-null MIME
        // type runs a case-insensitive search and returns the first match. A null MIME type
        // returns null with no query.
        if (mimeType != null)
        {
            SuperObjectClientBean[] formatObject = sessionController.getSuperObjectByAttribute(sessionController, FormatObjectClientBean.MIMETYPE_ATTRIBUTE, mimeType, true,
                    sessionController.getClassObject(FormatObjectClientBean.CLASS_NAME));
            if (formatObject != null && formatObject.length > 0)
            {
                FormatObjectClientBean focb = (FormatObjectClientBean) formatObject[0];
                return focb;
            }
        }

        return null;
    }


    /**
     * Select database object by attributes...
     */
    public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController, ClassObjectClientBean classObject, String[] attributeName, Object[] value, int[] qualification, boolean[] ignorecase, int[] clause, String[] sortAttribute, int[] sortOrder, int limit) throws RemoteException, Exception
    {
        // The search is built over a list of class names: first the root class, then the requested
        // class, then the class defining each attribute. Each name appears once, because
        // classNameHash filters repeats. Consecutive classes are joined, each attribute adds a
        // condition followed by its clause, and sorting is added when sort attributes and orders
        // are present. The rows are then read through the getter that matches the root class.
        SuperObjectClientBean[] soRet = null;
        // get the root class
        ClassObjectClientBean coRoot = sessionController.getRootClassObjectFromClassId(classObject.getId());
        Long[] attClassIDs = null;
        ClassObjectClientBean[] attClassObjects = null;
        Hashtable classNameHash = new Hashtable();
        classNameHash.put(coRoot.getName(), coRoot);
        Vector classNameVec = new Vector();
        classNameVec.addElement(coRoot.getName());
        // If the requested class is itself the root, its name is already listed and is not added a
        // second time.
        if (!classNameHash.containsKey(classObject.getName()))
        {
            classNameHash.put(classObject.getName(), classObject);
            classNameVec.addElement(classObject.getName());
        }
        int lenAttr = 0;
        if (attributeName != null)
        {
            // o.k the first loop is to determ all classObjects for the attribute
            lenAttr = attributeName.length;
            attClassIDs = new Long[lenAttr];
            attClassObjects = new ClassObjectClientBean[lenAttr];
            for (int i = 0; i < lenAttr; i++)
            {
                // An ID attribute belongs to the requested class itself. Every other attribute is
                // resolved to the class that defines it, searching from the requested class up.
                String attrName = attributeName[i].toUpperCase();
                if (attrName.equals("ID"))
                {
                    attClassIDs[i] = classObject.getId();
                    attClassObjects[i] = classObject;
                } else
                {
                    attClassIDs[i] = sessionController.findClassIdByAttribute(attrName, classObject.getId());
                    attClassObjects[i] = sessionController.getClassObject(attClassIDs[i]);
                }
                // An attribute's defining class joins the list only if it is new. For example, two
                // attributes both defined on the root add no further class.
                if (!classNameHash.containsKey(attClassObjects[i].getName()))
                {
                    classNameHash.put(attClassObjects[i].getName(), attClassObjects[i]);
                    classNameVec.addElement(attClassObjects[i].getName());
                }
            }
        }
        SearchClass sc = new SearchClass(sessionController);
        // The limit is passed to SearchClass unchanged.
        sc.setLimit(limit);
        int len = classNameVec.size();

        String[] classNameArr = new String[len];
        for (int i = 0; i < len; i++)
            classNameArr[i] = (String) classNameVec.elementAt(i);
        sc.setClassname(classNameArr);
        // Each class is joined to the one before it, and every join after the first adds an AND.
        // For example, [ROOT, DOC, VERSIONED] gives the joins ROOT–DOC and DOC–VERSIONED plus one
        // AND, so n classes give n-1 joins and n-2 ANDs.
        for (int i = 1; i < len; i++)
        {
            sc.setJoin(classNameArr[i - 1], null, classNameArr[i], null);
            if (i > 1)
                sc.setSearchClauseAND();
        }
        if (attributeName != null)
        {
            // value, qualification, ignorecase and clause are read by the same index as
            // attributeName, so each must hold at least as many entries as there are attribute
            // names.
            len = attributeName.length;
            for (int i = 0; i < len; i++)
            {
                Hashtable effectiveAttributes = attClassObjects[i].getEffectiveAttributes();

                String colName;
                // For ID the condition uses the literal ID column. Any other attribute is mapped
                // to its database column through the effective attributes of its defining class.
                if ("ID".equals(attributeName[i])) {
                    colName = "ID";
                } else {
                    // The attribute name is uppercased here as well, matching the form used to
                    // find the class.
                    colName = ((AttributeObjectClientBean) effectiveAttributes.get(attributeName[i].toUpperCase())).getDataBaseObjectName();
                }

                // Each condition is followed by its own clause, so clause[i] links condition i
                // with what comes next.
                sc.setAttributeData(attClassObjects[i].getName(), colName, value[i], qualification[i], ignorecase[i]);
                sc.setSearchClause(clause[i]);
            }
            // Clause entries beyond the number of attributes are appended after the last
            // condition. For example, 2 attributes with 3 clauses add the third clause at the end.
            int lenC = clause.length;
            // set rest...search clause....
            for (int i = len; i < lenC; i++)
            {
                sc.setSearchClause(clause[i]);
            }
        }
        String[] sortClassnames = null;
        String[] sortCols = null;
        int lenAttrSort = 0;
        if (sortAttribute != null)
        {
            lenAttrSort = sortAttribute.length;
            sortClassnames = new String[lenAttrSort];
            sortCols = new String[lenAttrSort];
            ClassObjectClientBean co;
            AttributeObjectClientBean ao;
            for (int i = 0; i < lenAttrSort; i++)
            {
                // Sort attributes are resolved like search attributes: upper-cased, mapped to
                // their defining class, then to that class's database column. Each sortOrder entry
                // belongs to the sort attribute at the same index.
                co = sessionController.getClassObject(sessionController.findClassIdByAttribute(sortAttribute[i].toUpperCase(), classObject.getId()));
                sortClassnames[i] = co.getName();
                ao = (AttributeObjectClientBean) ((Hashtable) co.getEffectiveAttributes()).get(sortAttribute[i].toUpperCase());
                sortCols[i] = ao.getDataBaseObjectName();
            }
        }
        // set sort specification if there are any
        if (sortClassnames != null && sortAttribute != null && sortOrder != null)
        {
            // Sorting is applied only when sort attributes and sort orders are both given.
            sc.setSortSpezification(sortClassnames, sortCols, sortOrder);
        }
        // The search is opened on the root class, so rows cover every object in the joined chain.
        sc.openSearch(coRoot.getName());
        // The global case compares the root's database object name, while the internal and
        // database cases compare the root's name. When none matches, the result stays null.
        if (coRoot.getDataBaseObjectName().equalsIgnoreCase(GlobalObjectClientBean.CLASS_NAME))
                soRet = sc.getItems();
        else if (coRoot.getName().equalsIgnoreCase(InternalObjectClientBean.CLASS_NAME))
                soRet = sc.getItemsInternalObject();
        else if (coRoot.getName().equalsIgnoreCase(DataBaseObjectClientBean.CLASS_NAME))
                soRet = sc.getItemsDataBaseObject();

        return soRet;
    }

    /**
     * Select database object by attribute...
     */
    public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object value, boolean ignoreCase, ClassObjectClientBean classObject) throws RemoteException, Exception
    {
        // Shorthand for an equality comparison.
        return getSuperObjectByAttribute(sessionController, attributeName, value, ignoreCase, "=", classObject);
    }

    /**
     * Select database object by attribute...
     */
    public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object value, boolean ignoreCase, String operator, ClassObjectClientBean classObject) throws RemoteException, Exception
    {
        long time = System.currentTimeMillis();
        SuperObjectClientBean[] soRet = null;

        // get the root class
        ClassObjectClientBean coRoot = sessionController.getRootClassObjectFromClassId(classObject.getId());

        long time1 = System.currentTimeMillis();

        time = System.currentTimeMillis();
        // Finds the class that defines the attribute, searching from the requested class up its
        // chain.
        Long attClassID = sessionController.findClassIdByAttribute(attributeName.toUpperCase(), classObject.getId());
        time1 = System.currentTimeMillis();


        time = System.currentTimeMillis();
        ClassObjectClientBean coAtt = sessionController.getClassObject(attClassID);
        time1 = System.currentTimeMillis();

        time = System.currentTimeMillis();
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        time1 = System.currentTimeMillis();

        boolean setNoAnd = true;
        // There are three search shapes. If the attribute is defined on a class that is neither
        // the requested class nor the root, the search joins ROOT–ATTRCLASS–REQUESTED with an AND.
        // If the requested class differs from the root, it joins ROOT–REQUESTED. Otherwise the
        // root is searched alone, and setNoAnd becomes false so no AND follows the condition.
        if (attClassID.longValue() != classObject.getId().longValue() && attClassID.longValue() != coRoot.getId().longValue())
        {
            String[] classArr = new String[3];
            classArr[0] = coRoot.getName();
            classArr[1] = coAtt.getName();
            classArr[2] = classObject.getName();
            sc.setClassname(classArr);
            sc.setJoin(classArr[0], null, classArr[1], null);
            sc.setJoin(classArr[1], null, classArr[2], null);
            sc.setSearchClauseAND();
        }
        // create normal list as we need all objects from root...
        else if (classObject.getId().longValue() != coRoot.getId().longValue())
        {
            // This branch is reached when the attribute lives on the requested class or the root
            // while the requested class is a subclass, so a single join is enough.
            String[] classArr = new String[2];
            classArr[0] = coRoot.getName();
            classArr[1] = classObject.getName();
            sc.setClassname(classArr);
            sc.setJoin(classArr[0], null, classArr[1], null);
        }
        else
        {
            String[] classArr = new String[1];
            classArr[0] = coRoot.getName();
            sc.setClassname(classArr);
            setNoAnd = false;
        }

        time1 = System.currentTimeMillis();

        // The column comes from the defining class's effective attributes under the upper-cased
        // name, matching how the class was found.
        AttributeObjectClientBean ao = (AttributeObjectClientBean) ((Hashtable) coAtt.getEffectiveAttributes()).get(attributeName.toUpperCase());
        String colName = ao.getDataBaseObjectName();
        // A null value adds no condition, so every object of the requested class chain is
        // returned.
        if (value != null)
        {
            // A String value containing '%' always becomes a LIKE, whatever operator was passed.
            // For example, "abc%" with ">" still searches with LIKE. Otherwise only the six listed
            // operators add a condition.
            if(value instanceof String && ((String)value).indexOf("%") >= 0)
                sc.setAttributeLIKE(coAtt.getName(), colName, value, ignoreCase);
            else if(operator.equals("="))
                sc.setAttributeEQUAL(coAtt.getName(), colName, value, ignoreCase);
            else if(operator.equals(">"))
                sc.setAttributeGREATER_THAN(coAtt.getName(), colName, value, ignoreCase);
            else if(operator.equals("<"))
                sc.setAttributeLESS_THAN(coAtt.getName(), colName, value, ignoreCase);
            else if(operator.equals(">="))
                sc.setAttributeGREATER_THAN_EQUAL(coAtt.getName(), colName, value, ignoreCase);
            else if(operator.equals("<="))
                sc.setAttributeLESS_THAN_EQUAL(coAtt.getName(), colName, value, ignoreCase);

            // When the classes are joined, the condition is linked to the joins by an AND.
            if (setNoAnd)
                sc.setSearchClauseAND();
        }

        time1 = System.currentTimeMillis();
        // The search is opened on the root class, and the matching getter is chosen in the same
        // way as in getSuperObjectByAttributes.
        sc.openSearch(coRoot.getName());
        time1 = System.currentTimeMillis();

        if (coRoot.getDataBaseObjectName().equalsIgnoreCase(GlobalObjectClientBean.CLASS_NAME))
        {
            time = System.currentTimeMillis();
            soRet = sc.getItems();
            time1 = System.currentTimeMillis();
        }
        else if (coRoot.getName().equalsIgnoreCase(InternalObjectClientBean.CLASS_NAME))
                soRet = sc.getItemsInternalObject();
        else if (coRoot.getName().equalsIgnoreCase(DataBaseObjectClientBean.CLASS_NAME))
                soRet = sc.getItemsDataBaseObject();

        return soRet;
    }

    public void createCredential(SessionController sessionController, CredentialObject credential, CredentialCallerBean credentialCaller) throws RemoteException, Exception
    {
        // The manager is chosen through the configuration named by the credential's credential
        // manager field, not by looking up the user.
        CredentialConfig config = BaseCredentialManager.getCredentialConfig(credential.getCredentialManager());
        CredentialManager cm = BaseCredentialManager.getCredentialManager(config);
        cm.createCredential(sessionController, credential, credentialCaller);
    }

    /**
     * Moves a user's credential from one manager to another. The new entry is written before the
     * old one is removed, so if setCredentialInfo fails, the old credential stays in place.
     */
    public void changeCredential(SessionController sessionController, String userName, String oldCredential, String newCredential) throws RemoteException, Exception
    {
        // The switch is logged to standard error with both manager names.
        System.err.println("Change the credential manager from " + oldCredential + " to " + newCredential);

        // Both managers are resolved from their configuration names before anything is read or
        // written.
        CredentialConfig oldConfig = BaseCredentialManager.getCredentialConfig(oldCredential);
        CredentialManager oldCM = BaseCredentialManager.getCredentialManager(oldConfig);

        CredentialConfig newConfig = BaseCredentialManager.getCredentialConfig(newCredential);
        CredentialManager newCM = BaseCredentialManager.getCredentialManager(newConfig);

        CredentialInfoBean credInfo = null;
        try
        {
            credInfo = oldCM.getCredentialInfo(sessionController, userName);
        }
        catch(Exception e)
        {
            // If the old manager cannot supply the credential, the failure is reported with code
            // 34 and a request to enter a password so the credential can be created again.
            ExceptionUtils.handleException(e, "The credential for user '" + userName + "' could could not be found in the credential manager '" + oldCredential + "'. Please enter a password to recreate the credential.", "valdator.roi.remote.exception.CredentialNotFound", 34);
        }
        // A null credential info means nothing is copied and the old entry is left untouched.
        if (credInfo == null) return;
        newCM.setCredentialInfo(sessionController, credInfo);

        // The old manager's data is removed only after the new manager has stored it.
        oldCM.cleanUpCredential(sessionController, userName);
    }

    public void changeAliases(SessionController sessionController, String userName, String[] aliases) throws RemoteException, Exception
    {
        // A credential holding only the user name is enough for getCredentialManager to pick the
        // manager responsible for that user.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);

        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        cm.changeAliases(sessionController, userName, aliases);
    }

    public String[] getAliases(SessionController sessionController, String userName) throws RemoteException, Exception
    {
        // Selects the user's manager the same way as changeAliases and returns its alias list
        // unchanged.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);

        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        return cm.getAliases(sessionController, userName);
    }

    public void changePassword(SessionController sessionController, String userName, String password, CredentialCallerBean credentialCaller) throws RemoteException, Exception
    {
        // Selects the user's manager by user name, then changes the password through it with the
        // caller information.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);

        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        cm.changePassword(sessionController, userName, password, credentialCaller);
    }

    public void setPasswordsDirect(SessionController sessionController, String userName, String password, String lmHash, String ntHash, CredentialCallerBean credentialCaller, DirectoryUserObjectClientBean user) throws RemoteException, Exception
    {
        // The manager is selected by user name and then cast to BaseCredentialManager. The LM and
        // NT hashes are stored before the plain password, and if storing the hashes fails the
        // password is not changed.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);

        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        cm.setLMAndNTHashes(sessionController, userName, lmHash, ntHash, credentialCaller);
        BaseCredentialManager bcm = (BaseCredentialManager) cm;
        bcm.changeValdatorPassword(sessionController, password, user);
    }


    public void setLMAndNTHashes(SessionController sessionController, String userName, String lmHash, String ntHash, CredentialCallerBean credentialCaller) throws RemoteException, Exception
    {
        // Stores only the hashes through the user's manager, without touching the plain password.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);

        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        cm.setLMAndNTHashes(sessionController, userName, lmHash, ntHash, credentialCaller);
    }

    public boolean updatePasswords(SessionController sessionController, DirectoryUserObjectClientBean du) throws RemoteException, Exception
    {
        CredentialObject credential = new CredentialObject();
        // The user's name is used to select the manager, which is then cast to
        // BaseCredentialManager for updatePasswords. The boolean comes straight from that manager.
        credential.setUserName(du.getName());

        BaseCredentialManager cm = (BaseCredentialManager) BaseCredentialManager.getCredentialManager(credential);
        return cm.updatePasswords(sessionController, du);
    }

    public void changePasswordToDes(SessionController sessionController, String userName) throws RemoteException, Exception
    {
        // Selects the user's manager by user name and delegates the change.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);

        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        cm.changePasswordToDes(sessionController, userName);
    }

    public void changeDistinguisheName(SessionController sessionController, String oldUserName, String newUserName, CredentialCallerBean credentialCaller) throws RemoteException, Exception
    {
        if (oldUserName == null || newUserName == null || oldUserName.equals(newUserName))   // nothing to rename
        {
            return;
        }

        // The manager is selected by the old name, which the credential has before the rename.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(oldUserName);

        CredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
        cm.changeDistinguisheName(sessionController, oldUserName, newUserName, credentialCaller);
    }





    /* **********************  private update methods: ROOT ******************************* */

    private void updateClassObject(SessionController sessionController, SuperObjectClientBeanDefinition def, ClassObjectClientBean classObject) throws RemoteException, Exception
    {
        // Adds one column per new attribute to an existing class table. The attribute definitions
        // are first stored as attribute objects, then each column is added with its own ALTER
        // statement, and finally the plain and unique indexes are created. The last statement text
        // stays in alterTableStmt so a failure can report it.
        Connection conn = null;
        PreparedStatement pstmt = null;
        ConnectionUtils cu = null;
        String alterTableStmt = "";

        try
        {
            // The connection is opened before the attribute objects are created, and it stays open
            // while they are created and the columns are added.
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            ClassObjectClientBeanDefinition classDef = (ClassObjectClientBeanDefinition) def;

            Vector vAllAttributes = classDef.getAllAttributeDefinitions();
            // transform => attribute definition to attribute ro
            AttributeObjectClientBeanDefinition attrDef = null;
            AttributeObjectClientBean attrObject = null;
            int len = vAllAttributes.size();
            Vector vAttributeObjects = new Vector();
            for (int i = 0; i < len; i++)
            {
                attrDef = (AttributeObjectClientBeanDefinition) vAllAttributes.elementAt(i);
                // Each attribute definition is tied to the class before it is stored, so the
                // stored attribute objects belong to this class.
                attrDef.setClassObject(classObject);
                vAttributeObjects.addElement(sessionController.createDataBaseObject(attrDef));
            }

            Vector vIndex = new Vector();
            Vector vUnique = new Vector();

            DatabaseUtils dbu = new DatabaseUtils();
            DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();
            // add a column for each new attribute
            len = vAttributeObjects.size();
            for (int i = 0; i < len; i++)
            {
                attrObject = (AttributeObjectClientBean) vAttributeObjects.elementAt(i);
                // The column definition comes from the database-specific interface, so the SQL
                // fits the configured database.
                alterTableStmt = dbi.getAlterTableAddColumn(classObject.getDataBaseObjectName(), attrObject);
                pstmt = conn.prepareStatement(alterTableStmt);
                pstmt.execute();
                // The statement is closed and the variable set to null right away, so the finally
                // block only closes a statement that failed halfway.
                pstmt.close();
                pstmt = null;

                // Indexed and unique attributes are collected here and handled after all columns
                // exist, because an index needs its column to be present.
                if (attrObject.getIndexed()) vIndex.addElement(attrObject);
                if (attrObject.getIsUnique()) vUnique.addElement(attrObject);
            }

            // pstmt is passed by value, so statements that createIndexToTable opens never reach
            // this variable and are closed inside that method.
            createIndexToTable(dbi, vIndex, classObject, conn, pstmt, "IDX_", false);
            createIndexToTable(dbi, vUnique, classObject, conn, pstmt, "UNIQUE_", true);
        } catch (Exception e)
        {
            // The original exception is replaced by its message followed by the failing statement,
            // and is reported with the UnKnown code 1. For example, the message becomes
            // "<error>\nStatement : \nALTER TABLE ...".
            String message = e.getMessage();
            message = message + "\nStatement : \n" + alterTableStmt;
            ExceptionUtils.handleException(message, "valdator.roi.remote.exception.UnKnown", 1);
        } finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e)
            {
            }
            try
            {
                cu.closeConnection();
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Creates the physical table for a new class. Its attributes are stored first as attribute
     * objects, then one CREATE statement is built from the begin part, one comma and column per
     * attribute, and the end part. It then adds the optional primary key and the plain and unique
     * indexes. The statement text is kept so a failure can report it.
     */
    private void createClassObject(SessionController sessionController, SuperObjectClientBeanDefinition def, ClassObjectClientBean classObject) throws RemoteException, Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ConnectionUtils cu = null;
        String createTableStmt = "";
        try
        {
            ClassObjectClientBeanDefinition classDef = (ClassObjectClientBeanDefinition) def;

            Vector vAllAttributes = classDef.getAllAttributeDefinitions();
            // transform => attribute definition to attribute ro
            AttributeObjectClientBeanDefinition attrDef = null;
            AttributeObjectClientBean attrObject = null;
            int len = vAllAttributes.size();
            Vector vAttributeObjects = new Vector();
            for (int i = 0; i < len; i++)
            {
                attrDef = (AttributeObjectClientBeanDefinition) vAllAttributes.elementAt(i);
                // Each attribute definition is linked to the class just created before it is
                // stored.
                attrDef.setClassObject(classObject);
                vAttributeObjects.addElement(sessionController.createDataBaseObject(attrDef));
            }

            // Here the connection is opened only after the attribute objects have been stored, so
            // those creations run before this connection exists.
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();

            Vector vIndex = new Vector();
            Vector vUnique = new Vector();

            DatabaseUtils dbu = new DatabaseUtils();
            DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();
            // the table creation statement...
            createTableStmt = dbi.getCreateTableBeginStatement(classObject.getDataBaseObjectName());
            len = vAttributeObjects.size();
            for (int i = 0; i < len; i++)
            {
                // Each column is preceded by a comma. For two attributes the statement is begin +
                // ",colA" + ",colB" + end, so the begin part already holds the leading column
                // list.
                createTableStmt += ",";
                attrObject = (AttributeObjectClientBean) vAttributeObjects.elementAt(i);
                String dataType = attrObject.getDataType();
                createTableStmt += dbi.getTableAttribute(dataType, attrObject);

                // Indexed and unique attributes are gathered during the build and turned into
                // indexes after the table exists.
                if (attrObject.getIndexed()) vIndex.addElement(attrObject);
                if (attrObject.getIsUnique()) vUnique.addElement(attrObject);
            }
            createTableStmt += dbi.getCreateTableEndStatement(classObject.getDataBaseObjectName());

            pstmt = conn.prepareStatement(createTableStmt);
            pstmt.execute();
            pstmt.close();
            pstmt = null;
            // A null primary key statement means the database interface needs none, and the step
            // is skipped.
            String primaryKeyStatement = dbi.getPrimaryKeyStatement(classObject.getDataBaseObjectName());
            if (primaryKeyStatement != null)
            {
                pstmt = conn.prepareStatement(primaryKeyStatement);
                pstmt.execute();
                pstmt.close();
                pstmt = null;
            }

            createIndexToTable(dbi, vIndex, classObject, conn, pstmt, "IDX_", false);
            createIndexToTable(dbi, vUnique, classObject, conn, pstmt, "UNIQUE_", true);
        } catch (Exception e)
        {
            // The failure is reported with the whole CREATE statement built so far and the UnKnown
            // code 1.
            String message = e.getMessage();
            message = message + "\nStatement : \n" + createTableStmt;
            ExceptionUtils.handleException(message, "valdator.roi.remote.exception.UnKnown", 1);
        } finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e)
            {
            }
            try
            {
                cu.closeConnection();
            } catch (Exception e)
            {
            }
        }
    }

    private void createIndexToTable(DatabaseInterface dbi, Vector vIndex, ClassObjectClientBean classObject, Connection conn, PreparedStatement pstmt, String indexNameOffset, boolean isUnique) throws Exception
    {
        // Creates one index per attribute, named by the prefix plus the attribute id. For example,
        // attribute 1234 gives "IDX_1234" or "UNIQUE_1234". A non-empty list of indexed database
        // objects is used as the column part in upper case. Otherwise the attribute's own column
        // name is used, upper-cased. For example, "colA,colB" becomes "COLA,COLB", while an empty
        // string falls back to the attribute's column.
        int len = vIndex.size();
        AttributeObjectClientBean attributeObjectClientBean;
        for (int i = 0; i < len; i++)
        {
            attributeObjectClientBean = (AttributeObjectClientBean) vIndex.elementAt(i);

            String createIndexStatement = dbi.getCreateIndexStatement(
                    classObject.getDataBaseObjectName(),
                    indexNameOffset + attributeObjectClientBean.getId().longValue(),
                    attributeObjectClientBean.getIndexedDataBaseObjects() != null && (attributeObjectClientBean.getIndexedDataBaseObjects() == null || attributeObjectClientBean.getIndexedDataBaseObjects().length() >= 1) ? attributeObjectClientBean.getIndexedDataBaseObjects().toUpperCase() : attributeObjectClientBean.getDataBaseObjectName().toUpperCase(),
                    isUnique
            );
            // A null statement from the database interface skips that index. Each statement that
            // does run is closed immediately.
            if (createIndexStatement != null)
            {
                pstmt = conn.prepareStatement(createIndexStatement);
                pstmt.execute();
                pstmt.close();
                pstmt = null;
            }
        }
    }


    /**
     * creates a user from the UserManagerBean with a cloned session controller
     */
    public DirectoryUserObjectClientBean createUser(SessionController sessionController, UserManagerBean userManagerBean) throws RemoteException, Exception
    {
        // The flag is raised only while the session controller is cloned with this bean, and the
        // finally block resets it even if cloning fails. The user is then created through a
        // UserManager that works with the clone, not with the caller's controller.
        adminFlag = true;
        SessionController cloneSC;
        try
        {
            cloneSC = sessionController.clone(this);
        } finally
        {
            adminFlag = false;
        }

        UserManager userManager = new UserManager(cloneSC);
        return userManager.create(userManagerBean);
    }


    public ArrayList getEventAssistanceList(SessionController sessionController, String[] classNames, int amount, long after) throws RemoteException, Exception
    {
        // Lists entries for the login user's sequence number, filtered by class names, capped at
        // amount and limited to those after the given value. The result is null if a failure is
        // handled without an exception being thrown.
        ArrayList alRet = null;
        ConnectionUtils cu = null;
        try
        {
            cu = new ConnectionUtils(sessionController);
            EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
            alRet = eau.getUserIds(sessionController.getLoginUser().getUserSequence(), amount, classNames, after);
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        } finally
        {
            try
            {
                // The null check covers a ConnectionUtils constructor that failed before cu was
                // assigned.
                if (cu != null) cu.closeConnection();
            } catch (Exception e) { }
        }
        return alRet;
    }

    public void setEventAssistanceEntryRead(SessionController sessionController, Long objectId) throws RemoteException, Exception
    {
        ConnectionUtils cu = null;
        try
        {
            // Marking an entry as read removes the login user from that object's entry, so a
            // stored user entry means the object is still unread for that user.
            cu = new ConnectionUtils(sessionController);
            EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
            eau.deleteUserFromId(sessionController.getLoginUser().getUserSequence(), objectId);
        }
        catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
        finally
        {
            try
            {
                if (cu != null) cu.closeConnection();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void setEventAssistanceEntryUnRead(SessionController sessionController, Long objectId) throws RemoteException, Exception
    {
        ConnectionUtils cu = null;
        try
        {
            // Marking as unread adds the login user to the object's entry again.
            cu = new ConnectionUtils(sessionController);
            EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
            eau.addUserToId(sessionController.getLoginUser().getUserSequence(), objectId);
        }
        catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
        finally
        {
            try
            {
                if (cu != null) cu.closeConnection();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void eventAssistanceDeleteExpirationObjects(SessionController sessionController) throws RemoteException, Exception
    {
        ConnectionUtils cu = null;
        try
        {
            // Removes expired entries for all users, not just the login user.
            cu = new ConnectionUtils(sessionController);
            EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
            eau.deleteExpirationObjects();
        }
        catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
        finally
        {
            try
            {
                if (cu != null) cu.closeConnection();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void setEventAssistanceAllRead(SessionController sessionController) throws RemoteException, Exception
    {
        ConnectionUtils cu = null;
        try
        {
            // Removes the login user from every object's entry in one call, so all entries become
            // read for that user.
            cu = new ConnectionUtils(sessionController);
            EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
            eau.deleteUserFromAllIds(sessionController.getLoginUser().getUserSequence());
        }
        catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        }
        finally
        {
            try
            {
                if (cu != null) cu.closeConnection();
            }
            catch (Exception e)
            {
            }
        }
    }

    public long getFreeDBSize(SessionController sessionController) throws RemoteException, Exception
    {
        Connection conn = null;
        ConnectionUtils cu = null;
        long lFreeDBSize = -1L;
        // Subtracts the current database size, measured on a fresh connection, from the total size
        // the session controller reports. For example, a total of 10000 and a measured size of
        // 2500 give 7500. Every call measures again rather than using staticDbSize. The result
        // stays -1 if the measurement fails and ExceptionUtils does not throw.
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();

        try
        {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();

            long dbSize = dbi.getDbSize(conn);
            lFreeDBSize = sessionController.getTotalDbSize() - dbSize;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        } finally
        {
            try { cu.closeConnection(); }
            catch (Exception e) { }
        }
        return lFreeDBSize;

    }


    public long getDbSize(SessionController sessionController) throws RemoteException, Exception
    {
        // determine the size once, afterwards a timer keeps it up to date
        if(staticDbSize == -1)
        {
            getDbSizeInternal();
            // The timer fires every 1000 * 60 * 10 ms, which is 600000 ms or 10 minutes, and runs
            // DbSizeUpdateTimer, so later calls return the cached value without querying.
            SystemTimer.ofPeriod(1000*60*10).name("DbSizeUpdateTimer").call(new DbSizeUpdateTimer());
        }
        return staticDbSize;
    }

    public static synchronized void getDbSizeInternal() throws RemoteException, Exception
    {
        // Static and synchronized on the class, so concurrent refreshes run one after another. It
        // opens its connection with the no-argument ConnectionUtils constructor because there is
        // no session controller here.
        Connection conn = null;
        ConnectionUtils cu = null;
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();

        try
        {
            cu = new ConnectionUtils();
            conn = cu.getConnection();

            long dbSize =  dbi.getDbSize(conn);
            // The shared value changes only after a successful measurement, so a failure leaves
            // the previous size in place.
            staticDbSize = dbSize;
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        } finally
        {
            try { cu.closeConnection(); }
            catch (Exception e) { }
        }
    }


    public int getIndexCounter(SessionController sessionController) throws  RemoteException, Exception
    {
        // Returns -1 if no row comes back or the query fails.
        int indexCount = -1;
        Connection conn = null;
        PreparedStatement ps = null;
        ConnectionUtils cu = null;
        ResultSet rs = null;
        (new DatabaseUtils()).getDatabaseInterfaceImpl();

        try
        {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            // Counts the span of sort ids from the lowest to the highest, and an empty table gives
            // 0 through ifnull. For example, sort ids 101 to 150 give 150 - (101 - 1) = 50.
            ps = conn.prepareStatement("select ifnull(max(sortid) - (min(sortid) - 1),0) from totextindex");
            rs = ps.executeQuery();
            if(rs != null && rs.next()) indexCount = rs.getInt(1);
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        } finally
        {
            try { rs.close(); rs = null; } catch (Exception e) { }
            try { ps.close(); ps = null; } catch (Exception e) { }
            try { cu.closeConnection(); } catch (Exception e) { }
        }
        return indexCount;
    }

    public Hashtable<String,Long> getAllTableCount(SessionController sessionController) throws RemoteException, Exception
    {
        // Maps each table name to its row count. Without a login user or admin rights the map
        // comes back empty. An error during counting is only printed, so the counts gathered
        // before it are still returned.
        Hashtable<String,Long> hRet = new Hashtable<String,Long>(); // name and count
        ConnectionUtils cu = null;
        Vector<String> allTables = new Vector<String>();
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        // The fixed part of the list holds the attribute-value array tables, with names supplied
        // by the database interface, and the two ACL tables.
        allTables.addElement(dbi.getAvBooleanArrayTableName());
        allTables.addElement(dbi.getAvDateArrayTableName());
        allTables.addElement(dbi.getAvDirectoryObjectArrayTableName());
        allTables.addElement(dbi.getAvDoubleArrayTableName());
        allTables.addElement(dbi.getAvIntegerArrayTableName());
        allTables.addElement(dbi.getAvLongArrayTableName());
        allTables.addElement(dbi.getAvGlobalobjectArrayTableName());
        allTables.addElement(dbi.getAvDatabaseObjectArrayTableName());
        allTables.addElement(dbi.getAvStringArrayTableName());
        allTables.addElement(dbi.getAvInternalObjectArrayTableName());
        allTables.addElement("ACLUSERTABLE");
        allTables.addElement("ACLOBJECTTABLE");
        if(sessionController.getLoginUser() != null && sessionController.isAdminEnabled())
        {
            cu = new ConnectionUtils(sessionController);
            Connection conn = null;
            PreparedStatement ps = null;
            PreparedStatement ps2 = null;
            ResultSet rs = null;
            ResultSet rs2 = null;
            try
            {
                conn = cu.getConnection();
                sessionController.getLoginUser().getId().longValue();
                ClassObjectClientBean co = sessionController.getClassObject(ClassObjectClientBean.CLASS_NAME);
                Hashtable effectiveAttributes = co.getEffectiveAttributes();
                AttributeObjectClientBean attribute = (AttributeObjectClientBean) effectiveAttributes.get(ClassObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE);
                co.getAttribute(ClassObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE);
                // Reads every class's table name from the class object table, using the column
                // that stores each class's database object name.
                String select = "select "+attribute.getDataBaseObjectName()+" from "+co.getDataBaseObjectName();
                ps = conn.prepareStatement(select);
                rs = ps.executeQuery();
                String tableName = null;
                if(rs != null)
                {
                    while(rs.next())
                    {
                        tableName = rs.getString(1);
                        allTables.addElement(tableName);
                    }
                    rs.close(); rs = null;
                }
                ps.close(); ps = null;

                // now get from the format table
                co = sessionController.getClassObject(FormatObjectClientBean.CLASS_NAME);
                effectiveAttributes = co.getEffectiveAttributes();
                attribute = (AttributeObjectClientBean) effectiveAttributes.get(FormatObjectClientBean.TABLENAME_ATTRIBUTE);
                // Adds the distinct table names referenced by format objects. A name that is
                // already in the list just overwrites the same key when the counts are stored.
                select = "select distinct "+attribute.getDataBaseObjectName()+" from "+co.getDataBaseObjectName();
                ps = conn.prepareStatement(select);
                rs = ps.executeQuery();
                if(rs != null)
                {
                    while(rs.next())
                    {
                        tableName = rs.getString(1);
                        allTables.addElement(tableName);
                    }
                    rs.close(); rs = null;
                }
                ps.close(); ps = null;
                if(allTables != null)
                {
                    int len = allTables.size();
                    for(int i=0; i<len; i++)
                    {
                        // One count query per table. count(*) returns exactly one row, which
                        // next() moves to before the value is read.
                        select = "select count(*) from "+allTables.elementAt(i);
                        ps2 = conn.prepareStatement(select);
                        rs2 = ps2.executeQuery();
                        if(rs2 != null)
                        {
                            rs2.next();
                            hRet.put(allTables.elementAt(i), new Long(rs2.getLong(1)));
                        }
                        if(rs2 != null) { rs2.close(); rs2 = null; }
                        ps2.close(); ps2 = null;
                    }
                }

            } catch (Exception e)
            {
                e.printStackTrace(System.err);
            } finally
            {
                try { rs.close(); rs = null; } catch (Exception e) { }
                try { rs2.close(); rs2 = null; } catch (Exception e) { }
                try { ps.close(); ps = null; } catch (Exception e) { }
                try { ps2.close(); ps2 = null; } catch (Exception e) { }
                try { cu.closeConnection(); } catch (Exception e) { }
            }
        }
        return hRet;
    }

    public DirectoryUserObjectClientBean getDirectoryUserFromEmailAddress(SessionController sessionController, String emailAddress) throws RemoteException, Exception
    {
        DirectoryUserObjectClientBean user = null;
        // Joins global objects with email user profiles and matches the lowercased address with a
        // case-sensitive comparison, so stored addresses must already be lower case to match.
        SearchClass sc = new SearchClass(sessionController);
        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.CLASS_NAME});
        sc.setBindOn();
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, EmailUserProfileObjectClientBean.CLASS_NAME, null);
        sc.setAttributeEQUAL(EmailUserProfileObjectClientBean.CLASS_NAME,EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE,emailAddress.toLowerCase(),false);
        sc.setSearchClauseAND();
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        GlobalObjectClientBean[] cb = sc.getItems();
        sc.closeSearch();
        // Exactly one match is required. Zero or several profiles with the address return null.
        if(cb != null && cb.length == 1)
        {
            EmailUserProfileObjectClientBean ep = (EmailUserProfileObjectClientBean) cb[0];
            user = ep.getDirectoryUserObject(sessionController);
        }
        return user;
    }

    public boolean isObjectExistant(SessionController sessionController, String className, String name) throws RemoteException, Exception
    {
        int count = 0;
        try
        {
            // The search runs on an admin session controller obtained under the name
            // "UserAdminTmpMode", with a case-sensitive name comparison in the given class. Any
            // exception, including a null search result, answers false.
            SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(sessionController, "UserAdminTmpMode");
            ClassObjectClientBean classObject = scAdmin.getClassObject(className);
            count = scAdmin.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, name, false, classObject).length;
        }
        catch(Exception e)
        {
        }

        return count != 0;
    }

    public GlobalObjectClientBean[] getMyDeletedObjects(SessionController sessionController) throws RemoteException, Exception
    {
        GlobalObjectClientBean[] goArr = null;
        // Returns only the objects that the login user deleted.
        goArr = getDeletedObjects(sessionController, false);
        return goArr;
    }

    public GlobalObjectClientBean[] getAllDeletedObjects(SessionController sessionController) throws RemoteException, Exception
    {
        GlobalObjectClientBean[] goArr = null;
        // Only administrators may list everyone's deleted objects. Anyone else gets the
        // AdminAccessNeeded code 23.
        if(sessionController.isAdminEnabled())
        {
            goArr = getDeletedObjects(sessionController, true);
        }
        else
        {
            ExceptionUtils.handleException("You need admin access to delete this object.", "valdator.roi.remote.exception.AdminAccessNeeded", 23);
        }
        return goArr;
    }

    private GlobalObjectClientBean[] getDeletedObjects(SessionController sessionController, boolean allObjects) throws Exception
    {
        // An object counts as deleted when its deletor attribute is set. The user's own deleted
        // objects are those whose deletor equals the login user. All deleted objects are those
        // whose deletor is not 0 and not null, with both conditions joined by AND.
        SearchClass sc = new SearchClass(sessionController);
        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME});
        sc.setBindOn();
        if(!allObjects)
            sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.DELETOR_ATTRIBUTE, sessionController.getLoginUser(), false);
        else
        {
            sc.setAttributeNOT_EQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.DELETOR_ATTRIBUTE, new Long(0), false);
            sc.setAttributeIS_NOT_NULL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.DELETOR_ATTRIBUTE, (GlobalObjectClientBean) null, false);
            sc.setSearchClauseAND();
        }
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        GlobalObjectClientBean[] goArr = sc.getItems();
        sc.closeSearch();

        return goArr;
    }

    public AssociatedGroupOfDirectoryObject[] getAssociatedGroupOfDirectoryObject(SessionController sessionController, DirectoryObjectClientBean directoryObject, int depth, boolean unique) throws RemoteException, Exception
    {
        AssociatedGroupOfDirectoryObject[] associatedGroupOfDirectoryObject = null;
        Vector v = new Vector();
        // The recursion starts at depth level 1 for the object's direct groups. When no group is
        // found the result is null, not an empty array.
        getAssociatedGroupOfDirectoryObjectRecursiv(sessionController, directoryObject, depth, v, 1, unique);
        if (v.size() > 0)
        {
            int len = v.size();
            associatedGroupOfDirectoryObject = new AssociatedGroupOfDirectoryObject[len];
            for (int i = 0; i < len; i++)
            {
                associatedGroupOfDirectoryObject[i] = (AssociatedGroupOfDirectoryObject) v.elementAt(i);
            }
        }
        return associatedGroupOfDirectoryObject;
    }

    private void getAssociatedGroupOfDirectoryObjectRecursiv(SessionController sessionController, DirectoryObjectClientBean directoryObject, int depth, Vector v, int depthAct, boolean unique)
            throws Exception
    {
        // Takes the objects on the left side of the object's group-member relations and keeps only
        // those that are directory groups. Each kept group is recorded with the level at which it
        // was found. For example, with user U in group A and group A in group B, a depth of 2
        // records A at level 1 and B at level 2, then stops.
        GlobalObjectClientBean[] leftObjects = directoryObject.getLeftwardRelationObjects(GroupMemberRelationObjectClientBean.CLASS_NAME);
        if (leftObjects != null)
        {
            int len = leftObjects.length;
            for (int i = 0; i < len; i++)
            {
                if (leftObjects[i] != null && leftObjects[i] instanceof DirectoryGroupObjectClientBean)
                {
                    AssociatedGroupOfDirectoryObject agodo = new AssociatedGroupOfDirectoryObject();
                    agodo.setDepth(depthAct);
                    agodo.setDirectoryObjectClientBean((DirectoryObjectClientBean) leftObjects[i]);
                    boolean found = false;
                    // When unique is set, the list is scanned by group id, so a group reached by
                    // two paths is stored once, at the first level where it was found.
                    if (unique)
                    {
                        int lenV = v.size();
                        for (int k = 0; k < lenV; k++)
                        {
                            AssociatedGroupOfDirectoryObject agodoC = (AssociatedGroupOfDirectoryObject) v.elementAt(k);
                            if (agodoC.getDirectoryObjectClientBean().getId().longValue() == agodo.getDirectoryObjectClientBean().getId().longValue())
                            {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) v.addElement(agodo);
                    // The recursion stops when depthAct equals depth. A depth of 0 or below never
                    // matches, so it goes without limit; getAssociatedAclsOfDirectoryGroup uses 0
                    // for this. Without a limit and with unique set, a group already found is not
                    // followed again, so cyclic group memberships end there.
                    if (depth != depthAct && !(found && depth <= 0))
                    {
                        getAssociatedGroupOfDirectoryObjectRecursiv(sessionController, (DirectoryObjectClientBean) agodo
                                .getDirectoryObjectClientBean(), depth, v, depthAct + 1, unique);
                    }
                }
            }
        }
    }

    private void storeAclToAclObjectTable(SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ConnectionUtils cu = null;
        (new DatabaseUtils()).getDatabaseInterfaceImpl();
        try
        {
            // Written right after a global object is created. The row links the object's own ACL
            // to the object with ISSCOPE 0, while getScopeAclCount counts only rows with ISSCOPE
            // 1.
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            ps = conn.prepareStatement("insert into ACLOBJECTTABLE (ISSCOPE,ACLID,OBJECTID) values (0,?,?)");
            ps.setLong(1, clientBean.getAcl().getId().longValue());
            ps.setLong(2, clientBean.getId().longValue());
            ps.execute();
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        } finally
        {
            try { ps.close(); ps = null; } catch (Exception e) { }
            try { cu.closeConnection(); } catch (Exception e) { }
        }
    }

    public long getScopeAclCount(SessionController sessionController, AccessControlListObjectClientBean acl) throws RemoteException, Exception
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ConnectionUtils cu = null;
        (new DatabaseUtils()).getDatabaseInterfaceImpl();
        ResultSet rs = null;
        long count = 0L;
        // There is no catch here, so SQL errors reach the caller directly. The count query always
        // returns one row, which next() moves to before the value is read.
        try
        {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            ps = conn.prepareStatement("select count(*) from ACLOBJECTTABLE where ISSCOPE=1 and ACLID=?");
            ps.setLong(1, acl.getId().longValue());
            rs = ps.executeQuery();
            if (rs != null)
            {
                rs.next();
                count = rs.getLong(1);
            }
        } finally
        {
            try { rs.close(); rs = null; } catch (Exception e) { }
            try { ps.close(); ps = null; } catch (Exception e) { }
            try { cu.closeConnection(); } catch (Exception e) { }
        }
        return count;
    }

    public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryUser(SessionController sessionController, DirectoryUserObjectClientBean directoryUserObject)
            throws RemoteException, Exception
    {
        AccessControlListObjectClientBean[] acls = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ConnectionUtils cu = null;
        ResultSet rs = null;
        (new DatabaseUtils()).getDatabaseInterfaceImpl();
        try
        {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            // Reads the ACL ids recorded for the user in ACLUSERTABLE and loads each one with the
            // access-checked global lookup. Repeated rows give repeated entries. The result is
            // null when the user has no rows.
            ps = conn.prepareStatement("select ACLID from ACLUSERTABLE where USERID=?");
            ps.setLong(1, directoryUserObject.getId().longValue());
            rs = ps.executeQuery();
            Vector v = new Vector();
            if (rs != null)
            {
                while (rs.next())
                {
                    long aclId = rs.getLong(1);
                    AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(new Long(aclId));
                    v.addElement(acl);
                }
                if (v.size() > 0)
                {
                    int len = v.size();
                    acls = new AccessControlListObjectClientBean[len];
                    for (int i = 0; i < len; i++)
                    {
                        acls[i] = (AccessControlListObjectClientBean) v.elementAt(i);
                    }
                }
            }
        } catch (Exception e)
        {
            ExceptionUtils.handleException(e);
        } finally
        {
            try { rs.close(); rs = null; } catch (Exception e) { }
            try { ps.close(); ps = null; } catch (Exception e) { }
            try { cu.closeConnection(); } catch (Exception e) { }
        }
        return acls;
    }

    public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryGroup(SessionController sessionController, DirectoryGroupObjectClientBean directoryGroupObject, boolean directOnly)
            throws RemoteException, Exception
    {
        AccessControlListObjectClientBean[] acls = null;
        Hashtable h = new Hashtable();
        DirectoryGroupObjectClientBean[] allGroups = null;
        // With directOnly only the group itself is examined. Otherwise every group reachable from
        // it is included, with no depth limit and each group once.
        if (directOnly)
        {
            allGroups = new DirectoryGroupObjectClientBean[1];
            allGroups[0] = directoryGroupObject;
        } else
        {
            AssociatedGroupOfDirectoryObject[] allAss = getAssociatedGroupOfDirectoryObject(sessionController, directoryGroupObject, 0, true);
            int len = 1;
            if (allAss != null) len += allAss.length;
            allGroups = new DirectoryGroupObjectClientBean[len];
            allGroups[0] = directoryGroupObject;
            // Position 0 holds the group itself, so the associated groups are shifted by one.
            for (int i = 1; i < len; i++)
            {
                allGroups[i] = (DirectoryGroupObjectClientBean) allAss[i - 1].getDirectoryObjectClientBean();
            }
        }
        int len = allGroups.length;
        // Finds the access control entries whose grantee is each group and collects their ACLs,
        // keyed by ACL id so each ACL appears once. For example, ACL 5 granted to two groups and
        // ACL 7 to one give two results. Their order follows the Hashtable's enumeration, not the
        // order in which they were found.
        ClassObjectClientBean classObject = sessionController.getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME);
        for (int i = 0; i < len; i++)
        {
            SuperObjectClientBean[] allObjects = sessionController.getSuperObjectByAttribute(sessionController, AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, allGroups[i], false,
                    classObject);
            if (allObjects != null)
            {
                int lenO = allObjects.length;
                for (int k = 0; k < lenO; k++)
                {
                    if (allObjects[k] instanceof AccessControlEntryObjectClientBean)
                    {
                        AccessControlEntryObjectClientBean entry = (AccessControlEntryObjectClientBean) allObjects[k];
                        AccessControlListObjectClientBean acl = entry.getAcl();
                        if (!h.containsKey(acl.getId())) h.put(acl.getId(), acl);
                    }
                }
            }
        }
        // With no matching entries the result is null, not an empty array.
        if (h.size() > 0)
        {
            len = h.size();
            acls = new AccessControlListObjectClientBean[len];
            Enumeration en = h.keys();
            int i = 0;
            while (en.hasMoreElements())
            {
                Long key = (Long) en.nextElement();
                acls[i] = (AccessControlListObjectClientBean) h.get(key);
                i++;
            }
        }
        return acls;
    }

    public String getUserNameByAliasName(SessionController sessionController, String aliasName) throws Exception
    {
        String userName = null;
        // A null or empty alias returns null without querying the database.
        if (aliasName != null && aliasName.length() > 0)
        {
            Connection conn = null;
            PreparedStatement ps = null;
            ConnectionUtils cu = null;
            ResultSet rs = null;
            try
            {
                cu = new ConnectionUtils(sessionController);
                conn = cu.getConnection();
                ps = conn.prepareStatement("select DISTINGUISHEDNAME from ROICREDENTIALALIASES where ALIAS=?");
                // Aliases are compared in upper case. If several rows match, the loop keeps the
                // last one returned.
                ps.setString(1, aliasName.toUpperCase());
                rs = ps.executeQuery();
                if (rs != null)
                {
                    while (rs.next())
                    {
                        userName = rs.getString(1);
                    }
                }
            } catch (Exception e)
            {
                ExceptionUtils.handleException(e);
            } finally
            {
                try { rs.close(); rs = null; } catch (Exception e) { }
                try { ps.close(); ps = null; } catch (Exception e) { }
                try { cu.closeConnection(); } catch (Exception e) { }
            }
        }
        return userName;
    }

    public void performanceTestDb(SessionController sessionController, Map<String, PerformanceValueHolder> times, SystemCheck systemCheck) throws RemoteException, Exception
    {

        ConnectionUtils cu = new ConnectionUtils(sessionController);
        // The connection is closed by try-with-resources when the test ends, including when it is
        // aborted or fails.
        try (Connection conn = cu.getConnection())
        {
            DatabaseUtils du = new DatabaseUtils();
            DatabaseInterface di = du.getDatabaseInterfaceImpl();

            // Removes a test table left behind by an earlier run. Any error in this cleanup step
            // is ignored, and testing goes on.
            try //clean
            {
                try (Transaction t1 = new Transaction())
                {
                    if (di.tableExists(conn, "performancetesttable"))
                    {
                        TestDbPerformanceUtil.dropTestTable(conn);
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                    }
                    t1.commit();
                }
            }
            catch (Exception e1)
            {
            }

            // Runs three full rounds. Each round creates the test table, runs tests 1 to 8 and
            // drops the table in finally.
            int loops = 3;
            for (int i = 0; i < loops; i++)
            {
                systemCheck.info("Loop " + (i + 1) + "/" + loops + ": Preparing: creating test table");
                systemCheck.info("Preparing: creating test table");
                try (Transaction t1 = new Transaction())
                {
                    TestDbPerformanceUtil.createTestTable(conn);
                    t1.commit();
                }

                try
                {
                    long time = 0;
                    // j is the number of operations. collectPerformance receives the start time, j
                    // and a reference value in operations per second; test 1, for example, runs
                    // 5000 folder selects against a reference of 8000.
                    int j = 5000; // for a few selects
                    try (Transaction t1 = new Transaction())
                    {
                        time = System.currentTimeMillis();
                        systemCheck.info().detail("folder selects within valdator core structure").send("Performing test 1");
                        TestDbPerformanceUtil.testDbACSelects(conn, j); //for a few iterations
                        // Every test checks for an abort request after its work and throws
                        // SystemTaskAbortedException, which skips the commit and the results of
                        // that test.
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                        PerformanceValueHolder pvh = new PerformanceValueHolder();
                        pvh.detail = "Folder selects within valdator core structure";
                        pvh.title = "Test 1";
                        pvh.performanceReferenceValue = 8000.0d;
                        pvh.unit = "op/sec";
                        TestDbPerformanceUtil.collectPerformance("Test 1, folder selects within valdator core structure", time, j, times, pvh);
                        t1.commit();
                    }

                    time = System.currentTimeMillis();
                    j = 10000;
                    systemCheck.info().detail("performing many inserts").send("Performing test 2");
                    try (Transaction t2 = new Transaction())
                    {
                        TestDbPerformanceUtil.testDbManyInserts(conn, false, false, j, false);
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                        t2.commit();
                    }


                    PerformanceValueHolder pvh = new PerformanceValueHolder();
                    pvh.detail = "Performing many inserts";
                    pvh.title = "Test 2";
                    pvh.performanceReferenceValue = 18000.0d;
                    pvh.unit = "op/sec";
                    TestDbPerformanceUtil.collectPerformance("Test 2, performing many inserts", time, j, times, pvh);
                    time = System.currentTimeMillis();
                    j = 10000; // for database selects
                    systemCheck.info().detail("performing many selects").send("Performing test 3");
                    try (Transaction t3 = new Transaction())
                    {
                        // Test 3 follows test 2 without a truncate, so its selects run against the
                        // rows test 2 inserted.
                        TestDbPerformanceUtil.testDbManySelects(conn, j, 10000);
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                        t3.commit();
                    }

                    pvh = new PerformanceValueHolder();
                    pvh.detail = "Performing many selects";
                    pvh.title = "Test 3";
                    pvh.performanceReferenceValue = 17000d;
                    pvh.unit = "op/sec";
                    TestDbPerformanceUtil.collectPerformance("Test 3, performing many selects", time, j, times, pvh);

                    // The table is truncated before test 4, so its inserts start from an empty
                    // table.
                    TestDbPerformanceUtil.testDbTruncate(conn);
                    time = System.currentTimeMillis();
                    j = 10000; // for database inserts
                    systemCheck.info().detail("performing many inserts 2").send("Performing test 4");
                    try (Transaction t4 = new Transaction())
                    {
                        TestDbPerformanceUtil.testDbManyInserts2(conn, false, false, j);
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                        t4.commit();
                    }

                    pvh = new PerformanceValueHolder();
                    pvh.detail = "Performing many inserts 2";
                    pvh.title = "Test 4";
                    pvh.performanceReferenceValue = 18000.0d;
                    pvh.unit = "op/sec";
                    TestDbPerformanceUtil.collectPerformance("Test 4, performing many inserts 2", time, j, times, pvh);
                    TestDbPerformanceUtil.testDbTruncate(conn);
                    time = System.currentTimeMillis();
                    j = 250; // blob inserts
                    systemCheck.info().detail("performing inserts with blobs").send("Performing test 5");
                    try (Transaction t5 = new Transaction())
                    {
                        TestDbPerformanceUtil.testDbBlobInserts(conn, false, false, j);
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                        t5.commit();
                    }

                    pvh = new PerformanceValueHolder();
                    pvh.detail = "Performing inserts with blobs";
                    pvh.title = "Test 5";
                    pvh.performanceReferenceValue = 70.0d;
                    pvh.unit = "op/sec";
                    TestDbPerformanceUtil.collectPerformance("Test 5, performing inserts with blobs", time, j, times, pvh);
                    time = System.currentTimeMillis();
                    j = 1000; // for blob selects

                    systemCheck.info().detail("performing blob selects").send("Performing test 6");
                    try (Transaction t6 = new Transaction())
                    {
                        // Test 6 follows test 5 without a truncate, so its blob selects read the
                        // blobs test 5 inserted.
                        TestDbPerformanceUtil.testDbBlobSelects(conn, j, 1000);
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                        t6.commit();
                    }

                    pvh = new PerformanceValueHolder();
                    pvh.detail = "Performing blob selects";
                    pvh.title = "Test 6";
                    pvh.performanceReferenceValue = 1000.0d;
                    pvh.unit = "op/sec";
                    TestDbPerformanceUtil.collectPerformance("Test 6, performing blob selects", time, j, times, pvh);
                    TestDbPerformanceUtil.testDbTruncate(conn);
                    time = System.currentTimeMillis();
                    j = 1000; // for database inserts with commit for each statement

                    systemCheck.info().detail("performing many inserts with commits for each statement").send("Performing test 7");
                    // no transaction wrapping, each statement is committed on its own
                    TestDbPerformanceUtil.testDbManyInserts(conn, false, false, j, true);
                    // Test 7 runs outside any Transaction, and the final argument asks for a
                    // commit after each insert.
                    if (systemCheck.abortRequired())
                    {
                        throw new SystemTaskAbortedException();
                    }

                    pvh = new PerformanceValueHolder();
                    pvh.detail = "Performing many inserts with commits for each statement";
                    pvh.title = "Test 7";
                    pvh.performanceReferenceValue = 2000.0d;
                    pvh.unit = "op/sec";
                    TestDbPerformanceUtil.collectPerformance("Test 7, performing many inserts with commits for each statement", time, j, times, pvh);
                    TestDbPerformanceUtil.testDbTruncate(conn);
                    time = System.currentTimeMillis();
                    j = 10000; // for network latency

                    systemCheck.info().detail("network latency test (if this is slow, then there is an issue with you network connection to your database)").send("Performing test 8");
                    try (Transaction t7 = new Transaction())
                    {
                        // Test 8 runs 10000 trivial selects, so the measured rate is dominated by
                        // round trips to the database.
                        TestDbPerformanceUtil.testDbSelect1(conn, j);
                        if (systemCheck.abortRequired())
                        {
                            throw new SystemTaskAbortedException();
                        }
                        t7.commit();
                    }

                    pvh = new PerformanceValueHolder();
                    pvh.detail = "Network latency test (if this is slow, then there is an issue with you network connection to your database or with your jdbc driver)";
                    pvh.title = "Test 8";
                    pvh.performanceReferenceValue = 35000.0d;
                    pvh.unit = "op/sec";
                    TestDbPerformanceUtil.collectPerformance("Test 8, network latency test (if this is slow, then there is an issue with you network connection to your database or with your jdbc driver)", time, j, times, pvh);
                }
                finally
                {
                    // The test table is dropped at the end of every round, also when a test throws
                    // or an abort is requested.
                    TestDbPerformanceUtil.dropTestTable(conn);
                }
            }
        }
        catch (SystemTaskAbortedException e)
        {
            // Abort requests reach the caller unchanged. Every other failure is printed and then
            // rethrown.
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

    }

    public String getDatabaseDriverName(SessionController sessionController) throws RemoteException, Exception
    {
        // Returns the JDBC driver name from the connection's metadata. The connection is closed by
        // try-with-resources rather than through cu.closeConnection.
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try (Connection conn = cu.getConnection())
        {
            return conn.getMetaData().getDriverName();
        }

    }

}
