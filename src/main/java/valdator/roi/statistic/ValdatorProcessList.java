/*
 * Exposes the thread trace groups held by Trace as a child of the dashboard. Its property map
 * lists each group and whether tracing is on, and the tracing switch survives the settings save
 * and load round trip. reset clears the trace info of every thread in every group. Trace is
 * accessed statically, so changes made here reach every caller of Trace.
 */
package valdator.roi.statistic;

import valdator.commons.cron.Trace;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.string.SerializableMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows currently running valdator processes
 *
 */
public class ValdatorProcessList extends SystemStatistic
{
	/**
	 * Built under DashboardStatistic's instance, so loading this class also initializes the
	 * dashboard singleton.
	 */
	public static final ValdatorProcessList instance = new ValdatorProcessList(DashboardStatistic.getInstance());

	public static ValdatorProcessList getInstance()
	{
		return instance;
	}

	protected ValdatorProcessList(final Statistic parent)
	{
		super(parent);
		setServiceStatus(ServiceStatus.NONE);
	}

	@SuppressWarnings("SpellCheckingInspection")
	public String getPropertyType()
	{
		return "processes";
	}

	public String getDescription()
	{
		return "Shows currently running valdator processes";
	}

	public String getShortDescription()
	{
		return "valdator Processes";
	}

	@Override
	public Map<String, Object> getPropertyMap(final int rc, final int depth)
	{
		final Map<String, Object> result = super.getPropertyMap(rc, depth);
		final ArrayList<Object> arr = new ArrayList<>();
		for (final Trace.Group group : Trace.getThreadGroups())
		{
			// Each group is added as its own property map, in the order getThreadGroups returns
			// them.
			final Map<String, Object> pmap = group.getPropertyMap(false);
			arr.add(pmap);
		}
		result.put("threadGroups", arr);
		result.put("traceEnabled", Trace.isEnabled());
		return result;
	}

	@Override
	public SerializableMap serializeSettings()
	{
		final SerializableMap data = super.serializeSettings();
		// Saved under threadTraceEnabled, the key deserializeSettings reads back.
		data.put("threadTraceEnabled", Trace.isEnabled());
		return data;
	}

	@Override
	public void deserializeSettings(final SerializableMap data)
	{
		super.deserializeSettings(data);
		// When the key is absent, tracing is switched off rather than left as it was.
		Trace.setEnabled(data.getBoolean("threadTraceEnabled", Boolean.FALSE));
	}

	@Override
	public void reset()
	{
		super.reset();
		for (final Trace.Group group : Trace.getThreadGroups())
		{
			for (final Trace.Info info : Trace.getThreadList(group.getName()))
			{
				// Only each thread's info is cleared. The groups themselves stay listed.
				info.clear();
			}
		}
	}
}
