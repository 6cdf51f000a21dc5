/*
 * Client-side bean for a note media object, extending the object media bean. It reports its own
 * class name, builds its own definition type per call, and answers false when asked whether
 * history should be made.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client Bean for the NoteMediaObject Class
 */
@ObjDoc( groups={ObjDoc.Group.NOTE}, description="Client Bean for the NoteMediaObject Class")
public class NoteMediaObjectClientBean extends ObjectMediaObjectClientBean implements Serializable {

    /**
     * The Classname
     */
    public static String CLASS_NAME = "NOTEMEDIAOBJECT";

    /**
     *                    constructor for a non existing instance
     */
    public NoteMediaObjectClientBean() {
        super();
    }

    
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController _sessionController) throws Exception {
        // The definition is created fresh for the given session controller and not stored on the
        // bean.
        NoteMediaObjectClientBeanDefinition myDef = new NoteMediaObjectClientBeanDefinition(_sessionController);
        return myDef;
    }


    @Override
    public boolean shouldMakeHistory() {
        return false;
    }
    
    
    
}
