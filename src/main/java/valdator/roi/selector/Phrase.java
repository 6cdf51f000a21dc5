package valdator.roi.selector;

import valdator.commons.statistic.CoreStatistic;
import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.regex.Pattern;

import org.apache.poi.ss.formula.eval.NotImplementedException;

/**
 * Base class for one bracketed selector term. The constructor strips the outer brackets, asks the
 * subclass whether the term uses its alternate comparator, then splits the text into attribute and
 * value at that comparator.
 */
public class Phrase {

	public enum TYPE {
		REGEX, STRING
	}

	private static final CoreStatistic LOG = CoreStatistic.getInstance();

	private String attribute = null;
	private String value = null;
	private String phrase = "";
	private TYPE type = null;
	private Pattern regexPattern = null;
	private boolean specialTreatment = false;

	public Phrase() {
	}

	public Phrase(String phrase) {
		this.phrase = preparePhrase(checkPhrase(phrase));
		// Special treatment is decided on the raw argument, not on the prepared phrase, so a "!"
		// outside the brackets still counts.
		specialTreatment = determineSpecialTreatment(phrase);
		determineAttributeAndValue();
	}

	public Phrase(String phrase, TYPE type) {
		this.phrase = preparePhrase(checkPhrase(phrase));
		this.type = checkType(type);
		specialTreatment = determineSpecialTreatment(phrase);
		determineAttributeAndValue();
	}

	public boolean match(SessionController sc, BaseObject baseObject) {
		// A null result means the object has no such attribute, so it never matches.
		Object attributeValueObject = Beans.get(sc, baseObject, attribute);
		if (attributeValueObject == null) {
			return false;
		}
		// For multi-valued attributes, one matching element is enough.
		if (attributeValueObject instanceof Object[]) {
			for (Object current : (Object[]) attributeValueObject) {
				if (checkAttributeValue(current, type, value)) {
					return true;
				}
			}
		} else if (attributeValueObject instanceof Iterable) {
			for (Object current : (Iterable<?>) attributeValueObject) {
				if (checkAttributeValue(current, type, value)) {
					return true;
				}
			}
		} else {
			return checkAttributeValue(attributeValueObject, type, value);
		}
		return false;
	}

	protected String getPhrase() {
		return phrase;
	}

	protected boolean getSpecialTreatment() {
		return specialTreatment;
	}

	/**
	 * <b>this method must be reimplemented by subclasses!</b>
	 * 
	 * @param checkObject
	 *            - the object
	 * @param type
	 *            - the TYPE
	 * @param value
	 *            - the value
	 * @return true if the checkObject matches the value based on the TYPE
	 */
	protected boolean checkAttributeValue(Object checkObject, TYPE type, String value) {
		throw new NotImplementedException("Please implement the method \"checkAttributeValue\" within your phrase implementation!");
	}

	/**
	 * this method should be override to prepare a special phrase for its selector matches
	 * 
	 * @param phrase
	 *            - the phrase
	 * @return the prepared phrase
	 */
	protected String additionalPhrasePreparation(String phrase) {
		return phrase;
	}

	/**
	 * this method should be override to determine the comparator for the selector implementation
	 * 
	 * @param specialTreatment
	 *            - true if the comparator is a special one
	 * @return the comparator
	 */
	protected String determineComparator(boolean specialTreatment) {
		return null;
	}

	/**
	 * this method should be override to prepare the phrase with a difference in the determination
	 * of the attribute and the value
	 * 
	 * @param phrase
	 *            - the phrase
	 * @return true, if there is a difference in the determination
	 */
	protected boolean determineSpecialTreatment(String phrase) {
		return false;
	}

	/**
	 * prepares the regex pattern
	 * 
	 * @return the Pattern
	 */
	protected Pattern prepareRegexPattern() {
		if (regexPattern == null) {
			String regexString = value;
			int options = 0;
			if (regexString.endsWith("/")) {// only pattern
				regexString = regexString.substring(1, regexString.length() - 1);
			} else if (regexString.endsWith("/i")) {// pattern with options
				regexString = regexString.substring(1, regexString.length() - 2);
				options = Pattern.CASE_INSENSITIVE;
			} else {
				regexString = regexString.substring(1, regexString.length() - 2);
			}
			regexPattern = Pattern.compile(regexString, options);
		}
		return regexPattern;
	}

	private void determineAttributeAndValue() {
		// Runs once. When no comparator is given, the whole phrase is the attribute and the value
		// stays null.
		if (attribute == null || value == null) {
			if (phrase != null && !phrase.isEmpty()) {
				attribute = phrase;
				String comparator = determineComparator(specialTreatment);
				if (comparator != null && !comparator.isEmpty()) {
					// indexOf finds the first occurrence, so the value may itself contain the
					// comparator. If the comparator is absent, indexOf returns -1 and substring
					// throws.
					int comparerIndex = phrase.indexOf(comparator);
					attribute = phrase.substring(0, comparerIndex);
					value = phrase.substring(comparerIndex + comparator.length());
				}
			} else {
				LOG.warning("Attribute and value can't be determined. Phrase not set on phrase \"PhraseAttributeEqual\"");
			}
		}
	}

	private String checkPhrase(String phrase) {
		if (phrase == null || phrase.isEmpty()) {
			LOG.error("Null/empty phrase value set");
			return "";
		}
		return phrase;
	}

	private TYPE checkType(TYPE type) {
		if (type == null) {
			LOG.error("Null type set for phrase");
			return TYPE.STRING;
		}
		return type;
	}

	/**
	 * Takes the text between the first "[" and the last "]", so nested brackets inside a regex
	 * stay part of the phrase.
	 */
	private String preparePhrase(String phrase) {
		int indexOfOpeningBracket = phrase.indexOf('[');
		int indexOfClosingBracket = phrase.lastIndexOf(']');
		if (indexOfOpeningBracket == -1 || indexOfClosingBracket == -1) {
			LOG.error("Selector malformed for phrase");
			return "";
		}
		return additionalPhrasePreparation(phrase.substring(indexOfOpeningBracket + 1, indexOfClosingBracket));
	}

}
