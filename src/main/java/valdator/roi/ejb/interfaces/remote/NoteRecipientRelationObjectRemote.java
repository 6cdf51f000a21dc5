package valdator.roi.ejb.interfaces.remote;

/**
 * Beschreibung: Remote-Schnittstelle der Empfaenger-Relation von Notizen.
 */
public interface NoteRecipientRelationObjectRemote
	extends AllocationRelationObjectRemote
{

}
