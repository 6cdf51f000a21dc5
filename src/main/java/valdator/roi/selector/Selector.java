package valdator.roi.selector;

import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled path of phrases, evaluated from the right. The last phrase must match the object, and
 * each earlier phrase must match the object itself or its parents or ancestors, as joined by slash
 * steps.
 */
public class Selector {

	private final List<Phrase> phrases;
	private final Priority priority;

	private Selector(List<Integer> priority, List<Phrase> phrases) {
		this.priority = new Priority(priority);
		this.phrases = phrases;
	}

	/**
	 * Compiles the incoming query string to a usable selector-object. For examples of the query syntax take a d look the complex examples:
	 * <ul>
	 * <li><i>/ -&gt; PhraseSlash</i> <br>
	 * find all Objects for which the parent directly matches.
	 * <li><i>// -&gt; PhraseDoubleSlash</i> <br>
	 * find all Objects for which any ancestor matches.
	 * </ul>
	 * Simple Examples:
	 * <ul>
	 * <li><i>[ident1=val1] -&gt; PhraseAttributeEqual</i> <br>
	 * find all Objects having a metaattribute with an Identifier of <i>'ident1'</i> and <i>'val1'</i> as its value.
	 * <li><i>[ident1=val1][ident2=val2] -&gt; PhraseAttributeEqual</i> <br>
	 * find all Objects having a metaattribute with an Identifier of <i>'ident1'</i> and <i>'val1'</i> as its value and another metaattribute with an Identifier of <i>'ident2'</i> and <i>'val2'</i> as its value.
	 * <li><i>[ident1!=val1] -&gt; PhraseAttributeEqual</i> <br>
	 * find all Objects having a metaattribute with an Identifier of <i>'ident1'</i> and another value than <i>'val1'</i>.
	 * <li><i>[att&gt;12] -&gt; PhraseGreater</i> <br>
	 * find all Objects having an inbuilt attribute with an Identifier of <i>'att'</i> having a value greater than <i>'12'</i>.
	 * <li><i>[att&gt;=12] -&gt; PhraseGreater</i> <br>
	 * find all Objects having an inbuilt attribute with an Identifier of <i>'att'</i> having a value of <i>'12'</i> or greater than <i>'12'</i>.
	 * <li><i>[att&lt;12] -&gt; PhraseLower</i> <br>
	 * find all Objects having an inbuilt attribute with an Identifier of <i>'att'</i> having a value less than <i>'12'</i>.
	 * <li><i>[att&lt;=12] -&gt; PhraseLower</i> <br>
	 * find all Objects having an inbuilt attribute with an Identifier of <i>'att'</i> having a value of <i>'12'</i> or less than <i>'12'</i>.
	 * <li><i>[att] -&gt; PhraseBoolean</i> <br>
	 * find all Objects having an attribute with an Identifier of <i>'att'</i>.
	 * <li><i>[!att] -&gt; PhraseBoolean</i> <br>
	 * find all Objects having no attribute with an Identifier of <i>'att'</i>.
	 * <li><i>[#oid] -&gt; PhraseID</i> <br>
	 * find the Object looked up by <i>'oid'</i>.
	 * </ul>
	 * Complex examples:
	 * <ul>
	 * <li><i>[ident2=val2]/[ident1=val1] -&gt; PhraseSlash</i> <br>
	 * Equals the SQL:
	 * 
	 * <pre>
	 * <code> SELECT *
	 * FROM baseobject bo
	 * JOIN meta m1 on bo.id = m1.baseobject_id AND m1.ident = 'ident1' AND m1.value = 'val1'
	 * JOIN folder f on bo.parent = f.id
	 * JOIN meta m2 on f.id = m2.baseobject_id AND m2.ident = 'ident2' AND m2.value = 'val2'
	 * </code>
	 * </pre>
	 * 
	 * <li><i>[ident2=val2]//[ident1=val1] -&gt; PhraseDoubleSlash</i> <br>
	 * find all Objects matching <i>[ident1=val1]</i> having any ancestor matching <i>[ident2=val2]</i>.
	 * </ul>
	 * 
	 * @param str
	 *            The Query String for the new Selector.
	 * 
	 * @return The selector object.
	 */
	public static Selector compile(String str) {
		List<Phrase> phrases = new ArrayList<>();
		List<Integer> priority = new ArrayList<>();
		if (str.isEmpty()) {
			return new Selector(priority, phrases);
		}
		Integer start = null;
		Integer stop = null;
		// Counts "[" characters nested inside an open term, such as regex character classes, so
		// that only the matching "]" ends the term.
		int regexBracks = 0;
		boolean isInBrackets = false;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '[') {
				if (start == null) {
					start = i;
					isInBrackets = true;
				} else {
					regexBracks++;
				}
			} else if (str.charAt(i) == ']') {
				if (regexBracks == 0) {
					stop = i;
					isInBrackets = false;
				}
				// Also runs for the closing bracket, so the count goes to -1. It is reset once the
				// term is emitted.
				regexBracks--;
			} else if (str.charAt(i) == '/' && !isInBrackets) {
				if (i + 1 < str.length() && str.charAt(i + 1) == '/') {
					phrases.add(new PhraseDoubleSlash());
					i++;
				} else {
					phrases.add(new PhraseSlash());
				}
			}
			if (start != null && stop != null) {
				String sub = str.substring(start, stop + 1);
				// "=/" marks a regex value, as in "[name=/abc/i]".
				if (!(sub.indexOf("=/") == -1)) {
					phrases.add(createNewPhrase(sub, Phrase.TYPE.REGEX));
				} else {
					phrases.add(createNewPhrase(sub, Phrase.TYPE.STRING));
				}
				start = null;
				stop = null;
				regexBracks = 0;
			}
		}
		// Builds a priority vector from right to left. Terms belonging to the same object add to
		// one slot. PhraseID uses the earlier slot, which ranks higher, and other terms use the
		// next slot. Each "/" skips 2 slots and each "//" skips 4. Example: "[#x]/[a=1]" gives
		// [0,1,1], since "[a=1]" lands in slot 1 and then "/" moves the index to 2. oldVal carries
		// across iterations and is not reset.
		int oldVal = 0;
		int index = 0;
		for (int j = phrases.size() - 1; j >= 0; j--) {
			Phrase p = phrases.get(j);
			// Grows the list so that slot index+1 exists before it is written.
			while (priority.size() - 1 < index + 1) {
				priority.add(0);
			}
			if (p instanceof PhraseDoubleSlash) {
				index += 4;
			} else if (p instanceof PhraseSlash) {
				index += 2;
			} else if (p instanceof PhraseID) {
				if (index < priority.size()) {
					oldVal = priority.get(index);
				}
				oldVal++;
				priority.set(index, oldVal);
			} else {
				if (index + 1 < priority.size()) {
					oldVal = priority.get(index + 1);
				}
				oldVal++;
				priority.set(index + 1, oldVal);
			}
		}
		return new Selector(priority, phrases);
	}

	Priority getPriority() {
		return priority;
	}

	List<Phrase> getPhrases() {
		return phrases;
	}

	public boolean selects(GlobalObjectClientBean object) {
		return selects(object.getSessionController(), object, phrases.size() - 1, false);
	}

	public boolean selects(SessionController sessionController, BaseObject object) {
		return selects(sessionController, object, phrases.size() - 1, false);
	}

	/**
	 * Compares two vectors slot by slot; the first difference decides. The shorter list is padded
	 * with zeros in place, which changes both selectors' lists.
	 */
	public static class Priority implements Comparable<Priority> {

		private final List<Integer> priority;

		public Priority(List<Integer> priority) {
			this.priority = priority;
		}

		@Override
		public int compareTo(Priority o) {
			List<Integer> otherPrio = o.priority;
			List<Integer> thisPrio = this.priority;
			int count = thisPrio.size();
			if (thisPrio.size() > otherPrio.size()) {
				count = thisPrio.size();
				while (thisPrio.size() > otherPrio.size()) {
					otherPrio.add(0);
				}
			}
			if (otherPrio.size() > thisPrio.size()) {
				count = otherPrio.size();
				while (otherPrio.size() > thisPrio.size()) {
					thisPrio.add(0);
				}
			}
			for (int i = 0; i <= count - 1; i++) {
				if (thisPrio.get(i) > otherPrio.get(i)) {
					return 1;
				} else if (thisPrio.get(i) < otherPrio.get(i)) {
					return -1;
				}
			}
			return 0;
		}

	}

	/**
	 * Checks phrases[index] against object and recurses toward index 0. An index below 0 means
	 * every phrase matched. The ancestors flag allows retrying the same phrase on any parent after
	 * a "//".
	 */
	private boolean selects(SessionController sessionController, BaseObject object, int index, boolean ancestors) {
		if (index < 0) {
			return true;
		}
		Phrase phrase = phrases.get(index);
		try {
			if (phrase instanceof PhraseDoubleSlash) {
				FolderObject[] objects = object.parents();
				for (BaseObject parent : objects) {
					if (selects(sessionController, parent, index - 1, true)) {
						return true;
					}
				}
				return false;
			} else if (phrase instanceof PhraseSlash) {
				FolderObject[] objects = object.parents();
				for (BaseObject parent : objects) {
					if (selects(sessionController, parent, index - 1, false)) {
						return true;
					}
				}
				return false;
			} else {
				// A term and the terms before it apply to the same object until a slash step moves
				// to its parents.
				if (phrase.match(sessionController, object)) {
					if (selects(sessionController, object, index - 1, false)) {
						return true;
					}
				}
			}
			// Under "//", if the term fails here, the same term is tried further up the ancestor
			// chain.
			if (ancestors) {
				FolderObject[] objects = object.parents();
				for (BaseObject parent : objects) {
					if (selects(sessionController, parent, index, ancestors)) {
						return true;
					}
				}
				return false;
			}
			return false;
		} catch (Exception e) {
			throw Beans.translate(e);
		}
	}

	/**
	 * Term type is chosen from the bracketed text. Order matters: "!=" must be checked before "!"
	 * and "=", and ">=" and "<=" before the bare "=". charAt(1) assumes the text begins with "[".
	 */
	private static Phrase createNewPhrase(String phrase, Phrase.TYPE phraseType) {
		if (phrase.charAt(1) == '#') {
			return new PhraseID(phrase);
		} else if (phrase.charAt(1) == '!') {
			return new PhraseBoolean(phrase);
		} else if (phrase.contains("!=")) {
			return new PhraseAttributeEqual(phrase, phraseType);
		} else if (phrase.contains(">=") || phrase.contains(">")) {
			return new PhraseGreater(phrase);
		} else if (phrase.contains("<=") || phrase.contains("<")) {
			return new PhraseLower(phrase);
		} else if (phrase.contains("=")) {
			return new PhraseAttributeEqual(phrase, phraseType);
		} else {
			return new PhraseBoolean(phrase);
		}
	}

}
