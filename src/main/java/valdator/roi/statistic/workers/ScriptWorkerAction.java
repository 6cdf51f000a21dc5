/*
 * Exposes a script-driven worker as an action node in the "Actions" group of the workers
 * statistic, builds its edit form and handles that form's buttons. The static instance has no name
 * and no worker and serves as the form for creating workers. Each created worker gets its own
 * named instance from create, which starts the worker before making the node. Both formCreate and
 * runActionSync branch on whether name is null, so one class serves both the create form and each
 * worker's edit form.
 */
package valdator.roi.statistic.workers;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.workers.ScriptWorker;

import java.util.Collection;
import java.util.Map;

public class ScriptWorkerAction extends SystemAction {

	/**
	 * Unnamed entry node; its name is also where the UI is sent after a worker is removed.
	 */
	private static final ScriptWorkerAction instance = new ScriptWorkerAction(WorkersStatistic.getInstance().getGroup("Actions"), null, null);

	private final String name;
	private final ScriptWorker worker;

	/**
	 * A null name marks the create-form node; whenever name is set, worker must be non-null,
	 * because reset and remove call it directly.
	 */
	protected ScriptWorkerAction(final Statistic parent, final String name, final ScriptWorker worker) {
		super(name, parent);
		this.name = name;
		this.worker = worker;
	}

	public static ScriptWorkerAction getInstance() {
		return instance;
	}

	@Override
	public String getDescription() {
		return "Script Worker" + (name == null ? "" : ": " + name);
	}

	@Override
	public String getShortDescription() {
		return "ScriptWorker " + (name == null ? "" : ": " + name);
	}

	@Override
	public Collection<FormItem> formCreate(final Map<String, Object> formData) {
		int initialConcurrency = 4;
		String initialProducer = "/* global sc, limit, idle */\n" + "\n" + "let objects = require('common/objects');\n" + "\n";
		String initialConsumer = "/* global sc, data */\n" + "\n";
		if (worker != null) {
			initialConcurrency = worker.getConcurrency();
			initialProducer = worker.getProducer();
			initialConsumer = worker.getConsumer();
		}

		final FormItem.Collection fields = new FormItem.Collection();

		if (name == null) {
			fields.stringField("name").title("Name").description("Worker Name").allowBlank(false).add();
		}
		fields.intField("concurrency").title("Concurrency").description("Worker concurrency level").allowBlank(false).value(initialConcurrency).add();

		fields.scriptField("producer").title("Producer").description("JavaScript code producing work items").allowBlank(false).value(initialProducer).add();
		fields.scriptField("consumer").title("Consumer").description("JavaScript code consuming work items").allowBlank(false).value(initialConsumer).add();

		if (name == null) {
			fields.button("save").description("Save as new worker").add();
		} else {
			fields.button("save").description("Update worker script").add();
			fields.button("reset").description("Reset worker").add();
			fields.button("remove").description("Stop and remove worker").add();
		}

		return fields.getCollection();
	}

	@Override
	public boolean runActionSync(final Map<String, Object> config) throws SystemTaskException {
		try {
			switch ((String) config.get("buttonId")) {
				case "save":
					// The form value may be any Number subtype, so intValue narrows it whatever
					// its concrete class.
					final int concurrency = ((Number) config.get("concurrency")).intValue();
					final String producer = (String) config.get("producer");
					final String consumer = (String) config.get("consumer");

					if (this.name == null) {
						final String name = (String) config.get("name");
						final String node = create(name, concurrency, producer, consumer);
						// Sends the UI to the node that create just made.
						setStatisticRedirectionName(node);
					} else {
						// Both setters run in one transaction, so a single commit covers
						// concurrency and scripts; if either setter throws, commit is never
						// reached.
						try (final Transaction t = new Transaction()) {
							worker.setConcurrency(concurrency);
							worker.setScripts(producer, consumer);
							t.commit();
						}
					}
					info("Configuration saved");
					break;

				case "reset":
					worker.reset();
					info("Worker reset successfully");
					break;

				case "remove":
					worker.remove();
					// Detaches this node and sends the UI back to the unnamed entry node.
					removeFromParent();
					setStatisticRedirectionName(instance.getName());
					break;
			}
		} catch (final Exception e) {
			error(e);
		}
		return false;
	}

	/**
	 * Builds and starts the worker first, then makes a named node in the "Actions" group for it;
	 * the returned string is that node's getName, used as a redirect target.
	 */
	public static String create(final String name, final int concurrency, final String producer, final String consumer) {
		final ScriptWorker worker = new ScriptWorker(name, concurrency, producer, consumer);
		worker.start();
		return new ScriptWorkerAction(WorkersStatistic.getInstance().getGroup("Actions"), name, worker).getName();
	}

}
