/*
 * Builds the dashboard's property map on top of the inherited one. It adds the root statistic's
 * sticky log entries, a server status and text derived from them, the pinned measurements, and the
 * statistics currently logging at DEBUG. The singleton is built with the no-argument constructor
 * rather than under a parent group. Its own service status is set to NONE.
 */
package valdator.roi.statistic;

import valdator.commons.logging.LogEntry;
import valdator.commons.statistic.RootStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticBase;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.measurement.Measurement;
import valdator.commons.string.SerializableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashboardStatistic extends SystemStatistic
{
	public static final DashboardStatistic instance = new DashboardStatistic();

	public static DashboardStatistic getInstance()
	{
		return instance;
	}

	protected DashboardStatistic()
	{
		setServiceStatus(ServiceStatus.NONE);
		setSort(0);
	}

	public String getPropertyType()
	{
		return "dashboard";
	}

	public String getDescription()
	{
		return "Support tool dashboard";
	}

	public String getShortDescription()
	{
		return "Dashboard";
	}

	@Override
	public Map<String, Object> getPropertyMap(final int rc, final int depth)
	{
		final Map<String, Object> result = super.getPropertyMap(rc, depth);

		final StatisticBase root = (StatisticBase) RootStatistic.getInstance();
		final List<Object> stickies = root.stickyLogToPropertyMap();
		result.put("sticky", stickies);

		String serverStatus = "ok";
		String serverStatusText = "Your valdator core server is working fine.";
		// Status is chosen in priority order. An ERROR from the root's composite task status wins.
		// Otherwise any sticky entry gives "alert" with the notification text, even when the
		// status is WARN. Only then does WARN give the sub-system text. For example, WARN with two
		// stickies yields "Active notifications require your attention."
		final String status = getErrorStatus(root.getCompositeTaskStatus());
		if ("ERROR".equals(status))
		{
			serverStatus = "error";
			serverStatusText = "Your valdator core server has detected a problem.";
		}
		else if (stickies.size() > 0)
		{
			serverStatus = "alert";
			serverStatusText = "Active notifications require your attention.";
		}
		else if ("WARN".equals(status))
		{
			serverStatus = "alert";
			serverStatusText = "A sub-system requires your attention.";
		}

		result.put("serverStatus", serverStatus);
		result.put("serverStatusText", serverStatusText);

		final List<Object> lo = new ArrayList<>();
		// Each pinned measurement is added as its own property map, in the order
		// getPinnedMeasurements returns them.
		for (final Measurement m : RootStatistic.getPinnedMeasurements())
		{
			lo.add(m.getPropertyMap(false));
		}
		result.put("measurements", lo);
		result.put("debugLoggers", getDebugLoggers(RootStatistic.getInstance(), new SerializableMap()));
		return result;
	}

	/**
	 * Ids are matched by their string forms, so distinct Id objects with the same text both match.
	 * The result is empty when no pinned measurement has that id.
	 */
	public List<Measurement> getMeasurementList(final Measurement.Id id)
	{
		final List<Measurement> result = new ArrayList<>();
		for (final Measurement m : RootStatistic.getPinnedMeasurements())
		{
			if (m.getId().toString().equals(id.toString()))
			{
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * Walks the tree depth-first from parent. It records name to link for each node at DEBUG level
	 * that has a qualifying name, filling the one map passed down through every recursion level. A
	 * later node with an equal name overwrites the earlier entry.
	 */
	private SerializableMap getDebugLoggers(final Statistic parent, final SerializableMap result)
	{
		if (parent.getLogLevel() == LogEntry.Severity.DEBUG && parent.getQualifyingName() != null)
		{
			result.put(parent.getName(), parent.getLink());
		}
		for (final Statistic child : parent.getChildren())
		{
			getDebugLoggers(child, result);
		}
		return result;
	}
}
