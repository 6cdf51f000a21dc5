/*
 * Session bean that manages the entries of an access control list. The removal methods delete one
 * entry or all entries and then let the SessionController resolve the ACL. The lookup searches for
 * entry objects whose ACL attribute points at the given list, optionally narrowed to one grantee
 * and sorted by ID. The grantee-less lookup delegates to the grantee variant with null.
 */
package valdator.roi.ejb.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

/**
 * Klasse AccessControlListObjectEJB
 *          - Verwaltung der Eintraege von AccessControlListObject Instanzen
 */
public class AccessControlListObjectEJB extends GlobalObjectEJB implements SessionBean
{
    public void removeAccessControlEntryObject(SessionController sessionController,AccessControlListObjectClientBean acl,AccessControlEntryObjectClientBean ace)
    throws RemoteException,Exception
    {
        // The delete happens before resolveAcl, so the ACL is resolved against the entry set
        // without this entry.
        ace.delete();

        //   Assign changes to ACL Object
        sessionController.resolveAcl(acl);        
    }

    public void removeAllAccessControlEntryObject(SessionController sessionController, AccessControlListObjectClientBean acl)
    throws RemoteException,Exception
    {
        AccessControlEntryObjectClientBean[] aces=acl.getAccessControlEntries();
        // A null entry array skips both the loop and resolveAcl. An empty array skips the loop but
        // still calls resolveAcl.
        if (aces!=null)
        {
            int len=aces.length;
            for(int i=0;i<len;i++)
            {
                aces[i].delete();
            }

            //   Assign changes to ACL Object
            sessionController.resolveAcl(acl);        
        }
    }
    
    public AccessControlEntryObjectClientBean[] getAccessControlEntries (SessionController sessionController, AccessControlListObjectClientBean acl) throws RemoteException,Exception {
      return this.getAccessControlEntries(sessionController, acl, null);
    }

    /**
     * Joins the internal-object class with the entry class and filters on ACL equal to acl. When
     * grantee is non-null it also filters on grantee equal to it. Each condition is followed by
     * setSearchClauseAND, which combines it with the ones before.
     */
    public AccessControlEntryObjectClientBean[] getAccessControlEntries (SessionController sessionController, AccessControlListObjectClientBean acl, DirectoryObjectClientBean grantee) throws RemoteException,Exception {
      InternalObjectClientBean[] goRet=null;
      // search
       SearchClass sc=new SearchClass(sessionController);
       sc.setBindOn();
       sc.setClassname(new String []{InternalObjectClientBean.CLASS_NAME,AccessControlEntryObjectClientBean.CLASS_NAME});
       sc.setJoin(InternalObjectClientBean.CLASS_NAME,null,AccessControlEntryObjectClientBean.CLASS_NAME,null);
       sc.setAttributeEQUAL(AccessControlEntryObjectClientBean.CLASS_NAME,AccessControlEntryObjectClientBean.ACL_ATTRIBUTE,acl,false);
       sc.setSearchClauseAND();

       if (grantee!=null) {
         sc.setAttributeEQUAL(AccessControlEntryObjectClientBean.CLASS_NAME,AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE,grantee,false);
         sc.setSearchClauseAND();
       }

       // All criteria and the sort on ID, with order code 2, are set before openSearch.
       // closeSearch runs only after the items have been read.
       sc.setSortSpezification(new String []{InternalObjectClientBean.CLASS_NAME},new String[]{"ID"},new int[]{2});
       sc.openSearch(InternalObjectClientBean.CLASS_NAME);
       goRet=sc.getItemsInternalObject();
       sc.closeSearch();
      
       JavaUtil ju=new JavaUtil();
       AccessControlEntryObjectClientBean []entryRet=null;
       // If converting the InternalObjectClientBean array to the entry type throws, the exception
       // is discarded and null is returned, so callers must handle a null result.
       try {
       entryRet=(AccessControlEntryObjectClientBean[])ju.convertArray(goRet,AccessControlEntryObjectClientBean.class.getName());
       }catch (Exception x) {}
       return entryRet;
    }

}//AccessControlListObjectEJB
