/*
 * Marks a direct-parent step between phrases; Selector handles it by walking parents, so match
 * always throws.
 */
package valdator.roi.selector;

import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

public class PhraseSlash extends Phrase {

	@Override
	public boolean match(SessionController sc, BaseObject baseObject) {
		throw new UnsupportedOperationException("Don't call method \"match\" on phrase \"PhraseSlash\"");
	}

}
