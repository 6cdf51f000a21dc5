/*
 * Declares a note recipient relation bean that only inherits allocation relation behaviour.
 */
package valdator.roi.ejb.beans;

public class NoteRecipientRelationObjectEJB extends AllocationRelationObjectEJB
{
  private static final long serialVersionUID = 1L;
}
