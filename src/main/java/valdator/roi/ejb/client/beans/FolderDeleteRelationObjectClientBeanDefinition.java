/*
 * Definition bean for folder delete relations. FolderObjectClientBean.addDeletedItem creates one,
 * sets its direct flag through the inherited setAttribute and then links the deleted item to the
 * folder with it.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for FolderDeleteRelationObjectClientBean.
 */
public class FolderDeleteRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public FolderDeleteRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, FolderDeleteRelationObjectClientBean.CLASS_NAME);
	}

	public FolderDeleteRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
