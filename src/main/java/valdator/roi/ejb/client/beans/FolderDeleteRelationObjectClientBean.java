/*
 * A relation that records a folder deletion, using a delete id and a direct flag. It opts out of
 * recycling, undelete, ACL inheritance and copying. When asked to delete its right object, it
 * deletes that object only when no other relevant reference remains, and otherwise removes just
 * this relation.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * Client bean class for an FolderDeleteRelation.
 */
@ObjDoc(groups = { ObjDoc.Group.FOLDER, ObjDoc.Group.RELATION }, description = "Client Bean for the FolderDeleteRelationObject Class")
public class FolderDeleteRelationObjectClientBean extends RelationObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "FOLDERDELETERELATIONOBJECT";
  public final static String DELETEID_ATTRIBUTE = "DELETEID";
  public final static String DIRECT_ATTRIBUTE = "DIRECT";//To store that the relation was directli deleted

  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
  {
    return new FolderDeleteRelationObjectClientBeanDefinition(sessionController);
  }
  public void setDeleteId(long value) throws Exception
  {
    setAttribute(DELETEID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  @ObjDocAttribute("the delete id")
  public long getDeleteId() throws Exception
  {
	  return getAttribute(DELETEID_ATTRIBUTE).getLong();
  }
  public void setDirect(boolean value) throws Exception
  {
    setAttribute(DIRECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  @ObjDocAttribute("the associated folder relation was deleted directly")
  public boolean getDirect() throws Exception
  {
	  return getAttribute(DIRECT_ATTRIBUTE).getBoolean();
  }
  public void deleteToRecycle(GlobalObjectClientBeanDefinition def, int relationOffset) throws Exception {
    //Dos not delete if object send to Recycle;
  }
  public void deleteToRecycle(GlobalObjectClientBeanDefinition def) throws Exception {
    //Dos not delete if object send to Recycle;
  }
  public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {
    //Do not undelete
  }
  /**
   * do not leave acl
   */
  public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
	//  do not leave acl
  }
  public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception
  {
    GlobalObjectClientBean gocb = null;
    try {
    	// Any failure while fetching the right object is treated the same as a missing one.
    	gocb = (GlobalObjectClientBean) getRightObject();
    }
    catch (Exception e) {
    	gocb = null;
    }
    if (gocb == null) {
    	// With no right object, neither that object nor this relation is deleted.
    	return;
    }
    
    // true deletes the target object itself. false leaves the object and removes only this
    // relation, subject to the expiration-date option.
    if (deleteRightObject(gocb, def) == true)
      gocb.delete(def);
    else
      deleteMe(def);
  }
  private boolean deleteRightObject(GlobalObjectClientBean obj, SuperObjectClientBeanDefinition def) throws Exception {
	  // delete the object when at most one referencing relation is left
	  if (def.getSystemOption("deleteAllReferences") != null)
		  return true;
	  // Sums the object's leftward folder, folder-delete and allocation relations. For example, 1
	  // + 0 + 0 = 1 deletes the object, while 2 + 1 + 0 = 3 keeps it. The deleteAllReferences
	  // option skips the count and always deletes.
	  if (obj.getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) + 
		  obj.getLeftwardRelationCount(FolderDeleteRelationObjectClientBean.CLASS_NAME) + 
		  obj.getLeftwardRelationCount(AllocationRelationObjectClientBean.CLASS_NAME)
				  <= 1) {
		return true;
	}
	return false;	  
  }
  private void deleteMe(SuperObjectClientBeanDefinition def) throws Exception
  {
    // Only the presence of the option is checked, not its value. When it is present, this relation
    // is left undeleted.
    if (def.getSystemOption("SetExpirationDateInsteadOfDelete") != null)
      return;
    delete(def);
  }
  public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception
  {
    //Do not copy
  }
}
