/*
 * Definition for the ENTITYOBJECT class: the one-argument constructor binds
 * EntityObjectClientBean.CLASS_NAME, and the two-argument one lets subclasses supply their own
 * class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * ClientBeanDefinition for EntityObjectObjects
 *
 */
public class EntityObjectClientBeanDefinition extends FolderDocumentObjectClientBeanDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	public EntityObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		super(sessionController, EntityObjectClientBean.CLASS_NAME);
	}

	public EntityObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

}
