package valdator.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import valdator.commons.system.SystemProperties;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.CSVParser): reads CSV (delimiter ';'
 * unless set, fields may be quoted with '"', "" inside quotes is a quote). With a header line each row
 * is a table from column name to value, else from column number (Integer, from 0).
 */
public class CSVParser {

	private char delimChar = ';';

	public void setDelimChar(char delimChar) {
		this.delimChar = delimChar;
	}

	public ArrayList<Hashtable<Object, Object>> parseCSV(InputStream is, boolean hasHeader) throws IOException {
		List<List<String>> rows = read(new InputStreamReader(is, SystemProperties.getCharset()));
		ArrayList<Hashtable<Object, Object>> result = new ArrayList<>();
		List<String> header = null;
		for (List<String> row : rows) {
			if (hasHeader && header == null) {
				header = row;
				continue;
			}
			Hashtable<Object, Object> line = new Hashtable<>();
			for (int i = 0; i < row.size(); i++) {
				Object key = header == null ? Integer.valueOf(i) : i < header.size() ? header.get(i).trim() : null;
				if (key != null) line.put(key, row.get(i));
			}
			result.add(line);
		}
		return result;
	}

	private List<List<String>> read(Reader r) throws IOException {
		List<List<String>> rows = new ArrayList<>();
		List<String> row = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		int c;
		while ((c = r.read()) != -1) {
			if (quoted) {
				if (c == '"') {
					int next = r.read();
					if (next == '"') {
						field.append('"');
					} else {
						quoted = false;
						if (next == -1) break;
						c = next;
					}
				} else {
					field.append((char) c);
					continue;
				}
				if (quoted) continue;
			}
			if (c == '"' && field.length() == 0) {
				quoted = true;
				any = true;
			} else if (c == delimChar) {
				row.add(field.toString());
				field.setLength(0);
				any = true;
			} else if (c == '\n' || c == '\r') {
				if (any || field.length() > 0) {
					row.add(field.toString());
					rows.add(row);
				}
				row = new ArrayList<>();
				field.setLength(0);
				any = false;
			} else if (c != '"') {
				field.append((char) c);
				any = true;
			}
		}
		if (any || field.length() > 0) {
			row.add(field.toString());
			rows.add(row);
		}
		return rows;
	}
}
