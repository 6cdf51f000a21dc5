package valdator.commons.statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.PerformanceValueHolder): one
 * benchmark result (value against reference value).
 */
public class PerformanceValueHolder {
	public String title;
	public String detail;
	public String unit;
	public double performanceValue;
	public double performanceReferenceValue;
}
