/*
 * Client bean for a relation that links a left object to a right object, with a name, sort
 * sequence, filter flag and filter date held as attributes. Recycling, undeleting, ACL hand-down
 * and deletion all act on the right object. Most of these resolve it through getRightObject,
 * swallow any failure there and do nothing when it comes back null. deleteToRecycle also skips
 * right objects that already have a deletor, and those for which CheckUtils.checkFolderRelation
 * returns true. Copying goes through the remote EJB reference, and some hooks have empty bodies,
 * so nothing is passed on for them.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.RelationObjectRemote;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

public class RelationObjectClientBean extends InternalObjectClientBean implements Serializable
{
  /**
   * Unlike most other beans, these name constants are public static but not final, so reassigning
   * one changes the key used by every getter and setter here.
   */
  public static String CLASS_NAME = "RELATIONOBJECT";
  public static String LEFTOBJECT_ATTRIBUTE = "LEFTOBJECT";
  public static String RIGHTOBJECT_ATTRIBUTE = "RIGHTOBJECT";
  public static String SORTSEQUENCE_ATTRIBUTE = "SORTSEQUENCE";
  public static String NAME_ATTRIBUTE = "NAME";
  public static String FILTERFLAG_ATTRIBUTE = "FILTERFLAG";
  public static String FILTERDATE_ATTRIBUTE = "FILTERDATE";
  
  /*
   * Setter of the LeftObject
   */
  public void setLeftObject(GlobalObjectClientBean theLeftObject) throws java.lang.Exception
  {
    this.setAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(theLeftObject));
  }
  
  /*
   * Setter of the RightObject
   */
  public void setRightObject(GlobalObjectClientBean theRightObject) throws java.lang.Exception
  {
    this.setAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(theRightObject));
  }
  
  /*
   * Setter of the SortSequence
   */
  public void setSortSequence(Long theSortSequence) throws java.lang.Exception
  {
    this.setAttribute(RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE,AttributeValue.newAttributeValueObject(theSortSequence));
  }
  
  /*
   * Setter of the name
   */
  public void setName(String theName) throws java.lang.Exception
  {
    this.setAttribute(RelationObjectClientBean.NAME_ATTRIBUTE,AttributeValue.newAttributeValueObject(theName));
  }
  
  /*
   * Setter of the filter flag
   */
  public void setFilterFlag(boolean theFilterFlag) throws java.lang.Exception
  {
    this.setAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE,AttributeValue.newAttributeValueObject(theFilterFlag));
  }
  
  /*
   * Setter of the filter date
   */
  public void setFilterDate(Date theFilterDate) throws java.lang.Exception
  {
    this.setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE,AttributeValue.newAttributeValueObject(theFilterDate));
  }
  
  /*
   * Getter of the LeftObject
   */
  @ObjDocAttribute("the left Object")
  public GlobalObjectClientBean getLeftObject() throws java.lang.Exception
  {
    return this.getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
  }
  
  /*
   * Getter of the RightObject
   */
  @ObjDocAttribute("the right Object")
  public GlobalObjectClientBean getRightObject() throws java.lang.Exception
  {
    return this.getAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
  }
  
  /*
   * Getter of the SortSequence
   */
  @ObjDocAttribute("the sorted sequence")
  public Long getSortSequence() throws java.lang.Exception
  {
    // The primitive from getLong is boxed, so this method returns a value or throws but never
    // returns null.
    return new Long(this.getAttribute(RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE).getLong());
  }
  
  /*
   * Getter of the name
   */
  @ObjDocAttribute("the name of the object")
  public String getName() throws java.lang.Exception
  {
    return this.getAttribute(RelationObjectClientBean.NAME_ATTRIBUTE).getString();
  }
  
  /*
   * Getter of the filter flag
   */
  @ObjDocAttribute("the filter flag of the relation object")
  public boolean getFilterFlag() throws java.lang.Exception
  {
    return this.getAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE).getBoolean();
  }
  
  /*
   * Getter of the filter date
   */
  @ObjDocAttribute("the filter date")
  public Date getFilterDate() throws java.lang.Exception
  {
    return this.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE).getDate();
  }
  
  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController theSessionController) throws java.lang.Exception
  {
    return new RelationObjectClientBeanDefinition(theSessionController);
  }

  public void deleteToRecycle(valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition theDefinition) throws Exception
  {
      // With an offset of 0, the folder-relation check in the two-argument form is called with no
      // offset.
      deleteToRecycle(theDefinition,0);
  }
  
  public void deleteToRecycle(valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition theDefinition,int relationOffset) throws Exception
  {
    GlobalObjectClientBean gocb=null;
    // If getRightObject fails, gocb stays null. If only the getName debug print fails, gocb is
    // already set and the relation is still processed.
    try {gocb = this.getRightObject();System.err.println("RO untersuche "+gocb.getName()); } catch (Exception e) {};
    if (gocb!=null)
    {
      // only right objects that are not deleted yet
      if (gocb.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong()==0)
      {
        CheckUtils cu = new CheckUtils();
        // relationOffset goes to checkFolderRelation unchanged, and the right object is recycled
        // only when that check returns false.
        if (!cu.checkFolderRelation(sessionController, theDefinition, gocb,relationOffset))
        {
          // The caller's definition is passed through unchanged to the recycling of the right
          // object.
          gocb.deleteToRecycling(theDefinition);
        }
      }
    }
  }
  
  public void undelete(GlobalObjectClientBeanDefinition theDefinition)  throws Exception
  {
    GlobalObjectClientBean gocb=null;
    // Same pattern as deleteToRecycle, but without the deletor or folder-relation checks, so any
    // resolved right object is undeleted.
    try {gocb = this.getRightObject();System.err.println("undelete RO untersuche "+gocb.getName()); } catch (Exception e) {};
    if (gocb!=null)
    {
      gocb.undelete(theDefinition);
    }
  }
  
  public void leaveAcl(AccessControlListObjectClientBean theAcl,SuperObjectClientBeanDefinition theDefinition) throws java.lang.Exception
  {
    GlobalObjectClientBean gocb=null;
    // If the right object cannot be resolved, the ACL is not passed on and no error is raised.
    try{gocb = this.getRightObject();}catch(Exception ex){}
    if (gocb!=null) gocb.leaveAcl(theAcl,theDefinition);
  }
  
  /**
   * Left empty, so a change of owner is not passed to the right object.
   */
  public void leaveOwner(DirectoryUserObjectClientBean theNewOwner,SuperObjectClientBeanDefinition theDefinition) throws java.lang.Exception
  {
  }
  
  public void deleteRightObject(SuperObjectClientBeanDefinition theDefinition)  throws java.lang.Exception
  {
    GlobalObjectClientBean gocb=null;
    try{gocb = this.getRightObject();}catch(Exception ex){}
    // Deletes the right object outright, unlike deleteToRecycle, and without checking the deletor
    // or folder relations.
    if (gocb!=null) gocb.delete(theDefinition);
  }
  
  public void copyRightObject(SuperObjectClientBeanDefinition theDefinition,SuperObjectClientBean theLeftObject) throws java.lang.Exception
  {
    // The cast fails with a ClassCastException if the remote reference is not a
    // RelationObjectRemote. The copy itself runs through that remote call, with this relation and
    // the given left object as arguments.
    RelationObjectRemote remObj = (RelationObjectRemote)this.getRemoteReference();
    remObj.copyRightObject(this.sessionController, theDefinition, this, theLeftObject);
  }

  public boolean isConnectedObject() throws java.lang.Exception
  {
    // Always false, whatever the relation's attributes hold.
    return false;
  }
  
  public DirectoryUserObjectClientBean getAssociatedUser() throws java.lang.Exception
  {
    // The user associated with a relation is its creator.
    return this.getCreator();
  }
  
  /**
   * Left empty, so calling this on a relation hands no ACL further down.
   */
  public void leaveAclToSubObjects(AccessControlListObjectClientBean theAcl,GlobalObjectClientBeanDefinition theDefinition)  throws java.lang.Exception
  {
  }


  /**
   * Unlike the other right-object operations, this one does not catch failures. A missing right
   * object ends in an exception instead of being skipped.
   */
  protected void setSubObjectAcl(valdator.roi.ejb.client.beans.AccessControlListObjectClientBean theAcl,valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition theDefinition) throws Exception
  {
    GlobalObjectClientBean rightObj = this.getRightObject();
    // The definition comes from the right object itself, so it matches that object's class, and
    // the steps below fill it with only the ACL and two system options.
    SuperObjectClientBeanDefinition aclDef = rightObj.getNewDefinition(this.sessionController);

    // Copying these two system options from the caller's definition makes the update on the right
    // object run with the same settings.
    aclDef.setSystemOption("doNotEA",theDefinition.getSystemOption("doNotEA"));
    aclDef.setSystemOption("NewOwnerForPrivateACL",theDefinition.getSystemOption("NewOwnerForPrivateACL"));
    aclDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE,AttributeValue.newAttributeValueObject(theAcl));

    // The update is made on the right object; the relation's own attributes are not changed here.
    rightObj.update(aclDef);
  }

  /**
   * Left empty, so scope ACLs stop at the relation.
   */
  public void leaveScopeAclsToSubObjects(valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition theDefinition) throws Exception
  {
  }

  /*
   * Getter of the id of the LeftObject
   */
  @ObjDocAttribute("the id of the left object")
  public Long getLeftObjectId() throws java.lang.Exception
  {
    // Returns the id stored in the attribute without resolving it into a bean, so no lookup of the
    // referenced object is done.
    return this.getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getLong();
  }

  /*
   * Getter of the id of the RightObject
   */
  @ObjDocAttribute("the id of the right object")
  public Long getRightObjectId() throws java.lang.Exception
  {
    return this.getAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE).getLong();
  }
}
