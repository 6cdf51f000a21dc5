/*
 * Loads a CSV file from the repository through the session and returns its rows as maps ordered by
 * column, optionally filtered on one column. init must run first: it stores the session and reads
 * the settings, keeping the defaults for any that are missing. read splits each non-blank line
 * with split, takes the first one as the header when that is enabled, and keeps only the rows that
 * matches accepts.
 */
package valdator.api.object.data;

import valdator.roi.common.utils.Beans;
import valdator.roi.common.utils.DataHandler;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the rows of a CSV file in the repository. Settings: PathOrId (the file), Encoding,
 * Delimiter, Quote, WithHeader (column names from the first line, else "0", "1", ...),
 * QueryColumn (the column the query is compared with), Exact (equal, else contained) and
 * CaseSensitive.
 */
public class CsvDataHandler implements DataHandler {

	private SessionController sessionController;

	private String pathOrId;
	private String encoding = "UTF-8";
	private char delimiter = ';';
	private char quote = '"';
	private boolean withHeader = true;
	private String queryColumn;
	private boolean exact = true;
	private boolean caseSensitive = true;

	@Override
	public void init(SessionController sessionController, Map<String, String> settings) throws Exception {
		this.sessionController = sessionController;
		pathOrId = settings.get("PathOrId");
		// A missing or empty value keeps the default; only the first character of Delimiter and
		// Quote counts, so ",;" gives ','.
		if (settings.get("Encoding") != null && !settings.get("Encoding").isEmpty())
			encoding = settings.get("Encoding");
		if (settings.get("Delimiter") != null && !settings.get("Delimiter").isEmpty())
			delimiter = settings.get("Delimiter").charAt(0);
		if (settings.get("Quote") != null && !settings.get("Quote").isEmpty())
			quote = settings.get("Quote").charAt(0);
		// Boolean.parseBoolean turns any value other than "true", in any case, into false.
		if (settings.get("WithHeader") != null)
			withHeader = Boolean.parseBoolean(settings.get("WithHeader"));
		queryColumn = settings.get("QueryColumn");
		if (settings.get("Exact") != null)
			exact = Boolean.parseBoolean(settings.get("Exact"));
		if (settings.get("CaseSensitive") != null)
			caseSensitive = Boolean.parseBoolean(settings.get("CaseSensitive"));
	}

	@Override
	public List<Map<String, Object>> read(String query, Map<String, Object> parameters) throws Exception {
		List<Map<String, Object>> result = new ArrayList<>();
		ContentInterface csv = Beans.lookup(sessionController, pathOrId);
		try (InputStream is = csv.getContentStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding))) {
			List<String> header = null;
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped before the header check, so a leading empty line never
				// becomes the header.
				if (line.isEmpty())
					continue;
				List<String> fields = split(line);
				if (withHeader && header == null) {
					header = fields;
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<>();
				// Fields beyond the header are keyed by their index, so a fourth field under a
				// three-name header gets "3"; short rows leave the remaining names absent, and for
				// duplicate header names the later column overwrites the earlier one.
				for (int i = 0; i < fields.size(); i++)
					row.put(header != null && i < header.size() ? header.get(i) : String.valueOf(i), fields.get(i));
				if (matches(query, row))
					result.add(row);
			}
		}
		return result;
	}

	private boolean matches(String query, Map<String, Object> row) {
		// With no query or no QueryColumn every row is kept; a row that lacks the column is
		// dropped.
		if (query == null || queryColumn == null)
			return true;
		Object value = row.get(queryColumn);
		if (value == null)
			return false;
		String v = value.toString();
		String q = query;
		if (!caseSensitive) {
			v = v.toLowerCase();
			q = q.toLowerCase();
		}
		return exact ? v.equals(q) : v.contains(q);
	}

	/**
	 * Quotes only group characters and are dropped; inside quotes a doubled quote is a literal
	 * quote, so a;"b;""c""";d gives a, b;"c" and d. A quoted field cannot span lines, because read
	 * passes one line at a time, and a trailing delimiter yields an empty last field.
	 */
	private List<String> split(String line) {
		List<String> fields = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == quote) {
					if (i + 1 < line.length() && line.charAt(i + 1) == quote) {
						sb.append(quote);
						i++;
					} else
						quoted = false;
				} else
					sb.append(c);
			} else if (c == quote)
				quoted = true;
			else if (c == delimiter) {
				fields.add(sb.toString());
				sb.setLength(0);
			} else
				sb.append(c);
		}
		fields.add(sb.toString());
		return fields;
	}
}
