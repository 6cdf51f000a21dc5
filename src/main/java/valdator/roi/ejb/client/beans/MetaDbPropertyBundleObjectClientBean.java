/*
 * Client-side bean for a metadata property bundle that behaves as a folder bean. It differs only
 * by reporting its own class name and by handing out its own definition type when a new definition
 * is requested.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client Bean for the MetaDbPropertyBundleObject Class
 */
@ObjDoc( groups={ObjDoc.Group.METADB}, description="Client Bean for the MetaDbPropertyBundleObject Class")
public class MetaDbPropertyBundleObjectClientBean extends FolderObjectClientBean implements Serializable {

    /**
     * The Classname
     */
    public static String CLASS_NAME = "METADBPROPERTYBUNDLEOBJECT";


    /**
     *                    constructor for a non existing instance
     */
    public MetaDbPropertyBundleObjectClientBean() {
        super();
    }


    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(final SessionController _sessionController) throws Exception {
        // Each call builds a new definition bound to the given session controller; nothing is kept
        // on the bean.
        final MetaDbPropertyBundleObjectClientBeanDefinition myDef = new MetaDbPropertyBundleObjectClientBeanDefinition(_sessionController);
        return myDef;
    }


}
