/*
 * Note relation definition that hands the note relation class name to the allocation relation
 * definition and declares nothing else; the two-argument form lets a subclass substitute its own
 * name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for NoteRelationObjectClientBean.
 */
public class NoteRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public NoteRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, NoteRelationObjectClientBean.CLASS_NAME);
	}

	public NoteRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
