package valdator.commons.utils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.Holder): a mutable reference.
 */
public class Holder<T> {
	public T value;
}
