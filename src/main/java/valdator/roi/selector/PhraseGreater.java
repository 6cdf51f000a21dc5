/*
 * Numeric "greater than" test: the phrase is split at ">" or ">=", the attribute value is
 * unwrapped and compared with the phrase value parsed into the attribute's own numeric type.
 * Unsupported types, null values and unparsable numbers yield false after logging.
 */
package valdator.roi.selector;

import valdator.commons.statistic.CoreStatistic;
import valdator.roi.ejb.common.AttributeValue;

public class PhraseGreater extends Phrase {

	private static final CoreStatistic LOG = CoreStatistic.getInstance();

	public PhraseGreater(String phrase) {
		super(phrase);
	}

	@Override
	protected boolean checkAttributeValue(Object checkObject, TYPE type, String value) {
		Object objectAttributeValue = checkObject;
		if (objectAttributeValue instanceof AttributeValue) {
			objectAttributeValue = ((AttributeValue) checkObject).getObject();
		}
		try {
			// Only Integer, Long, Double and Float are handled, and the value text must parse as
			// that same type: an Integer attribute with value "12.5" ends in the catch below.
			if (objectAttributeValue instanceof Integer) {
				return compareTo((Integer) objectAttributeValue, Integer.parseInt(value));
			} else if (objectAttributeValue instanceof Long) {
				return compareTo((Long) objectAttributeValue, Long.parseLong(value));
			} else if (objectAttributeValue instanceof Double) {
				return compareTo((Double) objectAttributeValue, Double.parseDouble(value));
			} else if (objectAttributeValue instanceof Float) {
				return compareTo((Float) objectAttributeValue, Float.parseFloat(value));
			} else {
				// Also reached when the attribute is null.
				LOG.error("Object attribute data type: " + (objectAttributeValue == null ? "null" : objectAttributeValue.getClass().getName()) + " is not supported for phrase \"PhraseGreater\"");
			}
		} catch (NumberFormatException numberFormatException) {
			LOG.error("Numberformatexception for input string " + value + " in phrase \"PhraseGreater\"");
		}
		return false;
	}

	@Override
	protected String determineComparator(boolean specialTreatment) {
		// Special treatment is decided from the raw phrase, so "[att>=12]" splits at ">=" and
		// leaves "12" as the value.
		return specialTreatment ? ">=" : ">";
	}

	@Override
	protected boolean determineSpecialTreatment(String phrase) {
		return phrase.contains(">=");
	}

	private <T extends Comparable<T>> boolean compareTo(T attributeValue, T phraseValue) {
		int compareResult = attributeValue.compareTo(phraseValue);
		// With ">=", 12 against "12" gives compareResult 0 and true; with ">" the same gives
		// false.
		if (getSpecialTreatment()) {
			if (compareResult >= 0) {
				return true;
			}
		} else if (compareResult > 0) {
			return true;
		}
		return false;
	}

}
