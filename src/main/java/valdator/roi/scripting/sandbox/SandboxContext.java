/*
 * A Rhino context that tracks nested sandbox sections and enforces a time limit on sandboxed
 * scripts. enterSandbox installs the class shutter and reads the time limit, then saves the
 * previous flag and deadline on two stacks. leaveSandbox pops them, so each enter must be paired
 * with exactly one leave. progress throws once the current deadline has passed, but only while
 * sandboxed.
 */
package valdator.roi.scripting.sandbox;

import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.scripting.EngineFactory;
import valdator.roi.statistic.EngineFactoryStatistic;

import java.util.Deque;
import java.util.LinkedList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;

public class SandboxContext extends Context {
	final static String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/scripting/";
	private static final Statistic stat = EngineFactoryStatistic.getInstance();

	private boolean sandboxed;
	private final Deque<Boolean> sandboxStack = new LinkedList<>();
	private final Deque<Long> thresholdStack = new LinkedList<>();
	private long maxExecutionTime;
	private long thresholdTime;

	public SandboxContext(final ContextFactory contextFactory) {
		super(contextFactory);
		setLanguageVersion(Context.VERSION_ES6);
		setWrapFactory(new SandboxWrapFactory());
	}

	public void enterSandbox(final boolean sandboxed) {
		if (sandboxed) {
			final ClassShutterSetter css = getClassShutterSetter();
			if (css != null) {
				final SessionController sc = SessionControllerAdmin.getService(EngineFactory.class);
				try {
					css.setClassShutter(new SandboxClassShutter(this, sc));
				} catch (final Exception e) {
					stat.error().exception(e).send("Could not initialize class shutter");
					// This path runs only when sandboxed is true, so this fallback shutter hides
					// every class.
					css.setClassShutter((final String className) -> !sandboxed);
				}

				// maximum execution time in ms, read from the configuration
				try {
					final String[] aMaxExecutionTime = MetaDbSuperCache.getSimplePropertyValues(sc,
							METADB_BASE + "security/MaxExecutionTime");
					if ((aMaxExecutionTime != null) && (aMaxExecutionTime.length > 0)) {
						maxExecutionTime = Long.parseLong(aMaxExecutionTime[0]);
						// Rhino calls the instruction observer every 10000 instructions; with no
						// configured limit, maxExecutionTime keeps its previous value, initially
						// 0.
						setInstructionObserverThreshold(10000);
					}
				} catch (final Exception e) {
					stat.error().exception(e).send("Could not initialize instruction observer");
				}
			}
		}
		sandboxStack.push(this.sandboxed);
		thresholdStack.push(thresholdTime);
		// Nesting can only widen sandboxing: entering with false inside a sandboxed section keeps
		// it sandboxed until the matching leave.
		this.sandboxed = this.sandboxed || sandboxed;
		// Each entry restarts the deadline; with a 5000 ms limit entered at time T, progress
		// throws at any time after T+5000.
		thresholdTime = System.currentTimeMillis() + maxExecutionTime;
	}

	public void leaveSandbox() {
		thresholdTime = thresholdStack.pop();
		this.sandboxed = sandboxStack.pop();
	}

	public boolean isSandboxed() {
		return sandboxed;
	}

	public void start() {
		thresholdTime = System.currentTimeMillis() + maxExecutionTime;
	}

	public void progress(final int instructionCount) {
		if (sandboxed) {
			if (System.currentTimeMillis() > thresholdTime) {
				throw new EvaluatorException(
						"Maximum script execution time exceeded: " + maxExecutionTime + "ms");
			}
		}
	}
}
