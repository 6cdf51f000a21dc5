// Stand-in for org.jboss.jmx.adaptor.model.MBeanData of the JBoss 4 jmx-console (no registry
// serves it): an MBean's object name with its MBeanInfo from the platform MBeanServer.
package org.jboss.jmx.adaptor.model;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

public class MBeanData {

	private final ObjectName objectName;

	private final MBeanInfo metaData;

	public MBeanData(ObjectName objectName, MBeanInfo metaData) {
		this.objectName = objectName;
		this.metaData = metaData;
	}

	public MBeanInfo getMetaData() {
		return metaData;
	}
}
