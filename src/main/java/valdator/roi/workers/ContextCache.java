/*
 * Keeps one EngineContext per thread and replaces it lazily after reset() raises the generation
 * number.
 */
package valdator.roi.workers;

import valdator.commons.tuple.Pair;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.scripting.EngineContext;

/**
 * Per-thread cache of engine contexts, invalidated by bumping the generation.
 *
 */
public class ContextCache {
	private volatile int generation;

	private final ThreadLocal<Pair<Integer, EngineContext>> contexts =
			new ThreadLocal<Pair<Integer, EngineContext>>() {
				@Override
				protected Pair<Integer, EngineContext> initialValue() {
					return new Pair<>(generation, new EngineContext(
							false,
							SessionControllerAdmin.getService(ContextCache.class)));
				}
			};

	public EngineContext get()
	{
		final Pair<Integer, EngineContext> pair = contexts.get();
		// A stale generation discards this thread's context. The recursive call then gets a new
		// one from initialValue, stamped with the current generation.
		if (pair.getFirst() != generation)
		{
			contexts.remove();
			return get();
		}
		return pair.getSecond();
	}

	public void remove()
	{
		contexts.remove();
	}

	/**
	 * Invalidates every thread's context. Each thread rebuilds its own on its next get().
	 */
	public void reset()
	{
		generation++;
	}

}
