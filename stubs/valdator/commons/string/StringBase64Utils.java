package valdator.commons.string;

import java.util.Base64;

/**
 * Stands in for the maker's commons library (valdator.commons.string.StringBase64Utils): base64 checks.
 */
public class StringBase64Utils {

	/**
	 * True when the text, without white space, is non-empty base64 that decodes.
	 */
	public static boolean isBase64(String s) {
		if (s == null) return false;
		String t = s.replaceAll("\\s", "");
		if (t.isEmpty() || t.length() % 4 != 0 || !t.matches("[A-Za-z0-9+/]*={0,2}")) return false;
		try {
			Base64.getDecoder().decode(t);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
