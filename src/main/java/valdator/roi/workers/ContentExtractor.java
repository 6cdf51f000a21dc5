/*
 * Extracts document text for global objects and triggers text-index updates, using a fast and a
 * standard extractor instance. Each instance owns three queues indexed by priority: creates,
 * updates and path updates. collect shares each batch across them. A static timer task refreshes
 * the excluded class names and folder ids and publishes queue sizes. Public queue() always feeds
 * the fast extractor. work() passes items the fast run could not extract to the standard extractor
 * at the same priority.
 */
package valdator.roi.workers;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cron.SystemTimer;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.common.Startup;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.ContentIndexStatistic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class encapsulates the extraction of binary data and subsequent document
 * creation and index update for a single object.
 *
 * This works in two configurations: a fast and a standard extractor, each with
 * queues for creates, updates and path updates.
 *
 * If the fast extractor gets no text for an object, it delegates the job to the
 * standard extractor.
 *
 */
public class ContentExtractor
extends Worker
{
	private static final SystemStatistic globalStat = ContentIndexStatistic.getInstance();
	private static final DocumentTextHelper dth = new DocumentTextHelper(new DocumentServiceStatisticHolder(globalStat));

	private static final String METADB_CONCURRENCY_STANDARD = "MAIN_MODULE_MANAGEMENT/workers/ContentExtractor/ConcurrencyStandard";
	private static final String METADB_CONCURRENCY_FAST = "MAIN_MODULE_MANAGEMENT/workers/ContentExtractor/ConcurrencyFast";
	private static final int DEFAULT_CONCURRENCY_STANDARD = 1;
	private static final int DEFAULT_CONCURRENCY_FAST = 1;

	/**
	 * Both sets stay null until the first successful refresh, and collect returns no work while
	 * either is null. Each refresh builds new sets and replaces the old ones in one assignment, so
	 * readers never see a partly filled set.
	 */
	private static Set<String> excludedClasses;
	private static Set<Long> excludedFolders;

	static
	{
		// A failed exclusion refresh keeps the previous sets. The queue-size block has its own
		// catch, so a failure there does not affect the exclusion refresh.
		SystemTimer.ofDelay(0, 60000).call(() -> {

			try
			{
				SessionController sc = SessionControllerAdmin.getService(ContentExtractor.class);

				// update exclusion info

				final Set<String> excludedClasses = new HashSet<>();
				// Class names are lowercased here and in skip(), so the exclusion comparison
				// ignores case.
				StringTokenizer st = new StringTokenizer(
						new RoiPropertiesMetaDb(sc).getClassnameNotToTextindex().toLowerCase(), ",");
				while (st.hasMoreElements()) excludedClasses.add(st.nextToken());
				ContentExtractor.excludedClasses = excludedClasses;

				final Set<Long> excludedFolders = new HashSet<>();
				// Excluded folders come from two sources merged into one set: the
				// NotIndexedFolders MetaDb entry and the index setting SkipPrebuildInFolders.
				gatherIds(sc, sc.getMetaDbInstance().getSimplePropertyValue(
						"MAIN_MODULE_MANAGEMENT/textindexservice/control/NotIndexedFolders"), excludedFolders);
				try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(globalStat))
				{
					gatherIds(sc, indexHandler.getIndexSettingsArray(sc, "SkipPrebuildInFolders"), excludedFolders);
				}
				ContentExtractor.excludedFolders = excludedFolders;

			}
			catch (Exception e)
			{
				globalStat.error(e, "Error updating exclusion info");
			}

			try
			{
				// update queue status in statistic

				globalStat.measure("Content queue size: Creates (number of new objects in index)",
						(ContentExtractor.extractorStd.queues[0].count() + ContentExtractor.extractorFast.queues[0].count()));
				globalStat.measure("Content queue size: Updates (number of updated objects in index)",
						(ContentExtractor.extractorStd.queues[1].count() + ContentExtractor.extractorFast.queues[1].count()));
				globalStat.measure("Content queue size: Path Updates (number of reindexed or moved objects in index)",
						(ContentExtractor.extractorStd.queues[2].count() + ContentExtractor.extractorFast.queues[2].count()));
			}
			catch (Exception e)
			{
				globalStat.error(e, "Error updating queue status");
			}

		});
	}

	protected static final ContentExtractor extractorStd = new ContentExtractor(
			"StandardContentExtractor", METADB_CONCURRENCY_STANDARD, DEFAULT_CONCURRENCY_STANDARD, false);

	protected static final ContentExtractor extractorFast = new ContentExtractor(
			"FastContentExtractor", METADB_CONCURRENCY_FAST, DEFAULT_CONCURRENCY_FAST, true);

	/**
	 * Applies the current MetaDb concurrency settings to both running extractors.
	 */
	public static void reconfigure()
	{
		final MetaDb mdb = SessionControllerAdmin.getService(ContentExtractor.class).getMetaDbInstance();
		extractorStd.setConcurrency(mdb.getInt(METADB_CONCURRENCY_STANDARD, DEFAULT_CONCURRENCY_STANDARD));
		extractorFast.setConcurrency(mdb.getInt(METADB_CONCURRENCY_FAST, DEFAULT_CONCURRENCY_FAST));
	}

	private final boolean fast;
	protected final Queue[] queues;

	protected ContentExtractor(final String name, final String metaDbConcurrency, final int defaultConcurrency,
			final boolean fast)
	{
		// Starts with concurrency 0. The configured value is set only once startup is ready, just
		// before start().
		super(name, 0);
		this.fast = fast;
		// Gives the standard instance distinct queue names, e.g. "TextContentService1Slow" versus
		// the fast "TextContentService1".
		final String suffix = fast ? "" : "Slow";
		// The array index equals the priority passed to queueImpl and work, so priorities must be
		// 0, 1 or 2.
		queues = new Queue[] {
			new Queue(stat, "TextContentService1" + suffix,
					item -> work(item, 0)),
			new Queue(stat, "TextContentService2" + suffix,
					item -> work(item, 1)),
			new Queue(stat, "TextContentService3" + suffix,
					item -> work(item, 2)),
		};
		Startup.whenReady(() -> {
			setConcurrency(SessionControllerAdmin.getService(ContentExtractor.class).getMetaDbInstance().getInt(
					metaDbConcurrency, defaultConcurrency));
			start();
		});
	}

	@Override
	protected Collection<Job> collect(final int limit, final boolean idle)
	{
		// During import mode, or before exclusions are loaded, the service is marked disabled and
		// the batch is empty.
		if (SessionController.getImportMode() || excludedClasses == null || excludedFolders == null)
		{
			ContentIndexStatistic.getInstance().setServiceStatus(Statistic.ServiceStatus.DISABLED);
			return new ArrayList<>(0);
		}
		ContentIndexStatistic.getInstance().setServiceStatus(Statistic.ServiceStatus.RUNNING);
		final List<Job> work = new ArrayList<>(limit);
		// get fair amount of work from all queues, starting as such:
		// creates: 50%
		// updates: 33%
		// move:    17%
		work.addAll(queues[0].collect(limit / 2));
		// Integer division rounds down. With limit 12 the shares are 6, 4 and 2. With limit 1 all
		// three are 0 and the fill loop below takes the single job from creates first.
		work.addAll(queues[1].collect(limit / 3));
		work.addAll(queues[2].collect(limit / 6));
		// fill up the remainder in queue order
		for (int i = 0; i < 3; i++)
		{
			// Unused share is given to earlier queues first. With limit 12 and only 1 create
			// queued, the first pass yields 7 and the loop then asks creates, updates and path
			// updates in turn for the remaining 5.
			final int remaining = limit - work.size();
			if (remaining <= 0)
				break;
			work.addAll(queues[i].collect(remaining));
		}
		return work;
	}

	public static void queue(final Long id, final int priority)
			throws Exception
	{
		// always queued on the fast extractor
		extractorFast.queueImpl(id, priority);
	}

	private void queueImpl(final Long id, final int priority)
			throws Exception
	{
		// Enqueues the id and wakes this extractor; a priority outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		queues[priority].queue(id, null, this::wake);
	}

	private void work(final Queue.Item item, final int priority)
			throws Exception
	{
		// objects registered in the random file hash are not indexed
		if (OpenFileHelper.randomFileHash.containsKey(item.getId().toString()))
			return;

		final GlobalObjectClientBean object = item.getObject();
		if (skip(object))
		{
			stat.count("Objects skipped", 1);
			item.done();
			return;
		}

		ContentIndexStatistic.getInstance().count("Indexed Objects", 1);

		// The extraction and the index events run in one transaction with the index-build timeout;
		// the item is marked done just before commit.
		try (Transaction t = new Transaction(TransactionProperties.getBuildIndexTransactionTimeout()))
		{
			// disable realtime indexing while the document text is updated
			IndexHelper.disableRealtimeIndex();

			// A null result means no text was obtained. The fast instance hands the item to the
			// standard one, which only records a warning. In both cases the item is still marked
			// done.
			if (dth.updateDocumentText(object, fast) == null)
			{
				if (fast)
				{
					debug(object, "Got no text - delegating to standard mode");
					stat.count("Objects delegated", 1);
					extractorStd.queueImpl(item.getId(), priority);
				}
				else
				{
					stat.warning().object(object)
							.send("Text extraction failed");
				}
			}
			else
			{
				debug(object, "Got text");
				stat.count("Objects extracted", 1);
				object.getSessionController().reconnectIfNeeded();
				// file <-> subcontent
				reIndex(object);
				// When the extracted object belongs to a main object that has subcontent, the main
				// object is re-indexed as well so its index entry picks up the new text.
				GlobalObjectClientBean mainObj = object.getIndexMainObject();
				if (!mainObj.equals(object) && mainObj.hasSubContent())
					reIndex(mainObj);
			}
			item.done();
			t.commit();
		}
	}

	/**
	 * Returns true on the first check that matches and logs the reason at debug level.
	 */
	private boolean skip(GlobalObjectClientBean object)
			throws Exception
	{
		// object type tests

		if (!object.hasTextContent())
		{
			debug(object, "Object has no text content, skipping");
			return true;
		}

		if (object.isTemporary())
		{
			debug(object, "Object is temporary, skipping");
			return true;
		}

		if (excludedClasses.contains(object.getClassName().toLowerCase()))
		{
			debug(object, "Object class excluded from extraction, skipping");
			return true;
		}

		// Builds the document text without extracting and skips the object when the stored text
		// needs no update.
		if (!dth.documentTextNeedsUpdate(object, dth.createDocumentText(object, false, false, false)))
		{
			debug(object, "Nothing new to extract, skipping");
			return true;
		}

		// folder tests
		if (object.getIndexMainObject().insideFolders(excludedFolders, true))
		{
			debug(object, "Object is inside a folder excluded from extraction, skipping");
			return true;
		}

		return false;
	}

	private void reIndex(GlobalObjectClientBean object)
			throws Exception
	{
		// Sends an update event carrying a fresh definition with the doNotEA system option set.
		SuperObjectClientBeanDefinition def = object.getNewDefinition(object.getSessionController());
		def.setSystemOption("doNotEA", "");
		debug(object, "Sending update event for text index");
		new MessageUtils().sendUpdateEvent(object, def);
	}

	/**
	 * Accepts numeric ids or paths. Each entry is trimmed and blanks are skipped. " 42 " adds 42,
	 * while a path is resolved through the session. A failed lookup only logs a warning, so one
	 * bad entry does not drop the rest.
	 */
	private static void gatherIds(final SessionController sc, final String[] pathOrIds, final Collection<Long> ids)
	{
		if (pathOrIds == null)
			return;
		for (String pathOrId : pathOrIds)
		{
			if (pathOrId == null)
				continue;
			pathOrId = pathOrId.trim();
			if (pathOrId.isEmpty())
				continue;
			try
			{
				ids.add(Long.parseLong(pathOrId));
			}
			catch (NumberFormatException eIgnored)
			{
				try
				{
					ids.add(sc.findGlobalObjectByPathOrId(pathOrId).getId());
				}
				catch (Exception e)
				{
					globalStat.warning(e, "Error gathering excluded folders");
				}
			}
		}
	}

	private void debug(GlobalObjectClientBean object, String message)
	{
		// Returns early so no debug message is built when debug logging is off.
		if (!stat.logDebug())
			return;
		stat.debug().indirection(1).object(object).send(message);
	}

}
