package valdator.commons.html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import valdator.commons.system.SystemProperties;

/**
 * Stands in for the maker's commons library (valdator.commons.html.HtmlUtils): the plain text of an HTML
 * document (JDK HTML parser; block elements and &lt;br&gt; become line breaks, script and style are left
 * out).
 */
public class HtmlUtils {

	public static String htmlToText(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		try (Reader reader = new InputStreamReader(is, SystemProperties.getCharset())) {
			new ParserDelegator().parse(reader, new HTMLEditorKit.ParserCallback() {
				private int skip;

				public void handleText(char[] data, int pos) {
					if (skip == 0) sb.append(data);
				}

				public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
					if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) skip++;
					else if (t.breaksFlow()) newLine();
				}

				public void handleEndTag(HTML.Tag t, int pos) {
					if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) skip--;
					else if (t.breaksFlow()) newLine();
				}

				public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
					if (t == HTML.Tag.BR || t.breaksFlow()) newLine();
				}

				private void newLine() {
					if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') sb.append('\n');
				}
			}, true);
		}
		return sb.toString().trim();
	}
}
