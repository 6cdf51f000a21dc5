package valdator.commons.string;

/**
 * Stands in for the maker's commons library (valdator.commons.string.StringModifierUtils): trimming,
 * file name filtering and placeholder extraction.
 */
public class StringModifierUtils {

	public static String filterFileNameChars(String s) {
		return filterFileNameChars(s, "");
	}

	/**
	 * Replaces each character a file name may not hold with the replacement.
	 */
	public static String filterFileNameChars(String s, String replacement) {
		if (s == null) return null;
		return s.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", java.util.regex.Matcher.quoteReplacement(replacement));
	}

	/**
	 * The text between the first start at or after fromPos and the next end, or null.
	 */
	public static String getInner(String s, String start, String end, int fromPos) {
		if (s == null) return null;
		int pos = s.indexOf(start, fromPos);
		if (pos < 0) return null;
		int to = s.indexOf(end, pos + start.length());
		return to < 0 ? null : s.substring(pos + start.length(), to);
	}

	/**
	 * Removes the text as often as it stands at the start.
	 */
	public static String trimLeft(String s, String text) {
		if (s == null || text.isEmpty()) return s;
		while (s.startsWith(text)) {
			s = s.substring(text.length());
		}
		return s;
	}

	public static String trimRight(String s, String text) {
		if (s == null || text.isEmpty()) return s;
		while (s.endsWith(text)) {
			s = s.substring(0, s.length() - text.length());
		}
		return s;
	}
}
