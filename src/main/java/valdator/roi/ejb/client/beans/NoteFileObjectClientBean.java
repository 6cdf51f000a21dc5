/*
 * Client-side bean for a note file, extending the object file bean. It reports its own class name
 * and builds its own definition type per call, bound to the given session controller. When asked
 * whether history should be made, it always answers false.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client Bean for the NoteFileObject Class
 */
@ObjDoc( groups={ObjDoc.Group.NOTE}, description="Client Bean for the NoteFileObject Class")
public class NoteFileObjectClientBean extends ObjectFileObjectClientBean implements Serializable {

    /**
     * The Classname
     */
    public static String CLASS_NAME = "NOTEFILEOBJECT";

    /**
     *                    constructor for a non existing instance
     */
    public NoteFileObjectClientBean() {
        super();
    }
    
    
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController _sessionController) throws Exception {
        NoteFileObjectClientBeanDefinition myDef = new NoteFileObjectClientBeanDefinition(_sessionController);
        return myDef;
    }
    
    
    @Override
    public boolean shouldMakeHistory() {
        return false;
    }
}
