package valdator.roi.selector;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Keeps id and selector pairs ordered by selector priority, highest first, with later additions
 * first on ties, and answers which ids select an object by walking that order.
 */
public class SelectorSet<T> {

	private final SortedSet<SelectorSetEntry<T>> selectors = new TreeSet<SelectorSetEntry<T>>();
	/**
	 * Gives each entry its own order value, so entries with equal priority still compare unequal
	 * and the TreeSet keeps them.
	 */
	private int order;

	public void add(T id, Selector selector) {
		selectors.add(new SelectorSetEntry<>(id, selector, order++));
	}

	public T selecting(GlobalObjectClientBean object) {
		for (SelectorSetEntry<T> entry : selectors) {
			if (entry.selector.selects(object)) {
				// The first selecting entry in priority order wins; null means none selects.
				return entry.id;
			}
		}
		return null;
	}

	public T selecting(SessionController sessionController, BaseObject object) {
		for (SelectorSetEntry<T> entry : selectors) {
			if (entry.selector.selects(sessionController, object)) {
				return entry.id;
			}
		}
		return null;
	}

	public List<T> allSelecting(GlobalObjectClientBean object) {
		List<T> ids = new ArrayList<>();
		for (SelectorSetEntry<T> entry : selectors) {
			// Ids already collected skip their selector, so each id appears once, in the order of
			// its first selecting entry.
			if (ids.contains(entry.id)) {
				continue;
			}
			if (entry.selector.selects(object)) {
				ids.add(entry.id);
			}
		}
		return ids;
	}

	public List<T> allSelecting(SessionController sessionController, BaseObject object) {
		List<T> ids = new ArrayList<>();
		for (SelectorSetEntry<T> entry : selectors) {
			if (ids.contains(entry.id)) {
				continue;
			}
			if (entry.selector.selects(sessionController, object)) {
				ids.add(entry.id);
			}
		}
		return ids;
	}
}
