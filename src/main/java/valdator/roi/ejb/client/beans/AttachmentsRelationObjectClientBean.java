/*
 * Relation bean that links an object to its attachments. Its recycle, undelete and ACL-leave hooks
 * have empty bodies and do nothing. When asked to delete its right object, it deletes itself. It
 * copies the right object through the remote reference, passing the session, the definition, this
 * relation and the new left object.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.AttachmentsRelationObjectRemote;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.RELATION, description = "Client Bean for the AttachmentsRelationObject Class")
public class AttachmentsRelationObjectClientBean extends RelationObjectClientBean implements Serializable
{
	/**
	 * CLASS_NAME A static-String with the name of the implemented Class
	 */

	public static String CLASS_NAME = "ATTACHMENTSRELATIONOBJECT";

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
	    return new AttachmentsRelationObjectClientBeanDefinition(sessionController);
	}
	
	@Override
	public void deleteToRecycle(GlobalObjectClientBeanDefinition def) throws Exception {
		
	}
	
	@Override
	public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
		
	}
	
	@Override
	public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {
		
	}

	@Override
	public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception {
		// Calls this bean's own delete(def) rather than fetching and deleting the right object.
		delete(def);
	}

	public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {
		// The cast needs the remote reference for this class to implement
		// AttachmentsRelationObjectRemote; otherwise a ClassCastException is thrown.
		AttachmentsRelationObjectRemote remObj = (AttachmentsRelationObjectRemote) getRemoteReference();
		remObj.copyRightObject(sessionController, def, this, newLeftObject);
	}

}
