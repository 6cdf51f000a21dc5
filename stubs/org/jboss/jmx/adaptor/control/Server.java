// Stand-in for org.jboss.jmx.adaptor.control.Server of the JBoss 4 jmx-console (no registry
// serves it): MBean lookups go to the platform MBeanServer, where the host registers the services.
package org.jboss.jmx.adaptor.control;

import java.lang.management.ManagementFactory;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.jmx.adaptor.model.MBeanData;

public class Server {

	public static MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}

	/**
	 * The name and description of the MBean with the given object name.
	 */
	public static MBeanData getMBeanData(String name) throws Exception {
		ObjectName objectName = new ObjectName(name);
		return new MBeanData(objectName, getMBeanServer().getMBeanInfo(objectName));
	}

	/**
	 * The current value of the attribute of the MBean.
	 */
	public static AttrResultInfo getMBeanAttributeResultInfo(String name, MBeanAttributeInfo attrInfo) throws Exception {
		Object value = getMBeanServer().getAttribute(new ObjectName(name), attrInfo.getName());
		return new AttrResultInfo(attrInfo.getName(), value);
	}
}
