package valdator.roi.parser.mail;

import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Part;

/**
 * Reads an attachment name encoded according to RFC 2231 (filename*=charset'lang'%XX..., also
 * split into filename*0*, filename*1*, ...) from the Content-Disposition header, or the name
 * parameter of the Content-Type header.
 */
public class RFC2231Parser {

	/**
	 * Only names followed by "*" match, so a plain filename="a.txt" yields null. Group 2 is the
	 * section number, group 3 the encoded flag and group 5 a quoted value.
	 */
	private static final Pattern PARAMETER = Pattern.compile("(?i)(?:^|;)\\s*(filename|name)\\*(\\d+)?(\\*)?\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)");

	/**
	 * Gives the decoded name, or null when neither header carries an RFC 2231 name.
	 */
	public String getAttachmentName(Part part) throws Exception {
		String name = getParameter(part.getHeader("Content-Disposition"), "filename");
		if (name == null) {
			name = getParameter(part.getHeader("Content-Type"), "name");
		}
		return name;
	}

	private String getParameter(String[] headers, String parameter) throws Exception {
		if (headers == null || headers.length == 0) {
			return null;
		}
		// Only the first header is used, with its folded lines joined.
		String header = headers[0].replaceAll("\\r?\\n", "");
		// the sections of the value, in the order of their numbers, with their "encoded" flag
		Map<Integer, String[]> sections = new TreeMap<Integer, String[]>();
		Matcher m = PARAMETER.matcher(header);
		while (m.find()) {
			if (!m.group(1).equalsIgnoreCase(parameter)) {
				continue;
			}
			// An unnumbered parameter is section 0 and counts as encoded. A repeated number keeps
			// the last match.
			int number = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
			String value = m.group(5) != null ? m.group(5) : m.group(4);
			sections.put(number, new String[] { value, m.group(3) != null || m.group(2) == null ? "*" : "" });
		}
		if (sections.isEmpty()) {
			return null;
		}
		String charset = "US-ASCII";
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (String[] section : sections.values()) {
			String value = section[0];
			boolean encoded = section[1].equals("*");
			if (first && encoded) {
				// the first encoded section starts with charset'language'
				int q1 = value.indexOf('\'');
				int q2 = q1 >= 0 ? value.indexOf('\'', q1 + 1) : -1;
				// Without two quotes, the value is used as it is with US-ASCII. An empty charset,
				// as in "''abc", also keeps US-ASCII.
				if (q2 > 0) {
					if (q1 > 0) {
						charset = value.substring(0, q1);
					}
					value = value.substring(q2 + 1);
				}
			}
			first = false;
			// URLDecoder would turn a literal "+" into a space, hence %2B. UTF-8''a%20b+c gives "a
			// b+c". An unknown charset throws.
			sb.append(encoded ? URLDecoder.decode(value.replace("+", "%2B"), charset) : value);
		}
		return sb.toString();
	}
}
