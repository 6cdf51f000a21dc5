package valdator.commons.statistic;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.StatisticDetail): one result
 * line of a check.
 */
public class StatisticDetail {
	public String title;
	public String detail;
	public String unit;
	public Statistic.PerformanceStatus performanceStatus;
	public Double actualValue;
	public Double referenceValue;
	public SystemLink link;

	public Map<String, Object> getPropertyMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("title", title);
		map.put("detail", detail);
		map.put("unit", unit);
		map.put("performanceStatus", performanceStatus == null ? null : performanceStatus.name());
		map.put("actualValue", actualValue);
		map.put("referenceValue", referenceValue);
		if (link != null) {
			map.put("link", link.getLink());
			map.put("linkDescription", link.getDescription());
		}
		return map;
	}
}
