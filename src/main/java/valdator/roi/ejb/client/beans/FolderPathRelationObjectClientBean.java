/*
 * Client bean for folder path relation objects. It supplies a matching definition and forwards
 * rebuildCycleCeck, with the session, to the remote interface.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.FolderPathRelationObjectRemote;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Bean that represents all Relation Objects
 * 
 * 
 */
@ObjDoc(groups = { ObjDoc.Group.FOLDER, ObjDoc.Group.RELATION }, description = "Client Bean for the DataBaseObject Class")
public class FolderPathRelationObjectClientBean extends FolderRelationObjectClientBean implements Serializable {
	// FolderPathRelationObjectClientBeanDefinition can use this to name the class.
	public static String CLASS_NAME = "FOLDERPATHRELATIONOBJECT";

	public static String RIGHTOBJECTNAME_ATTRIBUTE = "RIGHTOBJECTNAME";
	public static String LEFTOBJECTCOPY_ATTRIBUTE = "LEFTOBJECTCOPY";

	public FolderPathRelationObjectClientBean() {
		super();
	}

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderPathRelationObjectClientBeanDefinition(sessionController);
	}

	// Casts the remote reference to FolderPathRelationObjectRemote, then passes the session
	// controller and the given definition.
	public void rebuildCycleCeck(FolderPathRelationObjectClientBeanDefinition definition) throws Exception {
		((FolderPathRelationObjectRemote) getRemoteReference()).rebuildCycleCeck(sessionController, definition);
	}
}
