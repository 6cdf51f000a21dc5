/*
 * Client bean for relations of class CHANGEHISTORYRELATIONOBJECT. Deleting it may also delete the
 * right object, depending on Relations.deleteRightObject. Copying the right object does nothing.
 * Both ACL hooks act only when AclInheritor.mayInherit() allows it. They either let the right
 * object scope ACLs through GlobalObjectCallBack or set the given ACL on sub objects.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.Relations;
import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.workers.AclInheritor;

import java.io.Serializable;

@ObjDoc(description = "Client Bean for the ChangeHistoryRelationObject Class", groups  = {ObjDoc.Group.RELATION})
public class ChangeHistoryRelationObjectClientBean extends RelationObjectClientBean implements Serializable
{
    public static String    CLASS_NAME                  = "CHANGEHISTORYRELATIONOBJECT";


    public SuperObjectClientBeanDefinition  getNewDefinition (SessionController sessionController) throws Exception
    {
        return new ChangeHistoryRelationObjectClientBeanDefinition(sessionController);
    }

    public void deleteRightObject (SuperObjectClientBeanDefinition def) throws Exception
	{
		// If getRightObject throws, the exception is swallowed and gocb stays null. The decision
		// is then made with a null right object.
		GlobalObjectClientBean gocb = null;
		try
		{
			gocb = getRightObject();
		}
		catch (Exception e) {}
		// When Relations.deleteRightObject returns true, the right object is deleted internally.
		// Otherwise only this relation itself is deleted.
		if (Relations.deleteRightObject(def, null, gocb))
			gocb.deleteInternal(def);

		else
			delete(def);
	}

    public boolean isConnectedObject() throws Exception
    {
        return true;
    }
	// Left empty, so copying a left object never copies this relation's right object.
	public void copyRightObject (SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject)
            throws Exception
    {
    }
	// The right object is fetched when the method is called, and scope ACLs are applied to it
	// rather than to this relation.
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception{
		// get rightobject and let him do the work
		if ( AclInheritor.mayInherit() ){
			GlobalObjectCallBack.scopeAcls(getSessionController(),getRightObject(),def);
		}
	}
	public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def) throws Exception {
		if ( AclInheritor.mayInherit() ){
			setSubObjectAcl(acl,def);
		}
	}
}
