/*
 * Splits names of the form "<number> <name>" into an integer order and the remaining text. It also
 * builds such names with zero-padded, step-ten order numbers so that they sort correctly as plain
 * strings.
 */
package valdator.roi.metadb.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderedName {

    public String fullName;
    public int orderId;
    public String name;

    /**
     * Must match the whole string: digits, optional whitespace, then at least one character.
     * Backtracking lets "12" parse as order 1 with name "2", and "10Foo" gives 10 and "Foo".
     */
    private static final Pattern pattern = Pattern.compile("(\\d+)\\s*(.+)");

    public OrderedName(final String fullName) {
        final Matcher matcher = pattern.matcher(fullName);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(
                    "Ordered name \"" + fullName + "\" has a wrong format, expected: \"<Order ID> <Name>\"");
        }
        this.fullName = fullName;
        // A digit run too long for an int throws NumberFormatException here.
        orderId = Integer.parseInt(matcher.group(1));
        name = matcher.group(2);
    }

    protected OrderedName(final String fullName, final int orderId, final String name) {
        this.fullName = fullName;
        this.orderId = orderId;
        this.name = name;
    }

    @Override
    public String toString() {
        return fullName;
    }

    public static class Builder {

        private final int digits;

        /**
         * One digit more than the length needs, because order ids are ten times the index.
         * Example: length 50 gives floor(1.69) + 2 = 3 digits, enough for the last id, 500.
         */
        public Builder(final int length) {
            digits = (int) Math.floor(Math.log10(length)) + 2;
        }

        /**
         * Index i becomes order id (i+1)*10, left-padded with zeros to the builder's width: with
         * width 3, build(0, "x") gives "010 x".
         */
        public OrderedName build(final int i, final String name) {
            final int orderId = (i + 1) * 10;
            StringBuilder fullName = new StringBuilder();
            fullName.append(Integer.toString(orderId));
            final int neededPadding = digits - fullName.length();
            if (neededPadding > 0) {
                StringBuilder padding = new StringBuilder();
                for (int j = 0; j < neededPadding; ++j) {
                    padding.append("0");
                }
                fullName = padding.append(fullName);
            }
            fullName.append(" ");
            fullName.append(name);
            return new OrderedName(fullName.toString(), orderId, name);
        }

    }

}
