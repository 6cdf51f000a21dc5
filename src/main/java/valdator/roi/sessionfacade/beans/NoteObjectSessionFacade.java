/*
 * Creates and updates note objects. When a parent object has been given through setParentObject,
 * the note inherits the parent's ACL, scope ACLs and main object and is tied to the parent through
 * setNote. The constructor installs the note bean definition along with the file, media and link
 * object definitions, their relation definitions and relation class names, for use by the
 * allocation-file superclass. Both create and update run in their own transaction, copy the
 * parent's attributes before the superclass call and adjust the parent link after it.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FileRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteFileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteLinkObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteMediaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class NoteObjectSessionFacade extends AllocationFileObjectSessionFacade {

	/**
	 * Stays set for every later create and update on this facade until setParentObject replaces
	 * it; null means no attributes are inherited and no link is made.
	 */
	private GlobalObjectClientBean 	parentObject = null;
	
	public NoteObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new NoteObjectClientBeanDefinition(sessionController));
		setFileRelationDefinition(new FileRelationObjectClientBeanDefinition(sessionController));
		setMediaRelationDefinition(new MediaRelationObjectClientBeanDefinition(sessionController));
		setLinkRelationDefinition(new LinkRelationObjectClientBeanDefinition(sessionController));
		setFileDefinition(new NoteFileObjectClientBeanDefinition(sessionController));
		setMediaDefinition(new NoteMediaObjectClientBeanDefinition(sessionController));
		setLinkDefinition(new NoteLinkObjectClientBeanDefinition(sessionController));
		setLinkRelationClassName(LinkRelationObjectClientBean.CLASS_NAME);
		setFileRelationClassName(FileRelationObjectClientBean.CLASS_NAME);
		setMediaRelationClassName(MediaRelationObjectClientBean.CLASS_NAME);
	}

    @Override
    public GlobalObjectClientBean create() throws Exception {
        NoteObjectClientBean nocb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // The attributes are set before super.create so the new note is stored with the
            // parent's ACL, scope ACLs and main object.
            if (parentObject!=null) {
            	setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());  
            	setScopeACLs(parentObject.getScopeAcls());
            	setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
            }
            nocb = (NoteObjectClientBean)super.create();
            if (parentObject!=null) {
                // Done after the create, once the note bean exists to be handed to the parent.
                parentObject.setNote(nocb);
            }
            rth = completeTransaction(rth);
        } catch (Exception e) {
        	ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return(nocb);
    }
   
    @Override
    public GlobalObjectClientBean update() throws Exception {
        NoteObjectClientBean nocb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            if (parentObject!=null) {
            	setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());  
            	setScopeACLs(parentObject.getScopeAcls());
            	setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
            }
            nocb = (NoteObjectClientBean)super.update();
            if (parentObject!=null) {
                // The note's leftward relations of the note relation class show which object the
                // note is currently attached to.
                RelationObjectClientBean[] rel = nocb.getLeftwardRelations(NoteRelationObjectClientBean.CLASS_NAME);
                // With exactly one relation, the note is detached and reattached only if that
                // relation's left object differs from parentObject; the same parent means nothing
                // changes. With no array, or a length other than one, setNote is called
                // unconditionally.
                if (rel != null && rel.length == 1) {
                    if(!rel[0].getLeftObject().equals(parentObject)) {
                        // For example, a note moved from parent P1 to P2 has one relation whose
                        // left object is P1. That relation is removed before P2.setNote links the
                        // note.
                        nocb.removeRelationship(rel);
                        parentObject.setNote(nocb);
                    }
                } else {
                    parentObject.setNote(nocb);
                }
            }
            rth = completeTransaction(rth);
        } catch (Exception e) {
        	ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return(nocb);
    }

    public void setParentObject(GlobalObjectClientBean parentObject) {
    	this.parentObject = parentObject;
    }
}
