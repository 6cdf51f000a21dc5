/*
 * Selects the object that Beans.tryLookup returns for the id written after "#", comparing by
 * equals.
 */
package valdator.roi.selector;

import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

public class PhraseID extends Phrase {

	public PhraseID(String phrase) {
		super(phrase);
	}

	@Override
	public boolean match(SessionController sc, BaseObject baseObject) {
		return baseObject.equals(Beans.tryLookup(sc, getPhrase()));
	}

	@Override
	protected String additionalPhrasePreparation(String phrase) {
		// Removes the "#" from "#oid", leaving "oid".
		return phrase.substring(1);
	}

}
