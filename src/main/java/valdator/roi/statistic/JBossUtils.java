/*
 * Reads JBoss MBean attributes as text through the JMX console adaptor's Server helper. It
 * converts the message cache's high and max memory marks into byte counts.
 */
package valdator.roi.statistic;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

import org.jboss.jmx.adaptor.control.AttrResultInfo;
import org.jboss.jmx.adaptor.control.Server;
import org.jboss.jmx.adaptor.model.MBeanData;

public class JBossUtils
{
	@SuppressWarnings("SameParameterValue")
	public static String getValueFromJBoss(final String name, final String attribute) throws Exception
	{
		String value = null;
		final MBeanData data = Server.getMBeanData(name);
		final MBeanInfo mbeanInfo = data.getMetaData();
		final MBeanAttributeInfo[] attributeInfo = mbeanInfo.getAttributes();
		for (int i = 0; i < attributeInfo.length; i++)
		{
			final MBeanAttributeInfo attrInfo = attributeInfo[i];
			final String attrName = attrInfo.getName();
			if (attrName.equals(attribute))
			{
				final AttrResultInfo attrResult = Server.getMBeanAttributeResultInfo(name, attrInfo);
				value = attrResult.getAsText();
				break;
			}
		}
		return value;
	}
	
	public static long getJmsHighMemoryMark() throws Exception
	{
		// The attribute text is treated as megabytes and scaled to bytes, e.g. 50 becomes
		// 52,428,800. A missing attribute gives null, on which parseLong throws
		// NumberFormatException.
		final long value = Long.parseLong(getValueFromJBoss("jboss.mq:service=MessageCache", "HighMemoryMark"));
		return value * 1024 * 1024;
	}

	public static long getJmsMaxMemoryMark() throws Exception
	{
		final long value = Long.parseLong(getValueFromJBoss("jboss.mq:service=MessageCache", "MaxMemoryMark"));
		// Same megabyte-to-byte scaling as the high mark, applied to MaxMemoryMark.
		return value * 1024 * 1024;
	}
}
