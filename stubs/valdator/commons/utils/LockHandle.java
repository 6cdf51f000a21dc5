package valdator.commons.utils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.LockHandle): a lock taken from a
 * {@link LockMaster}; close() releases it.
 */
public interface LockHandle extends AutoCloseable {

	void close();
}
