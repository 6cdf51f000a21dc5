package valdator.roi.lucene.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// The mail body's HTML part becomes the text the index reads (MailObjectClientBean).
public class RoiHtml2TextTest {

	@Test
	public void htmlBecomesTextAndNullCharactersBecomeSpaces() throws Exception {
		// Double spaces are collapsed first, so the test ignores how many spaces the removed tags
		// leave.
		assertEquals("Hallo Welt ", RoiHtml2Text.convert("<html><body><p>Hallo <b>Welt</b></p></body></html>").replace("  ", " "));
		// The two NUL characters come out as one space, followed by a trailing space.
		assertEquals("vor nach ", RoiHtml2Text.convert("<p>vor\0\0nach</p>"));
	}
}
