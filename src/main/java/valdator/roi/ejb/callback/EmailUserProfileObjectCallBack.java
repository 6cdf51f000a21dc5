/*
 * Callbacks for e-mail user profiles. Before create, a missing name defaults to the class name.
 * After create and after update, an update event is sent for the profile's directory user rather
 * than for the profile itself. Each hook ends by calling the extended user profile base callback,
 * so base behaviour always follows these steps.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.SessionController;

public class EmailUserProfileObjectCallBack extends CustomExtendedUserProfileObjectCallBack {

	/**
	 * Sets the name attribute if neccessary
	 */
	@Override
	public void executeBeforeCreate(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def) throws Exception {
		// A name given by the caller is kept; only a missing one is filled, so every unnamed
		// profile is named EmailUserProfileObjectClientBean.CLASS_NAME.
		if (def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE) == null) {
			def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
					new AttributeValueString(EmailUserProfileObjectClientBean.CLASS_NAME));
		}
		super.executeBeforeCreate(sessionController, def);
	}

	@Override
	public void executeAfterUpdate(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def, final SuperObjectClientBean clientBean) throws Exception {
		eventForTextIndex(sessionController, def, clientBean);

		super.executeAfterUpdate(sessionController, def, clientBean);
	}

	@Override
	public void executeAfterCreate(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def, final SuperObjectClientBean clientBean) throws Exception {
		eventForTextIndex(sessionController, def, clientBean);

		super.executeAfterCreate(sessionController, def, clientBean);
	}

	/**
	 * The event names the directory user, resolved through the session, and carries the same
	 * definition for both create and update.
	 */
	private void eventForTextIndex(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def, final SuperObjectClientBean clientBean) throws Exception {
		EmailUserProfileObjectClientBean emailUserProfile = (EmailUserProfileObjectClientBean) clientBean;

		// den Index eventuell aktualisieren
		sendUpdateEvent(emailUserProfile.getDirectoryUserObject(sessionController), def);
	}

}
