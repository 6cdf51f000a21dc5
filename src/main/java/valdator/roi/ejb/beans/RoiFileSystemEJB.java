/*
 * Finds or creates chains of folders from a slash-separated path, tests whether one folder sits
 * above another, and gathers folder, file and byte statistics for a subtree. createFullpath picks
 * a start folder, tokenizes the path, and hands the tokenizer to a recursive helper that consumes
 * one segment per call. isFolderInTheSamePath walks upward through each folder's parents until it
 * meets the source folder or reaches the session root. Both statistics walks fill one
 * RoiFileSystemInfoBean that every recursive call updates; the newer one reloads each subfolder by
 * id and counts non-folder items through getFileSystemInfoNoFolder.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiFileSystemInfoBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * This is the bean class for the RoiFileSystemEJB enterprise bean.
 */
public class RoiFileSystemEJB implements SessionBean
{
    protected SessionContext context = null;

    public void ejbCreate()
    {}

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate()
    {}
    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate()
    {}
    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove()
    {}
    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext sc)
    {
        // Kept only so the container-supplied context is available; no method of this bean reads
        // it.
        this.context = sc;
    }

    public FolderObjectClientBean createFullpath(SessionController sessionController
                                                ,String fullPath
                                                ,FolderObjectClientBean rootFolder
                                                ,AccessControlListObjectClientBean acl
                                                ,boolean leaveOwner) throws RemoteException, Exception
    {
        FolderObjectClientBean ret = null;

        // Only the exact string "/" takes this shortcut, and it returns the session root even when
        // a different rootFolder was passed in.
        if( fullPath.equals("/"))
        {
            return sessionController.getRootFolder();
        }

        // The prefix is matched case-insensitively, so "${USER_HOME}/docs" also starts at the
        // login user's home folder; the prefix is cut off and "/docs" is resolved from there.
        if( fullPath.toLowerCase().startsWith( "${user_home}"))
        {
            rootFolder = SessionController.getHomeFolder( sessionController.getLoginUser());
            fullPath = fullPath.substring( "${user_home}".length());
        }
        // Empty segments are dropped, so "a//b" and "/a/b/" both resolve to a and b. A path made
        // only of the prefix or slashes has no tokens: it is the start folder itself.
        StringTokenizer st = new StringTokenizer(fullPath, "/");
        // This runs after the home-folder lookup, so a null home folder also falls back to the
        // session root.
        if ( rootFolder == null)
        {
            rootFolder = sessionController.getRootFolder();
        }
        if ( !st.hasMoreTokens())
        {
            return rootFolder;
        }

        // Returns the folder named by the last segment, whether it was found or newly created.
        FolderObjectClientBean cbRet = this.findOrCreateGlobalObjectByPathRecursive( sessionController, st, rootFolder, acl, false, leaveOwner);

        ret = cbRet;
        return ret;
    }
    /**
     * findOrCreateGlobalObjectByPathRecursive
     * @param sessionController
     * @param st
     * @param folder
     * @param acl
     * @param create
     * @param leaveOwner
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    private FolderObjectClientBean findOrCreateGlobalObjectByPathRecursive(SessionController sessionController, StringTokenizer st, FolderObjectClientBean folder, AccessControlListObjectClientBean acl, boolean create, boolean leaveOwner) throws RemoteException, Exception
    {
        // Each call consumes exactly one segment; the caller guarantees at least one remains, so
        // nextElement does not run out here.
        String name = st.nextElement().toString();
        FolderObjectClientBean item = null;
        // Once a segment has been created, every deeper segment skips the lookup, because a folder
        // created in this call has no children yet.
        if ( create == false)
        {
            // An existing item of this name that is not a folder makes this cast throw
            // ClassCastException.
            item = (FolderObjectClientBean)folder.getItem( name);
        }
        if ( item == null) // the object does not exist, create it
        {
            create = true;
            // create object
            FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade( sessionController);
            // The new folder is created inside the current folder and takes its class name from
            // it, in its own transaction.
            folderSessionFacade.setClassnameFromDestinationFolder( true);
            folderSessionFacade.setDestinationFolder( folder);
            folderSessionFacade.setWithTransaction(true);
            folderSessionFacade.setAttribute( GlobalObjectClientBean.NAME_ATTRIBUTE, name);
            // A name containing "$$ID$$" anywhere switches the facade to its name-with-id mode;
            // the name attribute is still set to the raw segment.
            if( name.indexOf( "$$ID$$") >= 0)
            {
                folderSessionFacade.setNameWithId( true);
            }
            // With leaveOwner the new folder gets the owner of the folder it is created in, not
            // the caller.
            if( leaveOwner == true)
            {
                folderSessionFacade.setAttribute( GlobalObjectClientBean.OWNER_ATTRIBUTE, folder.getOwner());
            }
            // Without an acl the facade's own default access control applies.
            if( acl != null)
            {
                folderSessionFacade.setAccessControlList( acl);
            }
            item = (FolderObjectClientBean)folderSessionFacade.create();
        }
        FolderObjectClientBean itemRet = item;
        // Recursion continues into the found or created folder; for "a/b/c" the calls handle a,
        // then b inside a, then c inside b, and the folder c is returned up the chain.
        if ( st.hasMoreElements())
        {
            FolderObjectClientBean nextFolder = item;
            itemRet = this.findOrCreateGlobalObjectByPathRecursive( sessionController, st, nextFolder, acl, create, leaveOwner);
        }
        return itemRet;
    }

    public boolean isFolderInTheSamePath( SessionController sessionController, FolderObjectClientBean sourceFolder, FolderObjectClientBean destinationFolder) throws RemoteException, Exception
    {
        boolean ret = false;

        // A null on either side yields false rather than an exception.
        if(   ( sourceFolder != null)
           && ( destinationFolder != null))
        {
            // Ids are compared as long values, so two different Long instances with the same id
            // count as the same folder and return true.
            if ( sourceFolder.getId().longValue() != destinationFolder.getId().longValue())
            {
                // Starts at the destination and searches upward for the source; for destination
                // /a/b/c and source a, c's parent b does not match, so b's parents are searched
                // and a matches.
                ret = isFolderInTheSamePathRecursiv( sessionController, sessionController.getRootFolder().getId(), sourceFolder.getId(), destinationFolder, false);
            }
            else
            {
                ret = true;
            }
        }
        return ret;
    }
    /**
     * isFolderInTheSamePathRecursiv called by isFolderInTheSamePath recursive
     * @param sessionController
     * @param rootId
     * @param sourceId
     * @param destinationFolder
     * @param isInTheSamePath
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    private boolean isFolderInTheSamePathRecursiv(SessionController sessionController, long rootId, long sourceId, FolderObjectClientBean destinationFolder, boolean isInTheSamePath) throws RemoteException, Exception
    {
        // A folder may have several parents, so every upward branch is searched until one reaches
        // the source.
        FolderObjectClientBean[] parents = destinationFolder.getParents();
        if ( parents != null)
        {
            if ( isInTheSamePath == false)
            {
                int len = parents.length;
                // The loop stops as soon as a branch below has reported true.
                for (int i = 0; i < len && isInTheSamePath == false; i++)
                {
                    if ( parents[i] != null)
                    {
                        long parentId = parents[i].getId();
                        // Parents equal to the root are neither matched nor climbed past, so
                        // passing the root itself as source with a different destination yields
                        // false.
                        if ( parentId != rootId)
                        {
                            if ( sourceId == parentId) // do we found the parent?
                            {
                                isInTheSamePath = true;
                                break;
                            }
                            // if not, we have to go into the recursiv
                            isInTheSamePath = isFolderInTheSamePathRecursiv( sessionController, rootId, sourceId, parents[i], isInTheSamePath);
                        }
                    }
                }
            }
        }
        return isInTheSamePath;
    }

    //----------------------
    // FileSystemInfo
    //----------------------

    /**
     * Gets the FileSystemInfoBean (OLD Version, walks the items of each folder object)
     * @param sessionController with securitycontext
     * @param startObject the object where we create the fileSystemInfo
     * @param depth - the depth, 0 = all, 1 = only the first level, 2+ = following leveles, ....
     * @return fileSystemInfoBean RoiFileSystemInfoBean
     * @throws RemoteException
     * @throws Exception
     */
    public RoiFileSystemInfoBean getFileSystemInfoOLD(SessionController sessionController, GlobalObjectClientBean startObject, int depth) throws RemoteException, Exception
    {
        // The elapsed wall-clock time in milliseconds is stored in the result bean.
        long t1 = System.currentTimeMillis();
        // Attributes
        RoiFileSystemInfoBean roiFileSystemInfoBean = new RoiFileSystemInfoBean();
        if ( startObject != null)
        {
            // Unlike getFileSystemInfo, a failure to resolve the path here propagates to the
            // caller.
            roiFileSystemInfoBean.setFullpath( startObject.getAnyFolderPath());
            this.getFileSystemInfoRecursivOLD(sessionController, startObject, depth, roiFileSystemInfoBean, 0, "");
        }
        long t2 = System.currentTimeMillis();
        roiFileSystemInfoBean.setInfoTime( t2 - t1);

        return roiFileSystemInfoBean;
    }
    /**
     * getFileSystemInfoRecursivOLD
     * @param sessionController
     * @param object
     * @param depth
     * @param roiFileSystemInfoBean
     * @param actDepth
     * @param relPath
     * @throws Exception
     */
    private void getFileSystemInfoRecursivOLD(SessionController sessionController, GlobalObjectClientBean object, int depth, RoiFileSystemInfoBean roiFileSystemInfoBean, int actDepth, String relPath) throws RemoteException, Exception
    {
        // Depth 0 means unlimited; otherwise an object at actDepth is counted only while depth >
        // actDepth. With depth 2 the start object (0) and its direct items (1) are counted, but
        // grandchildren (2) are skipped; depth 1 counts only the start object.
        if (    ( depth == 0)
                ||(   ( depth > actDepth)))
        {
            // look if it the new max_depth
            if ( roiFileSystemInfoBean.getMaxDepth() < actDepth)
            {
                // The recorded path is that of the deepest object's parent folder, starting with
                // the start object's name: a child of folder "x" is recorded as "x".
                roiFileSystemInfoBean.setMaxDepth( actDepth);
                roiFileSystemInfoBean.setMaxDepthPath( relPath);
            }
            // Folders are tested before ContentInterface here, so an object that is both is
            // counted as a folder.
            if( object instanceof FolderObjectClientBean)
            {
                roiFileSystemInfoBean.setFolderCount( roiFileSystemInfoBean.getFolderCount() + 1);
                GlobalObjectClientBean items[] = ((FolderObjectClientBean)object).getItems();
                if( items != null)
                {
                    int len = items.length;
                    for (int i = 0; i < len; i++)
                    {
                        // Each child receives the path extended by the current folder's name, not
                        // by its own name.
                        this.getFileSystemInfoRecursivOLD(sessionController, items[i], depth, roiFileSystemInfoBean, actDepth + 1, relPath + (( relPath.length()==0)?"":"/") + object.getName());
                    }
                }
            }
            else if( object instanceof ContentInterface)
            {
                roiFileSystemInfoBean.setFileCount( roiFileSystemInfoBean.getFileCount() + 1);
                ContentInterface ci = (ContentInterface)object;
                roiFileSystemInfoBean.setFileSize( roiFileSystemInfoBean.getFileSize() + ci.getContentSize());
            }
            else
            {
                roiFileSystemInfoBean.setOtherObjectCount( roiFileSystemInfoBean.getOtherObjectCount() + 1);
            }
        }
    }
    /**
     * Gets the FileSystemInfoBean (NEW, subfolders are loaded by id one after another)
     * @param sessionController with securitycontext
     * @param startObject the object where we create the fileSystemInfo
     * @param depth - the depth, 0 = all, 1 = only the first level, 2+ = following leveles, ....
     * @return fileSystemInfoBean RoiFileSystemInfoBean
     * @throws RemoteException
     * @throws Exception
     */
    public RoiFileSystemInfoBean getFileSystemInfo(SessionController sessionController, GlobalObjectClientBean startObject, int depth) throws RemoteException, Exception
    {
        // Elapsed milliseconds for the whole walk, stored in the result bean below.
        long t1 = System.currentTimeMillis();
        // Attributes
        RoiFileSystemInfoBean roiFileSystemInfoBean = new RoiFileSystemInfoBean();
        if ( startObject != null)
        {
            try
            {
                roiFileSystemInfoBean.setFullpath( startObject.getAnyFolderPath());
            }
            catch(Exception e)
            {
                // A path that cannot be resolved is recorded as empty so the statistics are still
                // gathered.
                roiFileSystemInfoBean.setFullpath( "");
            }
            // Walks by id, so each folder is loaded fresh from the session controller rather than
            // taken from a parent's item array.
            this.getFileSystemInfoRecursiv(sessionController, startObject.getId(), depth, roiFileSystemInfoBean, 0, "");
        }
        long t2 = System.currentTimeMillis();
        roiFileSystemInfoBean.setInfoTime( t2 - t1);

        return roiFileSystemInfoBean;
    }
    /**
     * getFileSystemInfoRecursiv
     * @param sessionController
     * @param objectId
     * @param depth
     * @param roiFileSystemInfoBean
     * @param actDepth
     * @param relPath
     * @throws Exception
     */
    private void getFileSystemInfoRecursiv(SessionController sessionController, Long objectId, int depth, RoiFileSystemInfoBean roiFileSystemInfoBean, int actDepth, String relPath) throws RemoteException, Exception
    {
        if (    ( depth == 0)
                ||(   ( depth > actDepth)))
        {
            // look if it the new max_depth
            if ( roiFileSystemInfoBean.getMaxDepth() < actDepth)
            {
                // Here relPath includes the object's own name and leaves out the start object:
                // item b inside child a is recorded as "a/b" at depth 2.
                roiFileSystemInfoBean.setMaxDepth( actDepth);
                roiFileSystemInfoBean.setMaxDepthPath( relPath);
            }
            GlobalObjectClientBean  object = null;
            try
            {
                // An object that cannot be loaded is skipped silently and counted in no total.
                object = sessionController.getGlobalObjectById( objectId);
            }
            catch(Exception e)
            {}
            if( object != null)
            {
                // ContentInterface is tested first, so an object that is also a folder is counted
                // as a file and its items are not visited.
                if( object instanceof ContentInterface)
                {
                    roiFileSystemInfoBean.setFileCount( roiFileSystemInfoBean.getFileCount() + 1);
                    ContentInterface ci = (ContentInterface)object;
                    roiFileSystemInfoBean.setFileSize( roiFileSystemInfoBean.getFileSize() + ci.getContentSize());
                }
                else if( object instanceof FolderObjectClientBean)
                {
                    roiFileSystemInfoBean.setFolderCount( roiFileSystemInfoBean.getFolderCount() + 1);
                    GlobalObjectClientBean items[] = ((FolderObjectClientBean)object).getItems();
                    // Dropping the references to the folder and, later, to its item array means
                    // they are not held during the recursive descent into subfolders.
                    object = null;
                    if( items != null)
                    {
                        // Printed to standard error on every folder that has items: free and total
                        // heap in KB plus the running counts.
                        System.err.println( "\nFileSystemInfo (Depth: " + actDepth + ") : Memory Free/total ="
                                           + Runtime.getRuntime().freeMemory()/1024 + "/" + Runtime.getRuntime().totalMemory()/1024
                                           + "\nFolders : " + roiFileSystemInfoBean.getFolderCount()
                                           + "\nFiles   : " + roiFileSystemInfoBean.getFileCount()
                                           + "\nOthers  : " + roiFileSystemInfoBean.getOtherObjectCount());
                        int len = items.length;
                        Vector vIds = new Vector();
                        Vector vName = new Vector();
                        for (int i = 0; i < len; i++)
                        {
                            Long id = null;
                            String name = null;
                            // An item whose id or name cannot be read is skipped and counted
                            // nowhere.
                            try
                            {
                                id = items[i].getId();
                                name = items[i].getName();
                            }
                            catch(Exception e)
                            {}
                            if( id != null && name != null)
                            {
                                // FOLDER
                                if( items[i] instanceof FolderObjectClientBean)
                                {
                                    // Folders are only recorded here, so all non-folder items of
                                    // this level are counted before any subfolder is entered.
                                    vIds.addElement( id);
                                    vName.addElement( name);
                                }
                                else
                                {
                                    // Non-folder items are counted from the already loaded object,
                                    // without another lookup by id.
                                    this.getFileSystemInfoNoFolder(sessionController, items[i], depth, roiFileSystemInfoBean, actDepth + 1, relPath + (( relPath.length()==0)?"":"/") + name);
                                }
                            }
                        }
                        items = null;
                        len = vIds.size();
                        for (int i = 0; i < len; i++)
                        {
                            // Always takes and removes the first entry, so each id and name is
                            // released from the vectors once its subfolder is visited; the two
                            // vectors stay in step because both are filled and emptied together.
                            Long id = (Long)vIds.get( 0);
                            String name = (String)vName.get( 0);
                            vIds.remove( 0);
                            vName.remove( 0);
                            this.getFileSystemInfoRecursiv(sessionController, id, depth, roiFileSystemInfoBean, actDepth + 1, relPath + (( relPath.length()==0)?"":"/") + name);
                        }
                    }
                }
                else
                {
                    roiFileSystemInfoBean.setOtherObjectCount( roiFileSystemInfoBean.getOtherObjectCount() + 1);
                }
            }
        }
    }
    /**
     * getFileSystemInfoNoFolder
     * @param sessionController
     * @param object
     * @param depth
     * @param roiFileSystemInfoBean
     * @param actDepth
     * @param relPath
     * @throws Exception
     */
    private void getFileSystemInfoNoFolder(SessionController sessionController, GlobalObjectClientBean object, int depth, RoiFileSystemInfoBean roiFileSystemInfoBean, int actDepth, String relPath) throws RemoteException, Exception
    {
        // Applies the same depth rule and maximum-depth tracking as the folder walk, so files also
        // deepen the recorded maximum.
        if (    ( depth == 0)
                ||(   ( depth > actDepth)))
        {
            // look if it the new max_depth
            if ( roiFileSystemInfoBean.getMaxDepth() < actDepth)
            {
                roiFileSystemInfoBean.setMaxDepth( actDepth);
                roiFileSystemInfoBean.setMaxDepthPath( relPath);
            }
            if( object != null)
            {
                // A null object is neither counted nor rejected, but it can still raise the
                // recorded maximum depth.
                if( object instanceof ContentInterface)
                {
                    roiFileSystemInfoBean.setFileCount( roiFileSystemInfoBean.getFileCount() + 1);
                    ContentInterface ci = (ContentInterface)object;
                    roiFileSystemInfoBean.setFileSize( roiFileSystemInfoBean.getFileSize() + ci.getContentSize());
                }
                else
                {
                    roiFileSystemInfoBean.setOtherObjectCount( roiFileSystemInfoBean.getOtherObjectCount() + 1);
                }
            }
        }
    }
}
