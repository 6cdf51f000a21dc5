/*
 * Client-side bean for the relation whose left object is a directory group, carrying one boolean
 * primary-group attribute. Every deletion path funnels into delete(def): deleteRightObject and the
 * no-argument delete both call it. delete(def) holds the left group, deletes the relation through
 * the superclass, then runs the group's after-member-removed hook with the same definition.
 * getNewDefinition supplies a GroupMemberRelationObjectClientBeanDefinition for creating new
 * relations.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = { ObjDoc.Group.USERMANAGEMENT, ObjDoc.Group.RELATION }, description = "Client Bean for the GroupMemberRelationObject Class")
public class GroupMemberRelationObjectClientBean extends RelationObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "GROUPMEMBERRELATIONOBJECT";

   public static final String PRIMARYGROUP_ATTRIBUTE = "PRIMARYGROUP";

   // constructor
   public GroupMemberRelationObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new GroupMemberRelationObjectClientBeanDefinition(sessionController);
   }

   @Override
   public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception
   {
      // Deleting the right object is done by deleting this relation through delete(def), so the
      // group's after-removal hook still runs.
      this.delete(def);
   }

   @Override
   public void delete() throws Exception
   {
      // A null definition is passed on, so executeAfterMemberRemoved also receives null.
      this.delete(null);
   }
   
   @Override
   public void delete(SuperObjectClientBeanDefinition def) throws Exception
   {
      // The group is fetched before super.delete so the reference is already held when the
      // relation is removed. The cast throws ClassCastException if the left object is not a
      // DirectoryGroupObjectClientBean.
      final DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) getLeftObject();
      super.delete(def);
      group.executeAfterMemberRemoved(def);
   }

   public void setPrimaryGroup(boolean value) throws Exception
   {
      setAttribute(PRIMARYGROUP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   @ObjDocAttribute("the primary group")
   public boolean getPrimaryGroup() throws Exception
   {
      return getAttribute(PRIMARYGROUP_ATTRIBUTE).getBoolean();
   }


}
