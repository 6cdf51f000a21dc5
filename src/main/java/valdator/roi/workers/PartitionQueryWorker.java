/*
 * Base for workers that gather job ids from searches, one per partition, each partition tied to a
 * data key passed back to work. Partitions are searched in reverse list order, each query
 * excluding all partitions already searched, so an id matching several lands with the
 * latest-listed one. Hits are queued per data key, and jobs are drawn round robin across keys up
 * to the limit. Subclasses supply the partitions, the hidden flag and the per-id work.
 */
package valdator.roi.workers;

import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.searchengine.AdvancedSearchResult;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.searchengine.SortInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PartitionQueryWorker<T> extends Worker {
	/**
	 * Pairs a data key with a partition clause and a base query; several partitions may share one
	 * key and their hits are merged.
	 */
	protected class Partition {
		private final T data;
		private final String partition;
		private final String query;

		public Partition(T data, String partition, String query) {
			this.data = data;
			this.partition = partition;
			this.query = query;
		}
	}

	private boolean advancedSearch;

	protected PartitionQueryWorker(String name, int concurrency) {
		super(name, concurrency);
	}

	@Override
	public void start() {
		// Search support is probed before super.start so collect can rely on the flag.
		advancedSearch = IndexHelper.getIndexHandler(stat).supportsAdvancedSearch();
		super.start();
	}

	@Override
	protected Collection<Job> collect(int limit, boolean idle) {
		List<Job> work = new ArrayList<>(limit);
		try {
			SessionController sca = SessionControllerAdmin.getService(PartitionQueryWorker.class);
			// After a busy round, pending index changes are committed before searching.
			if (!idle) {
				stat.debug("Wasn't idle, committing index changes");
				try (IndexHandlerInterface i = IndexHelper.getIndexHandler(stat)) {
					i.commit();
				}
			}

			boolean hidden = includeHidden();
			List<Partition> partitions = getPartitions();
			Collections.reverse(partitions);
			Map<T, java.util.Queue<String>> queues = new LinkedHashMap<>();
			StringBuilder exclusion = new StringBuilder();
			for (Partition p : partitions) {
				// For partitions [A, B] with query q, B is searched as "B q" and A as "A q NOT
				// (B)".
				String query = p.partition + " " + p.query + exclusion.toString();
				List<String> hits;
				if (advancedSearch) {
					AdvancedSearchResult asr = sca.prepareAdvancedSearch(query).rows(limit).includeHidden(hidden).sort(new SortInfo("updatedate", true)).search("id");
					hits = new ArrayList<>(asr.rows.size());
					for (Map<String, AttributeInfo> row : asr.rows) {
						AttributeInfo ai = row.get("id");
						Object value = ai == null ? null : ai.value;
						if (value != null) {
							hits.add(value.toString());
						}
					}
					stat.debug(hits.size() + " hits (" + asr.total + " total) for query: " + query);
				} else {
					hits = sca.search(query, limit, hidden);
					stat.debug(hits.size() + " hits for query: " + query);
				}
				// The LinkedHashMap keeps keys in first-searched order, which fixes the
				// round-robin order.
				java.util.Queue<String> existing = queues.get(p.data);
				if (existing == null) {
					queues.put(p.data, new ArrayDeque<>(hits));
				} else {
					existing.addAll(hits);
				}
				exclusion.append(" NOT (");
				exclusion.append(p.partition);
				exclusion.append(")");
			}

			// One id per key per pass: limit 3 with X:[1,2] and Y:[3] yields 1, 3, 2.
			while (limit > 0 && queues.size() > 0) {
				Iterator<Map.Entry<T, java.util.Queue<String>>> iter = queues.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<T, java.util.Queue<String>> entry = iter.next();
					String id = entry.getValue().poll();
					// A null id marks the queue as used up.
					if (id == null) {
						iter.remove();
					} else {
						Job job = new Job(id, () -> {
							long time = System.currentTimeMillis();
							work(entry.getKey(), id);
							stat.measure("Job duration", "ms", System.currentTimeMillis() - time);
						});
						work.add(job);
						limit--;
						if (limit <= 0) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure is logged and whatever jobs were gathered so far are returned.
			stat.error(e, "Error while collecting work");
		}
		return work;
	}

	protected abstract boolean includeHidden();

	protected abstract List<Partition> getPartitions() throws Exception;

	protected abstract void work(T partition, String id);
}
