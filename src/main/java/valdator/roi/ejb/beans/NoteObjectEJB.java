/*
 * Deletes note objects, first stripping the note when the definition carries the
 * SetExpirationDateInsteadOfDelete option: its content is truncated, recipient and leftward note
 * relations are removed, and it gets the special-behaviour flag.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

public class NoteObjectEJB extends FileObjectEJB implements SessionBean
{

  @Override
  public void delete(SessionController sc, SuperObjectClientBean object, SuperObjectClientBeanDefinition def,
      SuperObjectEntityRemote entityRemote) throws RemoteException, Exception
  {
    // Any non-null value enables the stripping; the option's value itself is never read.
    if (def.getSystemOption("SetExpirationDateInsteadOfDelete") != null)
    {
      NoteObjectClientBean note = (NoteObjectClientBean) object;
      // Inhalt leeren und Relationen löschen
      note.truncate(0l, true, false);
      note.removeAllRelationships(NoteRecipientRelationObjectClientBean.CLASS_NAME);
      RelationObjectClientBean[] rel = //
      note.getLeftwardRelations(NoteRelationObjectClientBean.CLASS_NAME);
      // A null result from the lookup skips the removal.
      if (rel != null)
        note.removeRelationship(rel);

      // XML Objekte an die Notiz hängen

      AttributeXMLObjectClientBean axo[] = note.getAllAttributeXmlObjects(true, false, false);
      if (axo != null)
      {
        // Each XML attribute object gets the note as its main object, and the note itself is given
        // the same main object below.
        for (AttributeXMLObjectClientBean a : axo)
          a.setMainObject(note);
      }

      // Main Object setzen
      note.setMainObject(note);
      // globales Flag setzen
      note.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR, GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
    }
    // Runs in both branches, so with the option set the parent delete receives the already
    // stripped note.
    super.delete(sc, object, def, entityRemote);
  }
}
