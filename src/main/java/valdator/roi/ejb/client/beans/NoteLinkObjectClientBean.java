/*
 * Client-side bean for a note link, extending the link bean. It adds nothing but its own class
 * name and a definition factory returning its own definition type.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client Bean for the NoteLinkObject Class
 */
@ObjDoc( groups={ObjDoc.Group.NOTE}, description="Client Bean for the NoteLinkObject Class")
public class NoteLinkObjectClientBean extends LinkObjectClientBean implements Serializable {

    /**
     * The Classname
     */
    public static String CLASS_NAME = "NOTELINKOBJECT";

    /**
     *                    constructor for a non existing instance
     */
    public NoteLinkObjectClientBean() {
        super();
    }
    
    
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController _sessionController) throws Exception {
        // A new definition bound to the given session controller is created on each call.
        NoteLinkObjectClientBeanDefinition myDef = new NoteLinkObjectClientBeanDefinition(_sessionController);
        return myDef;
    }

}
