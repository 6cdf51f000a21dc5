/*
 * Link object definition with no extra attributes; it passes the link class name to the folder
 * definition, so a link is set up like a folder, area name included, and the note link definition
 * extends it.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for LinkObjectClientBean.
 */
public class LinkObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public LinkObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, LinkObjectClientBean.CLASS_NAME);
	}

	public LinkObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
