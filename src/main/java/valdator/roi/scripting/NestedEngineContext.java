package valdator.roi.scripting;

import valdator.roi.ejb.common.SessionController;

/**
 * An engine context that can be nested in another one: a nested context runs its scripts in the
 * engine of the context it is nested in, so they see its variables and libraries.
 */
public class NestedEngineContext extends EngineContext {

	private final NestedEngineContext superContext;

	public NestedEngineContext(boolean sandboxed, SessionController sessionController) {
		super(sandboxed, sessionController);
		this.superContext = null;
	}

	/**
	 * A nested context takes over the sandbox flag and session controller of its outer context.
	 */
	protected NestedEngineContext(NestedEngineContext superContext) {
		super(superContext.sandboxed, superContext.sessionController);
		this.superContext = superContext;
	}

	@Override
	protected Engine getEngine() {
		// Delegates up the chain, so every nested context runs in the engine of the outermost
		// context.
		if (superContext != null) {
			return superContext.getEngine();
		}
		return super.getEngine();
	}
}
