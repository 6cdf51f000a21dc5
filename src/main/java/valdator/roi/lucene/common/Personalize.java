/*
 * Rewrites search queries and field names so that fields whose names begin with "user_" are mapped
 * into a namespace tied to the logged-in user. A query is first split by a small tokenizer into
 * field-name runs, whole quoted strings and single punctuation characters, and then any "user_"
 * token directly followed by ":" gets the user prefix. The field and fieldReverse methods do the
 * same mapping, and its reverse, for single field names. Every public method relies on the prefix
 * that getPrefix builds from the session's login UUID.
 */
package valdator.roi.lucene.common;

import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

public class Personalize {

    /**
     * Collects characters into the current token; next() closes that token, and an empty token is
     * never stored.
     */
    private static class Accumulator {
        private final List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();

        public void add(char c) {
            current.append(c);
        }

        public void next() {
            if (current.length() > 0) {
                tokens.add(current.toString());
            }
            current = new StringBuilder();
        }

        /**
         * Flushes any token still open, so trailing text or an unclosed quote is kept.
         */
        public List<String> getTokens() {
            next();
            return tokens;
        }
    }

    private static boolean validKeyChar(char c) {
        return Character.isLetter(c) || Character.isDigit(c) || c == '_';
    }

    private static List<String> tokenize(String query) {

        Accumulator tokens = new Accumulator();

        boolean escaped = false;
        boolean quoted = false;

        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);

            // A backslash before a non-key character is kept in the token, but one before a key
            // character is dropped, so "\:" stays inside the current run and never becomes the ":"
            // token that query() looks for.
            if (escaped) {
                if (!validKeyChar(c)) {
                    tokens.add('\\');
                }
                tokens.add(c);
                escaped = false;
            }
            else if (c == '\\') {
                escaped = true;
            }
            else if (quoted) {
                tokens.add(c);
                if (c == '"') {
                    tokens.next();
                    quoted = false;
                }
            }
            else if (c == '"') {
                tokens.next();
                tokens.add(c);
                quoted = true;
            }
            else if (validKeyChar(c)) {
                tokens.add(c);
            }
            else {
                // Each character that is neither a key character nor a quote becomes its own
                // token, e.g. "a:b" gives [a, :, b].
                tokens.next();
                tokens.add(c);
                tokens.next();
            }
        }

        return tokens.getTokens();
    }

    public static String getPrefix(SessionController sessionController) throws Exception {
        // Prefix "user_" plus the UUID without dashes, so for example "ab-12" gives "user_ab12".
        return "user_" + sessionController.getLoginUserUuid().replace("-", "");
    }

    public static String field(String prefix, String field) {
        if (field.startsWith("user_")) {
            // substring(4) keeps the underscore: with prefix "user_ab12", "user_name" becomes
            // "user_ab12_name".
            return prefix + field.substring(4);
        }
        return field;
    }

    public static String fieldReverse(String prefix, String field) {
        if (field.startsWith(prefix)) {
            // Undoes field(): "user_ab12_name" becomes "user" + "_name" = "user_name".
            return "user" + field.substring(prefix.length());
        }
        if (field.startsWith("user_")) {
            // A "user_" field that does not carry this user's prefix gives null.
            return null; // verboten
        }
        return field;
    }

    public static String query(String prefix, String query) {

        StringBuilder personalized = new StringBuilder();

        List<String> tokens = tokenize(query);
        int len = tokens.size();
        if (len == 0) {
            return "";
        }

        // The last token is appended unchanged after the loop because no ":" can follow it; e.g.
        // [user_name, :, foo] becomes "user_ab12_name:foo".
        for (int i = 0; i < len - 1; i++) {
            String token = tokens.get(i);
            if (token.startsWith("user_") && tokens.get(i + 1).equals(":")) {
                personalized.append(prefix);
                personalized.append(token.substring(4));
            }
            else {
                personalized.append(token);
            }
        }
        personalized.append(tokens.get(len - 1));

        return personalized.toString();
    }

    public static String query(SessionController sessionController, String query) throws Exception {
        return query(getPrefix(sessionController), query);
    }

}
