package valdator.commons.statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemObjectReference): an
 * object that a log entry can name.
 */
public interface SystemObjectReference {
}
