package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.RELATION, description = "Client Bean for the AttributeLookupRelationObject Class")
public class AttributeLookupRelationObjectClientBean extends RelationObjectClientBean implements Serializable
{

	/**
	 * CLASS_NAME A static-String with the name of the implemented Class
	 */

	public static String CLASS_NAME = "ATTRIBUTELOOKUPRELATIONOBJECT";

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
	    return new AttributeLookupRelationObjectClientBeanDefinition(sessionController);
	}

	/**
	 * delete the global object of the right-side
	 */
	public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception
	{
		// A failing getRightObject is swallowed, so a missing right object is skipped instead of
		// aborting the delete.
		GlobalObjectClientBean gocb = null;
		
		try
		{
			gocb = getRightObject();
		}
		catch(Exception e)
		{
			// nothing to do here
		}
		
		// if there is an object, then delete it
		if(gocb != null)
		{
			gocb.delete(def);
		}
	}
	
	/**
	 * the object is a connected object
	 */
	public boolean isConnectedObject() throws Exception
	{
		return true;
	}
	
	/**
	 * empty method without code
	 */
	
	public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception
	{
	}
	
	/**
	 * overwrite super-method to scope the acl objects correctly
	 */
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
	{
		// The ACLs of the right object are scoped first, then the inherited scoping runs for this
		// relation.
		GlobalObjectCallBack.scopeAcls(this.getSessionController(), this.getRightObject(), def);
		super.leaveScopeAclsToSubObjects(def);
	}
	
}
