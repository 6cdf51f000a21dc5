/*
 * Adds nothing to NoteRecipientRelationObjectCallBack; all behaviour is inherited unchanged.
 */
package valdator.roi.ejb.callback;

public class CustomNoteRecipientRelationObjectCallBack extends NoteRecipientRelationObjectCallBack {

}
