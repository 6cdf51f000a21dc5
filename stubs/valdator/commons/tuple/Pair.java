package valdator.commons.tuple;

import java.io.Serializable;
import java.util.Objects;

/**
 * Stands in for the maker's commons library (valdator.commons.tuple.Pair): two values.
 */
public class Pair<A, B> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Pair)) return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		return Objects.equals(first, p.first) && Objects.equals(second, p.second);
	}

	public int hashCode() {
		return Objects.hash(first, second);
	}

	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
