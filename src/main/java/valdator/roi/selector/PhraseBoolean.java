/*
 * Tests whether an attribute is present or, when it is a Boolean, true; a "!" in the raw phrase
 * inverts the result, so "[!att]" matches objects lacking att.
 */
package valdator.roi.selector;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

public class PhraseBoolean extends Phrase {

	public PhraseBoolean(String phrase) {
		super(phrase);
	}

	@Override
	public boolean match(SessionController sc, BaseObject baseObject) {
		if (getSpecialTreatment()) {
			return !super.match(sc, baseObject);
		}
		return super.match(sc, baseObject);
	}

	@Override
	protected String additionalPhrasePreparation(String phrase) {
		if (phrase.startsWith("!")) {
			// Drops the leading "!" so the whole remainder becomes the attribute name, since no
			// comparator splits it.
			return phrase.substring(1);
		}
		return phrase;
	}

	@Override
	protected boolean checkAttributeValue(Object checkObject, TYPE type, String value) {
		if (checkObject instanceof AttributeValue) {
			checkObject = ((AttributeValue) checkObject).getObject();
		}
		if (checkObject instanceof Boolean) {
			return (Boolean) checkObject;
		}
		// A non-Boolean value counts as true whenever it is non-null.
		return checkObject != null;
	}

	@Override
	protected boolean determineSpecialTreatment(String phrase) {
		return phrase.contains("!");
	}

}
