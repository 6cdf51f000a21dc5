package valdator.commons.system;

import java.nio.charset.Charset;

/**
 * Stands in for the maker's commons library (valdator.commons.system.SystemProperties): the charset the
 * server reads and writes text in (system property valdator.charset, else UTF-8).
 */
public class SystemProperties {

	private static final Charset CHARSET = Charset.forName(System.getProperty("valdator.charset", "UTF-8"));

	public static Charset getCharset() {
		return CHARSET;
	}

	public static String getCharsetName() {
		return CHARSET.name();
	}
}
