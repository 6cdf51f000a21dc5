package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;

import java.util.regex.Pattern;

/**
 * Matches object names against a list of names and name patterns stored in a MetaDb entry. A
 * pattern may use * for any characters and ? for one character; case is ignored.
 */
public class MetaDbNameMatcherUtils {

	private final MetaDb metaDb;

	public MetaDbNameMatcherUtils(MetaDb metaDb) {
		this.metaDb = metaDb;
	}

	/**
	 * True when the name matches one of the names or patterns of the MetaDb entry; a missing entry
	 * matches nothing.
	 */
	public boolean nameMatches(String name, String metaDbPath) throws Exception {
		if (name == null) {
			return false;
		}
		String[] patterns;
		try {
			patterns = metaDb.getSimplePropertyValue(metaDbPath);
		} catch (MetaDbException e) {
			return false;
		}
		if (patterns == null) {
			return false;
		}
		for (String pattern : patterns) {
			if (pattern != null && !pattern.isEmpty() && toRegex(pattern).matcher(name).matches()) {
				return true;
			}
		}
		return false;
	}

	public boolean nameNotMatches(String name, String metaDbPath) throws Exception {
		return !nameMatches(name, metaDbPath);
	}

	private static Pattern toRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else {
				// Every other character is quoted so that . or + match literally. "a?.log" matches
				// "ab.log" but not "abc.log".
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// DOTALL lets * and ? cover line breaks too.
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}
}
