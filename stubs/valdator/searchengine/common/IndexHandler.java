package valdator.searchengine.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TextIndexQueue;
import valdator.roi.lucene.ejb.common.LuceneResultBean;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.AdvancedSearchResult;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.SortInfo;
import valdator.roi.workers.ContentExtractor;

/**
 * Stands in for the maker's search engine library (valdator.searchengine.common.IndexHandler), the
 * default IndexHandlerInterface of IndexHelper: a local (not external) full-text index. The index
 * lives in this JVM, one document per object uuid: the object's index attributes (fillIndexAttributes:
 * owner, acl, deletor, hidden, inpath... which the searches use), its class names as ancestors and its
 * document text; exportIndex writes it to the index directory (see indexFile), from where the first
 * use in a JVM reads it back. Creates, updates and path updates pass through the ContentExtractor.
 * Queries take the query-parser syntax RoiIndexEJB builds: field:term, field:(...), "phrases",
 * * and ? wildcards, AND, OR, NOT and juxtaposition as AND; the default field is allfields.
 * Advanced search (sorted, paged rows of stored values and facet counts) runs on the same index.
 * Document text comes from the document service's conversions to TXT.
 */
public class IndexHandler implements IndexHandlerInterface {

	private static final String DEFAULT_FIELD = "allfields";

	/** Prefix of the stored (untokenized) values of a field */
	private static final String RAW = "=";

	/** Between the sort values of a cursor */
	private static final String CURSOR_SEPARATOR = "\0";

	private static final String SETTINGS = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/";

	/** uuid -> field -> tokens; the key field holds the object id */
	private static final Map<String, Map<String, List<String>>> INDEX = new HashMap<>();

	/** The topics in the order of the extraction queues' priorities */
	private static final List<String> PRE_INDEX = List.of("createObjectListener", "updateObjectListener", "updatePathListener");

	private static boolean loaded;

	private long hitCount;

	public void setSystemStatistic(DocumentServiceStatisticHolder statisticHolder) {
	}

	public void openForIndexing(String path) {
	}

	public void openForSearch() {
	}

	public void prepareWrite(SessionController sc, boolean overwrite) {
	}

	public void buildIndexFromList(SessionController sc, List<IndexObjectHolder> objectHolder) throws Exception {
		load();
		for (IndexObjectHolder ioh : objectHolder) {
			GlobalObjectClientBean object = null;
			if (ioh.getRawId() > 0) {
				try {
					object = sc.getGlobalObjectById(ioh.getId());
				} catch (Exception e) {
					// gone since it was queued
				}
			}
			try {
				if (object != null)
					index(object);
			} catch (Exception e) {
				// deleted while it was read
				object = null;
			}
			if (object == null)
				remove(ioh.getUuid());
			try (Connection conn = new ConnectionUtils().getConnection()) {
				TextIndexQueue.delete(conn, ioh);
			}
		}
	}

	public boolean doIndexing(SessionController sc, String uuid) throws Exception {
		GlobalObjectClientBean object = sc.getGlobalObjectByUUID(uuid);
		if (object == null)
			return false;
		index(object);
		return true;
	}

	/** The document is the object's own index attributes, its class names as ancestors and its document text. */
	private static void index(GlobalObjectClientBean object) throws Exception {
		Map<String, AttributeInfo> attributes = new HashMap<>();
		object.fillIndexAttributes(attributes, null);
		Map<String, List<String>> doc = new HashMap<>();
		for (Map.Entry<String, AttributeInfo> attribute : attributes.entrySet()) {
			String field = attribute.getKey().toLowerCase();
			Object value = attribute.getValue() == null ? null : attribute.getValue().value;
			for (Object v : value instanceof Iterable ? (Iterable<?>) value : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value == null ? "" : value)) {
				if (v instanceof Date)
					v = ((Date) v).getTime();
				if (v != null)
					add(doc, field, v.toString());
				if (v != null && field.equals("classnames"))
					add(doc, "ancestors", v.toString());
			}
		}
		if (object.hasTextContent()) {
			String text = null;
			try {
				text = new DocumentTextHelper().getDocumentText(object, false, false, Integer.MAX_VALUE);
			} catch (Exception e) {
				// no text extracted yet
			}
			if (text != null)
				add(doc, "content", text);
		}
		List<String> fieldNames = new ArrayList<>(doc.keySet());
		fieldNames.removeIf(f -> f.startsWith(RAW));
		add(doc, DEFAULT_FIELD, String.join(" ", fieldNames));
		doc.put("key", List.of(object.getId().toString()));
		synchronized (INDEX) {
			INDEX.put(object.getUUID(), doc);
		}
	}

	/** Tokens go to the field and to allfields; the value as it is (not the document text) is stored for results and facets. */
	private static void add(Map<String, List<String>> doc, String field, String value) {
		List<String> tokens = tokenize(value);
		doc.computeIfAbsent(field, f -> new ArrayList<>()).addAll(tokens);
		if (!DEFAULT_FIELD.equals(field))
			doc.computeIfAbsent(DEFAULT_FIELD, f -> new ArrayList<>()).addAll(tokens);
		if (!DEFAULT_FIELD.equals(field) && !"content".equals(field))
			doc.computeIfAbsent(RAW + field, f -> new ArrayList<>()).add(value);
	}

	private static List<String> tokenize(String value) {
		List<String> tokens = new ArrayList<>();
		for (String token : value.toLowerCase().split("[^\\p{L}\\p{N}*?]+"))
			if (!token.isEmpty())
				tokens.add(token);
		return tokens;
	}

	private static void remove(String uuid) {
		if (uuid != null)
			synchronized (INDEX) {
				INDEX.remove(uuid);
			}
	}

	public void deleteByUuid(List<String> uuids) throws Exception {
		load();
		for (String uuid : uuids)
			remove(uuid);
	}

	public void update(String uuid, Map<String, Object> untokenized, Map<String, Object> keywordStore, Map<String, Object> tokenizedStore,
			Map<String, Object> storeOnly, Map<String, Number> numerics) throws Exception {
		load();
		Map<String, List<String>> doc = new HashMap<>();
		for (Map<String, ? extends Object> fields : Arrays.asList(untokenized, keywordStore, tokenizedStore, numerics))
			if (fields != null)
				for (Map.Entry<String, ? extends Object> field : fields.entrySet())
					if (field.getValue() != null)
						add(doc, field.getKey().toLowerCase(), field.getValue().toString());
		synchronized (INDEX) {
			Map<String, List<String>> old = INDEX.get(uuid);
			doc.put("key", old != null ? old.get("key") : List.of(doc.containsKey("id") ? doc.get("id").get(0) : uuid));
			INDEX.put(uuid, doc);
		}
	}

	public void commit() {
	}

	public void directQueueUpdate(Long id) {
	}

	public void exportIndex(SessionController sc, String name, boolean optimize) throws Exception {
		load();
		File file = indexFile(optimize);
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(part))) {
			synchronized (INDEX) {
				out.writeObject(new HashMap<>(INDEX));
			}
		}
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	public void exportFsIndex(SessionController sc, boolean optimize) throws Exception {
		exportIndex(sc, null, optimize);
	}

	/** The index is kept in memory: the last export is read back once, when this JVM first uses the index. */
	public void importIndex(SessionController sc, String importFile, boolean clean) throws Exception {
		load();
	}

	private static void load() throws Exception {
		synchronized (INDEX) {
			if (loaded)
				return;
			loaded = true;
			File file = indexFile(false);
			File other = indexFile(true);
			if (other.lastModified() > file.lastModified())
				file = other;
			if (!file.exists())
				return;
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				INDEX.putAll((Map<String, Map<String, List<String>>>) in.readObject());
			}
		}
	}

	/**
	 * Under roi.index.dir, by default java.io.tmpdir/roi-index, one folder per database, named after it
	 * and the time its tables were made, so a database made anew starts with an empty index.
	 */
	private static File indexFile(boolean second) throws Exception {
		String dir = System.getProperty("roi.index.dir", new File(System.getProperty("java.io.tmpdir"), "roi-index").getPath());
		try (Connection conn = new ConnectionUtils().getConnection();
				PreparedStatement ps = conn.prepareStatement(
						"select create_time from information_schema.tables where table_schema=database() and table_name=?")) {
			ps.setString(1, "globalobject");
			try (ResultSet rs = ps.executeQuery()) {
				String name = conn.getCatalog() + (rs.next() && rs.getTimestamp(1) != null ? "-" + rs.getTimestamp(1).getTime() : "");
				return new File(new File(dir, name), second ? "index1" : "index0");
			}
		}
	}

	public void closeGlobalIndexSearch() {
	}

	public boolean optimize(SessionController sc, String uuid) {
		return true;
	}

	public void cleanUp() {
	}

	public void loadIndexExportSettings(SessionController sc) {
	}

	public void flushExportedIndexes(SessionController sc) {
	}

	public void unlockAll(SessionController sc) {
	}

	public void initPostIndex() {
	}

	public void flushPostIndex() {
	}

	/** Creates, updates and path updates go to the content extraction first; deletes leave the index at once. */
	public boolean shouldPreIndex(String topicName) {
		return PRE_INDEX.contains(topicName) || "deleteObjectListener".equals(topicName);
	}

	public void preIndex(String topicName, Long id, String uuid) throws Exception {
		if ("deleteObjectListener".equals(topicName)) {
			load();
			synchronized (INDEX) {
				INDEX.values().removeIf(doc -> doc.get("key").get(0).equals(id.toString()));
			}
		} else {
			ContentExtractor.queue(id, PRE_INDEX.indexOf(topicName));
		}
	}

	public void checkWrite() {
	}

	public boolean isExternalEngine() {
		return false;
	}

	public boolean supportsIndexReaderDelete() {
		return false;
	}

	public boolean supportsAdvancedSearch() {
		return true;
	}

	public boolean supportsTextConversion() {
		return false;
	}

	/** The indexer setting of that name in MetaDb, or the default given. */
	public String getIndexSettings(SessionController sc, String name, String defaultValue) {
		return MetaDbSuperCache.getSimplePropertyValue(sc, SETTINGS + name, defaultValue);
	}

	public String[] getIndexSettingsArray(SessionController sc, String name) {
		return MetaDbSuperCache.getSimplePropertyValues(sc, SETTINGS + name);
	}

	public long getIndexSize(SessionController sc, String type) {
		synchronized (INDEX) {
			return INDEX.size();
		}
	}

	public String changeQueryString(SessionController sc, String query) {
		return query;
	}

	public List<LuceneResultBean> search(SessionController sc, String q, int threshold) throws Exception {
		load();
		List<LuceneResultBean> result = new ArrayList<>();
		Node node = parse(q);
		synchronized (INDEX) {
			for (Map<String, List<String>> doc : INDEX.values())
				if (node.matches(doc))
					result.add(new LuceneResultBean(doc.get("key").get(0), doc.get("key").get(0)));
		}
		hitCount = result.size();
		java.util.Collections.sort(result);
		return result.size() > threshold ? new ArrayList<>(result.subList(0, threshold)) : result;
	}

	private static Node parse(String q) throws Exception {
		Query query = new Query(q);
		Node node = query.parseOr(DEFAULT_FIELD);
		if (query.pos < query.tokens.size())
			throw new Exception("Cannot parse query at '" + query.tokens.get(query.pos) + "': " + q);
		return node;
	}

	public long getHitCount() {
		return hitCount;
	}

	public List<String> getTerms(SessionController sc, String term, String prefix, int maxNum) throws Exception {
		load();
		Set<String> terms = new TreeSet<>();
		String p = prefix == null ? "" : prefix.toLowerCase();
		synchronized (INDEX) {
			for (Map<String, List<String>> doc : INDEX.values()) {
				List<String> tokens = doc.get(term.toLowerCase());
				if (tokens != null)
					for (String token : tokens)
						if (token.startsWith(p))
							terms.add(token);
			}
		}
		List<String> result = new ArrayList<>(terms);
		return result.size() > maxNum ? result.subList(0, maxNum) : result;
	}

	public Map<String, String> getInternalFields() {
		Map<String, String> fields = new HashMap<>();
		fields.put("key", "key");
		fields.put(DEFAULT_FIELD, DEFAULT_FIELD);
		return fields;
	}

	public String normalize(String string) {
		return string == null ? null : string.toLowerCase();
	}

	public String escape(String queryValue) {
		return queryValue.replaceAll("([+\\-!(){}\\[\\]^\"~*?:\\\\/&|])", "\\\\$1");
	}

	public String sortField(String field) {
		return field.toLowerCase();
	}

	public String buildHighlighting(SessionController sc, String input, String query, boolean formatOutput) {
		return input;
	}

	/**
	 * The query and filters in the syntax of search, hidden objects left out unless asked for; the hits
	 * sorted by the sort fields (numbers as numbers), then by uuid; a page from start, or after the
	 * cursor (the sort values of the last hit of the page before) up to rows, each row the stored
	 * values of the requested properties (all stored fields if none); the total and, over all hits,
	 * the counts of the facet fields' values.
	 */
	public AdvancedSearchResult advancedSearch(AdvancedSearchQuery asq) throws Exception {
		load();
		List<Node> nodes = new ArrayList<>();
		for (String q : asq.getFilter() == null ? List.of(asq.getQuery()) : concat(asq.getQuery(), asq.getFilter()))
			if (q != null && !q.isBlank())
				nodes.add(parse(q));
		if (!asq.isIncludeHidden())
			nodes.add(doc -> !doc.getOrDefault("hidden", List.of()).contains("true"));
		List<Map<String, List<String>>> hits = new ArrayList<>();
		synchronized (INDEX) {
			for (Map<String, List<String>> doc : INDEX.values())
				if (nodes.stream().allMatch(n -> n.matches(doc)))
					hits.add(doc);
		}
		List<String> sortFields = new ArrayList<>();
		List<Boolean> ascending = new ArrayList<>();
		for (SortInfo si : asq.getSort() == null ? new SortInfo[0] : asq.getSort()) {
			sortFields.add(si.field.toLowerCase());
			ascending.add(si.ascending);
		}
		sortFields.add("uuid");
		ascending.add(true);
		java.util.Comparator<List<String>> order = (a, b) -> {
			for (int i = 0; i < a.size(); i++) {
				int c = compare(a.get(i), b.get(i));
				if (c != 0)
					return ascending.get(i) ? c : -c;
			}
			return 0;
		};
		hits.sort((a, b) -> order.compare(sortKey(a, sortFields), sortKey(b, sortFields)));

		AdvancedSearchResult result = new AdvancedSearchResult();
		result.total = hits.size();
		int from = asq.getStart();
		if (asq.getCursor() != null) {
			List<String> after = Arrays.asList(asq.getCursor().split(CURSOR_SEPARATOR, -1));
			from = 0;
			while (from < hits.size() && order.compare(sortKey(hits.get(from), sortFields), after) <= 0)
				from++;
		}
		List<Map<String, List<String>>> page = hits.subList(Math.min(from, hits.size()),
				(int) Math.min(hits.size(), Math.min(from, hits.size()) + (long) Math.max(asq.getRows(), 0)));
		String[] properties = asq.getProperties();
		result.rows = new ArrayList<>();
		for (Map<String, List<String>> doc : page) {
			Map<String, AttributeInfo> row = new HashMap<>();
			for (String field : properties == null || properties.length == 0 ? storedFields(doc) : Arrays.asList(properties)) {
				List<String> values = doc.get(RAW + field.toLowerCase());
				if (values != null && !values.isEmpty())
					row.put(field, AttributeInfo.getFromObject(values.size() == 1 ? values.get(0) : new ArrayList<>(values), AttributeInfo.DataType.STRING));
			}
			result.rows.add(row);
		}
		if (asq.isWithCursor())
			result.nextCursor = page.isEmpty() ? asq.getCursor() : String.join(CURSOR_SEPARATOR, sortKey(page.get(page.size() - 1), sortFields));
		if (asq.isFacet() && asq.getFacetFields() != null) {
			result.facetFields = new HashMap<>();
			for (String field : asq.getFacetFields())
				result.facetFields.put(field, facet(hits, field.toLowerCase(), asq));
		}
		return result;
	}

	private static List<String> concat(String query, String[] filter) {
		List<String> all = new ArrayList<>(Arrays.asList(filter));
		all.add(0, query);
		return all;
	}

	private static List<String> storedFields(Map<String, List<String>> doc) {
		List<String> fields = new ArrayList<>();
		for (String field : doc.keySet())
			if (field.startsWith(RAW))
				fields.add(field.substring(RAW.length()));
		return fields;
	}

	/** The first stored value of each sort field, "" if none. */
	private static List<String> sortKey(Map<String, List<String>> doc, List<String> fields) {
		List<String> key = new ArrayList<>();
		for (String field : fields) {
			List<String> values = doc.getOrDefault(RAW + field, List.of());
			key.add(values.isEmpty() ? "" : values.get(0));
		}
		return key;
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	/** Counts by value, at least facetMinCount, by count (or value, facetSort "index"), facetLimit of them; the missing under null. */
	private static Map<String, Long> facet(List<Map<String, List<String>>> hits, String field, AdvancedSearchQuery asq) {
		Map<String, Long> counts = new HashMap<>();
		long missing = 0;
		for (Map<String, List<String>> doc : hits) {
			List<String> values = doc.get(RAW + field);
			if (values == null || values.isEmpty())
				missing++;
			else
				for (String value : new TreeSet<>(values))
					counts.merge(value, 1L, Long::sum);
		}
		List<Map.Entry<String, Long>> entries = new ArrayList<>(counts.entrySet());
		entries.removeIf(e -> e.getValue() < asq.getFacetMinCount());
		java.util.Comparator<Map.Entry<String, Long>> byValue = Map.Entry.comparingByKey();
		entries.sort("index".equals(asq.getFacetSort()) ? byValue
				: Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(byValue));
		Map<String, Long> facet = new java.util.LinkedHashMap<>();
		for (Map.Entry<String, Long> e : entries)
			if (asq.getFacetLimit() < 0 || facet.size() < asq.getFacetLimit())
				facet.put(e.getKey(), e.getValue());
		if (asq.isFacetMissing())
			facet.put(null, missing);
		return facet;
	}

	public String convertText(InputStream in, String filename, long length, String mime) {
		throw new UnsupportedOperationException("text conversion needs an external search engine");
	}

	/**
	 * The text of a document: none for objects without content, textual formats (text/*, scripts, JSON, XML) are their own text;
	 * other formats go to the document service's conversion convert&lt;EXTENSION&gt;2TXT where one is
	 * defined (PDF, Office formats); OCR of images and the rest need the external document service.
	 */
	public File getContent(SessionController sc, GlobalObjectClientBean gocb, Long version, String forcedMime, Hashtable<String, String> headers)
			throws Exception {
		if (!(gocb instanceof ContentInterface))
			return null;
		ContentInterface ci = (ContentInterface) gocb;
		String mime = ci.getFormat() == null ? null : ci.getFormat().getMimeType();
		if (mime != null && mime.toLowerCase().matches("text/.*|application/(javascript|json|xml)")) {
			File file = TempFile.createTempFile(600000);
			try (InputStream in = ci.getContentStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return file;
		}
		String extension = ci.getFormat() == null ? null : ci.getFormat().getExtension();
		String service = "convert" + (extension == null ? "" : extension.toUpperCase()) + "2" + (forcedMime == null ? "TXT" : forcedMime.toUpperCase());
		MetaDb metaDb = sc.getMetaDbInstance();
		DocumentServiceWSUtils documentService = new DocumentServiceWSUtils();
		if (extension == null || !documentService.checkServiceAvailable(metaDb, documentService.getDefaultServer(), service))
			throw new UnsupportedOperationException("converting " + mime + " needs the external document service");
		File file = TempFile.createTempFile(600000);
		try (InputStream in = ci.getContentStream()) {
			documentService.convertFile(metaDb, documentService.getDefaultServer(), service, in, ci.getContentSize(), file);
		}
		return file;
	}

	public File getContentStep1(SessionController sc, GlobalObjectClientBean gocb, Long version, String forcedMime, Hashtable<String, String> headers,
			Map<String, Object> context) throws Exception {
		return getContent(sc, gocb, version, forcedMime, headers);
	}

	public File getContentStep2(SessionController sc, GlobalObjectClientBean gocb, Long version, String forcedMime, Hashtable<String, String> headers)
			throws Exception {
		return getContent(sc, gocb, version, forcedMime, headers);
	}

	public Object getHandle(SessionController sc) {
		return INDEX;
	}

	public void close() {
	}

	/** A node of a parsed query. */
	private interface Node {
		boolean matches(Map<String, List<String>> doc);
	}

	/** Recursive-descent parser: or := and (OR and)*; and := unary ((AND)? unary)*; unary := (NOT|-|+) unary | primary. */
	private static class Query {
		final List<String> tokens = new ArrayList<>();
		int pos;

		Query(String q) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < q.length(); i++) {
				char c = q.charAt(i);
				if (c == '\\' && i + 1 < q.length()) {
					sb.append(q.charAt(++i));
				} else if (c == '"') {
					int end = q.indexOf('"', i + 1);
					if (end < 0)
						end = q.length();
					flush(sb);
					tokens.add(q.substring(i, end) + "\"");
					i = end;
				} else if (c == '(' || c == ')' || Character.isWhitespace(c)) {
					flush(sb);
					if (!Character.isWhitespace(c))
						tokens.add(String.valueOf(c));
				} else if (c == ':' && sb.length() > 0) {
					sb.append(c);
					flush(sb);
				} else {
					sb.append(c);
				}
			}
			flush(sb);
		}

		private void flush(StringBuilder sb) {
			if (sb.length() > 0)
				tokens.add(sb.toString());
			sb.setLength(0);
		}

		private String peek() {
			return pos < tokens.size() ? tokens.get(pos) : null;
		}

		Node parseOr(String field) {
			List<Node> nodes = new ArrayList<>();
			nodes.add(parseAnd(field));
			while ("OR".equals(peek()) || "||".equals(peek())) {
				pos++;
				nodes.add(parseAnd(field));
			}
			return nodes.size() == 1 ? nodes.get(0) : doc -> nodes.stream().anyMatch(n -> n.matches(doc));
		}

		Node parseAnd(String field) {
			List<Node> nodes = new ArrayList<>();
			while (peek() != null && !")".equals(peek()) && !"OR".equals(peek()) && !"||".equals(peek())) {
				if ("AND".equals(peek()) || "&&".equals(peek())) {
					pos++;
					continue;
				}
				nodes.add(parseUnary(field));
			}
			// an empty group, such as acl:(), matches nothing
			return doc -> !nodes.isEmpty() && nodes.stream().allMatch(n -> n.matches(doc));
		}

		Node parseUnary(String field) {
			String t = peek();
			if ("NOT".equals(t) || "!".equals(t) || "-".equals(t)) {
				pos++;
				Node n = parseUnary(field);
				return doc -> !n.matches(doc);
			}
			if (t.length() > 1 && (t.startsWith("-") || t.startsWith("+"))) {
				tokens.set(pos, t.substring(1));
				Node n = parseUnary(field);
				return t.startsWith("-") ? doc -> !n.matches(doc) : n;
			}
			return parsePrimary(field);
		}

		Node parsePrimary(String field) {
			String t = tokens.get(pos++);
			if (t.endsWith(":") && t.length() > 1) {
				String f = t.substring(0, t.length() - 1).toLowerCase();
				if (peek() == null)
					return doc -> false;
				return "(".equals(peek()) ? parsePrimary(f) : term(f, tokens.get(pos++));
			}
			if ("(".equals(t)) {
				Node n = parseOr(field);
				if (")".equals(peek()))
					pos++;
				return n;
			}
			return term(field, t);
		}

		private static Node term(String field, String text) {
			boolean phrase = text.startsWith("\"");
			List<String> words = tokenize(phrase ? text.substring(1, text.length() - 1) : text);
			if (words.isEmpty())
				return doc -> false;
			if (words.size() == 1 && !phrase) {
				String word = words.get(0);
				if (word.contains("*") || word.contains("?")) {
					Pattern p = Pattern.compile(Pattern.quote(word).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
					return doc -> doc.getOrDefault(field, List.of()).stream().anyMatch(w -> p.matcher(w).matches());
				}
				return doc -> new HashSet<>(doc.getOrDefault(field, List.of())).contains(word);
			}
			return doc -> {
				List<String> values = doc.getOrDefault(field, List.of());
				for (int i = 0; i + words.size() <= values.size(); i++)
					if (values.subList(i, i + words.size()).equals(words))
						return true;
				return false;
			};
		}
	}
}
