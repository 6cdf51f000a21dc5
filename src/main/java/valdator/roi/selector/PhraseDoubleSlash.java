/*
 * Marks an any-ancestor step between phrases; Selector walks parents itself, so match always
 * throws.
 */
package valdator.roi.selector;

import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

public class PhraseDoubleSlash extends Phrase {

	@Override
	public boolean match(SessionController sc, BaseObject baseObject) {
		throw new UnsupportedOperationException("Don't call method \"match\" on phrase \"PhraseDoubleSlash\"");
	}

}
