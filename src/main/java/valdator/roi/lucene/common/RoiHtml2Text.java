/*
 * Extracts the plain text from HTML using the Swing HTML parser. The input is first copied into a
 * UTF-8 byte buffer with NUL characters replaced, and then read back and parsed, with each text
 * chunk followed by a space. main is a command-line wrapper that reads a file and writes the text
 * in a given charset.
 */
package valdator.roi.lucene.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class RoiHtml2Text extends HTMLEditorKit.ParserCallback {

    public static String convert(Reader htmlReader) throws IOException {

        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {

            try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                char[] buf = new char[1024];
                int len;
                // Declared outside the read loop, so a run of NULs is counted across buffer
                // boundaries.
                int nullCount = 0;
                while ((len = htmlReader.read(buf)) > 0) {
                    // null chars become spaces, every run longer than 100 gets a line break
                    for (int i = 0; i < len; i++) {
                        if (buf[i] == 0) {
                            nullCount++;
                            // Of 101 consecutive NULs, the first 100 become spaces and the 101st
                            // becomes a newline, after which the count starts again.
                            if (nullCount > 100) {
                                buf[i] = '\n';
                                nullCount = 0;
                            }
                            else {
                                buf[i] = ' ';
                            }
                        }
                        else {
                            nullCount = 0;
                        }
                    }

                    writer.write(buf, 0, len);
                }
            }

            try (Reader reader = new InputStreamReader(new ByteArrayInputStream(out.toByteArray()), StandardCharsets.UTF_8)) {

                StringBuilder builder = new StringBuilder();

                // The true argument tells the parser to ignore charset declarations inside the
                // HTML, since the text has already been decoded.
                new ParserDelegator().parse(reader, new HTMLEditorKit.ParserCallback() {
                    @Override
                    public void handleText(char[] text, int pos) {
                        builder.append(text);
                        builder.append(' ');
                    }
                }, true);

                return builder.toString();

            }

        }
    }

    public static String convert(String html) throws IOException {
        return convert(new StringReader(html));
    }

    public static void main(String[] args) {

        if (args.length < 3) {
            System.err.println("\nAufruf : RoiHtml2Text <HtmlFile> <OutputFile> <CharSetName>\n");
            return;
        }

        // FileReader decodes the input with the platform default charset, while args[2] applies
        // only to the output.
        try (Reader input = new FileReader(args[0])) {
            try (Writer output = new OutputStreamWriter(new FileOutputStream(args[1]), args[2])) {
                output.write(convert(input));
                System.err.println("Finished");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
