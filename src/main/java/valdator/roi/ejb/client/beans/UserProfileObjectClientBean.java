/*
 * Client bean for user profile objects. It resolves the linked directory user through the
 * DIRECTORYUSEROBJECT attribute and supplies a UserProfileObjectClientBeanDefinition as its
 * definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(
    groups = { ObjDoc.Group.USERMANAGEMENT },
    description = "Client Bean for the UserProfileObject Class")
public class UserProfileObjectClientBean extends GlobalObjectClientBean implements Serializable {
    public static String CLASS_NAME = "USERPROFILEOBJECT";
    public static String DIRECTORYUSEROBJECT_ATTRIBUTE = "DIRECTORYUSEROBJECT";
    

    // Turns the attribute value into a client bean for the given session and casts it. A reference
    // to any other class fails with a ClassCastException.
    public DirectoryUserObjectClientBean getDirectoryUserObject(SessionController sessionController) throws Exception {
        return (DirectoryUserObjectClientBean) getAttribute(DIRECTORYUSEROBJECT_ATTRIBUTE).getGlobalObjectClientBean(
                sessionController);
    }

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
                return new UserProfileObjectClientBeanDefinition(sessionController);
    }         

}
