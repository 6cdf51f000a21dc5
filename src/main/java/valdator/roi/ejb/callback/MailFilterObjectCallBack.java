/*
 * Enforces admin-only rules on mail filter definitions. Before creation it defaults SORTORDER to
 * the definition's id, resets a requested GLOBAL flag to false for non-admins, and rejects ACTION
 * values 6 and 7 from non-admins. Before update only the ACTION rule is checked, against the
 * ACTION value carried in the update definition.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.MailFilterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

/**
 * Blocks setting of the attribute GLOBAL in creation when not admin. 
 *
 */
public class MailFilterObjectCallBack extends CustomFileObjectCallBack 
{
	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception 
	{
		MailFilterObjectClientBeanDefinition focbd = (MailFilterObjectClientBeanDefinition) def;
		if (def.getAttribute("SORTORDER") == null) 
		{
			// A filter created without a sort order gets the definition's id as its SORTORDER
			// value.
			def.setAttribute("SORTORDER",AttributeValue.newAttributeValueObject(def.getId()));
		}

		AttributeValue av =  def.getAttribute("GLOBAL");
        // Only a GLOBAL value of true is touched: it is quietly reset to false for a non-admin and
        // kept for an admin. A missing or false value is left as it is.
        if (av!=null && av.getBoolean()) {
            if (!sessionController.isAdminEnabled()) def.setAttribute("GLOBAL", AttributeValue.newAttributeValueObject(false));
        }
		
		AttributeValue avAction =  def.getAttribute("ACTION");
		
		// actions 7 and 6 are the JS and workflow actions
		if(avAction != null && !sessionController.isAdminEnabled() && (avAction.getInteger() == 7 || avAction.getInteger() == 6))
		{
			// Thrown before the superclass call, so the create is stopped here.
			throw new Exception("Only admin is allowed to set JS or Workflow action in mail filter");
		}
		
		super.executeBeforeCreate(sessionController, def);
	}
	
	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
	
		// Only the ACTION value in the update definition is checked. An update that does not carry
		// ACTION passes without a check.
		AttributeValue avAction =  def.getAttribute("ACTION");
		
		// actions 7 and 6 are the JS and workflow actions
		if(avAction != null && !sessionController.isAdminEnabled() && (avAction.getInteger() == 7 || avAction.getInteger() == 6))
		{
			throw new Exception("Only admin is allowed to set JS or Workflow action in mail filter");
		}
		
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}	
}
