package valdator.roi.common.utils;

/**
 * Coding of file names for the repository: characters that are not allowed in object names are
 * written as %XX.
 */
public class FileCodingUtils {

	private static final String NOT_ALLOWED = "/\\:*?\"<>|%";

	public String encodeName(String name) {
		if (name == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Percent is coded too, so coded names stay unambiguous: "a/b" becomes "a%2Fb", "%"
			// becomes "%25".
			if (NOT_ALLOWED.indexOf(c) >= 0 || c < 32) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
