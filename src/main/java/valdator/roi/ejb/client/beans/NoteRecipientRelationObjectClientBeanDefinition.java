/*
 * Definition for the note-recipient relation. The one-argument constructor fixes the class name to
 * NoteRecipientRelationObjectClientBean.CLASS_NAME; the two-argument one passes another class name
 * through to the allocation-relation definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

public class NoteRecipientRelationObjectClientBeanDefinition extends
    AllocationRelationObjectClientBeanDefinition
{

  private static final long serialVersionUID = 1L;

  public NoteRecipientRelationObjectClientBeanDefinition(final SessionController sessionController)
      throws Exception
  {
    super(sessionController, NoteRecipientRelationObjectClientBean.CLASS_NAME);
  }

  public NoteRecipientRelationObjectClientBeanDefinition(final SessionController sessionController,
      final String className) throws Exception
  {
    super(sessionController, className);
  }

}
