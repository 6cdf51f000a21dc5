/*
 * Client bean for the DOCUMENTTEXTRELATIONOBJECT class, a relation object whose ACL hooks pass
 * access rights on only while AclInheritor.mayInherit() allows it. Sub-object ACLs go through
 * setSubObjectAcl, and scope ACLs go through GlobalObjectCallBack.scopeAcls on the right-hand
 * object, while leaveAcl does nothing. It reports itself as a connected object. It picks its audit
 * action from a meta-database property read directly from the session's MetaDb instance.
 */
package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.workers.AclInheritor;

import java.io.Serializable;

/**
 * ClientBean for DocumentTextRelationObjectObjects
 * 
 * 
 */
public class DocumentTextRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{

	public static String CLASS_NAME = "DOCUMENTTEXTRELATIONOBJECT";
	
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new DocumentTextRelationObjectClientBeanDefinition(sessionController);
	}

    @Override
    public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def) throws Exception
    {
        if(AclInheritor.mayInherit())
        {   
            /*done by setSubObjectAcl*/
            setSubObjectAcl(acl, def);
        }
    }
    
    @Override
    public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
    {
        if(AclInheritor.mayInherit())
        {            
            // Scope ACLs are applied against the object returned by getRightObject, not the
            // relation itself.
            GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
        }
    }
    
    @Override
    public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception
    {
        // no behaviour
    }
    
    @Override
    public boolean isConnectedObject() throws Exception
    {
        return true;
    }
    
    @Override
    public int makeAuditEntry()
    {
        boolean makeEntry = true;
        try
        {            
            MetaDb metaDb = sessionController.getMetaDbInstance();            
            // Only the first element of the returned array is used. An empty array throws; the
            // catch absorbs it, so makeEntry stays true and the normal audit action is returned.
            String isMasterS = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/agorumcoresync2/control/config/MasterDocumentText")[0];
            makeEntry = Boolean.parseBoolean(isMasterS);            
        } catch (Exception e)
        {
        }
        
        if(makeEntry)
        {
            return AuditUtil.ACTION_EXT_NORMAL;
        } else
        {
            return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
        }
    }
}
