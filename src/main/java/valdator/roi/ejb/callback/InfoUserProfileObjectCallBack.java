/*
 * After an info user profile is created or updated, sends an update event for the directory user
 * linked to it, then runs the superclass handling. In both hooks the event goes out first.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class InfoUserProfileObjectCallBack extends CustomExtendedUserProfileObjectCallBack {

    @Override
    public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        eventForTextIndex(sessionController, def, clientBean);
        super.executeAfterUpdate(sessionController, def, clientBean);
    }
    
    @Override
    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        eventForTextIndex(sessionController, def, clientBean);
        super.executeAfterCreate(sessionController, def, clientBean);
    }
    
    /**
     * The bean must be an InfoUserProfileObjectClientBean. The linked directory user is resolved
     * through the session controller and passed to the inherited sendUpdateEvent together with the
     * definition.
     */
    private void eventForTextIndex(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        InfoUserProfileObjectClientBean infoUserProfile = (InfoUserProfileObjectClientBean) clientBean;
        this.sendUpdateEvent(infoUserProfile.getDirectoryUserObject(sessionController), def);
    }

}
