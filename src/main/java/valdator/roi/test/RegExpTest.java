/*
 * Scratch program that prints the results of several independent regular-expression replacements
 * and matches, then one date parse. Nothing is asserted; the output is for inspection.
 */
package valdator.roi.test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpTest {

	public static void main(String[] args) {
		String testStr = "ou=P\\,r\\=a\\2Bk#t\\;ik\u00e4a\u00dfnten,ou=Mitarbeiter";
		// Escaped commas and equals signs are swapped for $${AC_COMMA}$$ and $${AC_EQUAL}$$ tokens
		// so they stay distinguishable, while the other escaped characters are simply unescaped.
		// In each replacement string, \$ yields a literal dollar sign.
		testStr = testStr.replaceAll("\\\\,","\\$\\${AC_COMMA}\\$\\$");
		testStr = testStr.replaceAll("\\\\=","\\$\\${AC_EQUAL}\\$\\$");
		testStr = testStr.replaceAll("\\\\\\+","+");
		testStr = testStr.replaceAll("\\\\<","<");
		testStr = testStr.replaceAll("\\\\>",">");
		testStr = testStr.replaceAll("\\\\#","#");
		testStr = testStr.replaceAll("\\\\;",";");
		testStr = testStr.replaceAll("\\\\\"","\"");
		testStr = testStr.replaceAll("\\\\\\\\","\\");
		System.out.println("String: " + testStr);


		System.out.println("\n");

		String testStr2 = "Hallo Herr \\$\\tolz";
		String testStr3 = "Text: ${WELCOME}, gewinnen Sie $100. Viel Gl\u00fcck!";
		// Backslashes are doubled first and every dollar not followed by a brace is then escaped,
		// so testStr2 can serve as a replacement string below without its dollars being read as
		// group references.
		testStr2 = testStr2.replaceAll("\\\\","\\\\\\\\");
		testStr2 = testStr2.replaceAll("\\$([^\\{])","\\\\\\$$1");
		System.out.println("testStr2: " + testStr2);
		testStr3 = testStr3.replaceAll("\\$\\{WELCOME\\}",testStr2);
		System.out.println("testStr3: " + testStr3);


		System.out.println("\n");

		String filename = "blu*bb.txt...v....";
		System.out.println("filename " + filename);
		// Removes only trailing dots: "blu*bb.txt...v...." becomes "blu*bb.txt...v".
		filename = filename.replaceAll("\\.*$","");
		System.out.println("filename " + filename);



		System.out.println("\n");

		String testStr4 = "M&uuml;ller";
		String regEx4_1 = "([^?]+";
		String regEx4_2 = ".*[^&]*[^a-zA-Z]*[^;]*.*";
		System.out.println("\"" + testStr4 + "\".matches(\"" + regEx4_2 + "\"): " + testStr4.matches(regEx4_2));


		System.out.println("\n");
		String testStr5 = "5 login hans {472+487}";
		// The line must end with a space, a braced number and an optional plus; "{472+487}" has
		// digits after the plus, so matches returns false.
		String regExp5 = ".* \\{(\\d+)(\\+?)\\}$";
		Pattern p = Pattern.compile(regExp5);
		Matcher m = p.matcher(testStr5);
		boolean b = m.matches();

		System.out.println("\"" + testStr5 + "\".matches(\"" + regExp5 + "\"): " + b);

		System.out.println("\n");

		try {
			// Locale.ENGLISH makes MMM parse English month abbreviations, and Z accepts a numeric
			// offset such as +0100.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH);
			Date date = sdf.parse("11-Mar-2010 13:15:03 +0100");
			System.out.println("Date: " + date);
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

}
