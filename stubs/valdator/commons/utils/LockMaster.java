package valdator.commons.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.LockMaster): read/write locks per
 * key (shared or exclusive), kept only while someone holds or waits for them.
 */
public class LockMaster<K> {

	private final Map<K, Entry> locks = new HashMap<>();

	private class Entry {
		final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		int users;
	}

	private Entry acquire(K key) {
		synchronized (locks) {
			Entry e = locks.computeIfAbsent(key, k -> new Entry());
			e.users++;
			return e;
		}
	}

	private void release(K key, Entry e) {
		synchronized (locks) {
			if (--e.users == 0) locks.remove(key);
		}
	}

	/**
	 * Waits for the lock of the key.
	 */
	public LockHandle lock(K key, boolean exclusive) throws InterruptedException {
		Entry e = acquire(key);
		Lock l = exclusive ? e.lock.writeLock() : e.lock.readLock();
		try {
			l.lockInterruptibly();
		} catch (InterruptedException ie) {
			release(key, e);
			throw ie;
		}
		return handle(key, e, l);
	}

	/**
	 * The lock of the key if it is free now, else null.
	 */
	public LockHandle tryLock(K key, boolean exclusive) {
		Entry e = acquire(key);
		Lock l = exclusive ? e.lock.writeLock() : e.lock.readLock();
		if (!l.tryLock()) {
			release(key, e);
			return null;
		}
		return handle(key, e, l);
	}

	private LockHandle handle(K key, Entry e, Lock l) {
		return new LockHandle() {
			private boolean closed;

			public synchronized void close() {
				if (closed) return;
				closed = true;
				l.unlock();
				release(key, e);
			}
		};
	}
}
