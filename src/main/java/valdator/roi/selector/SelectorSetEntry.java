/*
 * Sort key for SelectorSet entries: selector priority, then insertion order.
 */
package valdator.roi.selector;

class SelectorSetEntry<T> implements Comparable<SelectorSetEntry<T>>  {

	final T id;
	final Selector selector;
	private final int order;

	public SelectorSetEntry(T id, Selector selector, int order) {
		this.id = id;
		this.selector = selector;
		this.order = order;
	}

	@Override
	public int compareTo(SelectorSetEntry<T> o) {
		int result = -(selector.getPriority().compareTo(o.selector.getPriority()));
		if (result != 0) {
			return result;
		}
		// Ties favour the later entry: this order 1 against 0 gives 0 - 1 = -1, so entry 1 sorts
		// first.
		return o.order - order;
	}
}
