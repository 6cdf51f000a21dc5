/*
 * Matches an attribute against the text after "=" or "!=", either by exact string equality or, for
 * REGEX phrases, by a full regex match; "!=" inverts the whole result.
 */
package valdator.roi.selector;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.regex.Pattern;

public class PhraseAttributeEqual extends Phrase {

	public PhraseAttributeEqual(String phrase, TYPE phraseType) {
		super(phrase, phraseType);
	}

	@Override
	public boolean match(SessionController sc, BaseObject baseObject) {
		if (getSpecialTreatment()) {
			// For "[a!=b]" with attribute "a" and value "b", this is true when no element equals
			// "b", including when the attribute is missing.
			return !super.match(sc, baseObject);
		}
		return super.match(sc, baseObject);
	}

	@Override
	protected boolean checkAttributeValue(Object checkObject, TYPE type, String value) {
		Object objectAttributeValue = checkObject;
		if (checkObject instanceof AttributeValue) {
			objectAttributeValue = ((AttributeValue) checkObject).getObject();
		}
		if (objectAttributeValue == null) {
			return false;
		}
		// Compares the toString form, so an Integer 12 equals the value "12".
		String checkValue = objectAttributeValue.toString();
		if (type == TYPE.REGEX) {
			Pattern pattern = prepareRegexPattern();
			return pattern.matcher(checkValue).matches();
		} else {
			return value.equals(checkValue);
		}
	}

	@Override
	protected String determineComparator(boolean specialTreatment) {
		return getSpecialTreatment() ? "!=" : "=";
	}

	@Override
	protected boolean determineSpecialTreatment(String phrase) {
		return phrase.contains("!=");
	}

}
