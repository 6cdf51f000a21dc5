/*
 * Client-side bean for a metadata property group that behaves as a folder bean. It differs only by
 * reporting its own class name and by returning its own definition type when a new definition is
 * requested.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client Bean for the MetaDbPropertyGroupObject Class
 */
@ObjDoc( groups={ObjDoc.Group.METADB}, description="Client Bean for the MetaDbPropertyGroupObject Class")
public class MetaDbPropertyGroupObjectClientBean extends FolderObjectClientBean implements Serializable {

    /**
     * The Classname
     */
    public static String CLASS_NAME = "METADBPROPERTYGROUPOBJECT";


    /**
     *                    constructor for a non existing instance
     */
    public MetaDbPropertyGroupObjectClientBean() {
        super();
    }


    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(final SessionController _sessionController) throws Exception {
        // Each call builds a new definition bound to the given session controller; nothing is kept
        // on the bean.
        final MetaDbPropertyGroupObjectClientBeanDefinition myDef = new MetaDbPropertyGroupObjectClientBeanDefinition(_sessionController);
        return myDef;
    }


}
