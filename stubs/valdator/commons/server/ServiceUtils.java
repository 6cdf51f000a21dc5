package valdator.commons.server;

import java.util.ArrayList;
import java.util.List;

import valdator.commons.logging.Log;

/**
 * Stands in for the maker's commons library (valdator.commons.server.ServiceUtils): the server's start
 * phases. Handlers given to whenStarted / whenAutoUpdateFinished wait until the host fires the phase
 * ({@link #started()}, then {@link #finishAutoupdate()}); given after that, they run at once. Handlers run
 * in the firing (or calling) thread, in the order given; one that throws is logged.
 */
public class ServiceUtils {

	private static final Phase startedPhase = new Phase("started");
	private static final Phase autoupdatePhase = new Phase("auto update finished");

	public static void whenStarted(Runnable handler) {
		startedPhase.when(handler);
	}

	public static void whenAutoUpdateFinished(Runnable handler) {
		autoupdatePhase.when(handler);
	}

	/**
	 * True once the auto update has finished.
	 */
	public static boolean autoupdateFinished() {
		return autoupdatePhase.isFired();
	}

	/**
	 * Called by the host when the server has started: runs the whenStarted handlers.
	 */
	public static void started() {
		startedPhase.fire();
	}

	/**
	 * Called by the host when the auto update has finished: runs the whenAutoUpdateFinished handlers.
	 */
	public static void finishAutoupdate() {
		autoupdatePhase.fire();
	}

	private static class Phase {
		private final String name;
		private final List<Runnable> handlers = new ArrayList<>();
		private boolean fired;

		Phase(String name) {
			this.name = name;
		}

		synchronized boolean isFired() {
			return fired;
		}

		void when(Runnable handler) {
			synchronized (this) {
				if (!fired) {
					handlers.add(handler);
					return;
				}
			}
			run(handler);
		}

		void fire() {
			List<Runnable> toRun;
			synchronized (this) {
				if (fired) return;
				fired = true;
				toRun = new ArrayList<>(handlers);
				handlers.clear();
			}
			Log.info("Server phase reached: " + name + " (" + toRun.size() + " handlers)");
			for (Runnable handler : toRun) {
				run(handler);
			}
		}

		private void run(Runnable handler) {
			try {
				handler.run();
			} catch (Throwable t) {
				Log.error("Handler for phase '" + name + "' failed", t);
			}
		}
	}
}
