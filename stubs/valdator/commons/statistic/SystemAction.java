package valdator.commons.statistic;

import java.util.Collection;
import java.util.Map;

import valdator.commons.cron.Trace;
import valdator.commons.forms.FormItem;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemAction): an admin action
 * with a form. {@link #runAction(Map)} calls runActionSync and, when it returns true, runActionAsync in a
 * thread of its own.
 */
public abstract class SystemAction extends SystemTask {

	protected SystemAction(Statistic parent) {
		super(parent);
	}

	protected SystemAction(String name, Statistic parent) {
		super(name, parent);
	}

	public String getPropertyType() {
		return "action";
	}

	public abstract Collection<FormItem> formCreate(Map<String, Object> formData);

	public abstract boolean runActionSync(Map<String, Object> args) throws SystemTaskException;

	public void runActionAsync(Map<String, Object> args) throws SystemTaskException {
	}

	public void runAction(Map<String, Object> args) throws SystemTaskException {
		if (!runActionSync(args)) return;
		Thread thread = new Thread(() -> {
			try (Trace.Auto trace = Trace.auto("System action: " + getName())) {
				runActionAsync(args);
			} catch (Exception e) {
				error().exception(e).send("Action failed: " + getName());
			}
		}, "SystemAction " + getName());
		thread.setDaemon(true);
		thread.start();
	}
}
