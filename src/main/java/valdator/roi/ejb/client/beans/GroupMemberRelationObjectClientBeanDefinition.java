/*
 * Describes a group-membership relation by adding a primary-group flag to what the relation
 * definition already lets a caller set, such as the left and right objects.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for GroupMemberRelationObjectClientBean.
 */
public class GroupMemberRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public GroupMemberRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, GroupMemberRelationObjectClientBean.CLASS_NAME);
	}

	public GroupMemberRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	/**
	 * The primitive boolean goes straight to newAttributeValueObject, so this attribute can be set
	 * to true or false but not to null.
	 */
	public void setPrimaryGroup(boolean value) throws Exception
	{
		setAttribute(GroupMemberRelationObjectClientBean.PRIMARYGROUP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
