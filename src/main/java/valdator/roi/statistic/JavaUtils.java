/*
 * Finds JVM launch arguments by case-insensitive prefix and parses memory sizes written with an
 * optional g, m or k suffix into bytes.
 */
package valdator.roi.statistic;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

public class JavaUtils
{
	/**
	 * Returns -1 when no argument starts with param. For example, "-Xmx" matching "-xmx512m"
	 * leaves "512m", which gives 512 × 1,048,576 = 536,870,912. A value with no known suffix is
	 * parsed as plain bytes.
	 */
	public static long getMemory(final String param)
	{
		long l = -1;
		String v = getParam(param);
		if (null != v)
		{
			final String unit = v.substring(v.length() - 1);
			long multiplier = 1;
			switch (unit)
			{
			case "g":
				multiplier = 1024 * 1024 * 1024;
				break;

			case "m":
				multiplier = 1024 * 1024;
				break;

			case "k":
				multiplier = 1024;
				break;

			default:
				break;
			}
			if (multiplier > 1)
			{
				v = v.substring(0, v.length() - 1);
			}
			l = Long.parseLong(v);
			l = l * multiplier;
		}
		return l;
	}

	public static String getParam(String param)
	{
		param = param.toLowerCase();
		final RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
		final List<String> aList = bean.getInputArguments();
		for (String p : aList)
		{
			p = p.toLowerCase();
			// Returns the rest of the first matching argument, already lowercased, which is why
			// getMemory only checks lowercase suffixes.
			if (p.startsWith(param)) return p.substring(param.length());
		}
		return null;
	}
}
