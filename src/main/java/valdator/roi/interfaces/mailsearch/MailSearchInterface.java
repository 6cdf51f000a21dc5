package valdator.roi.interfaces.mailsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * A source of mail addresses for address completion; MailSearchUtils asks every configured
 * implementation for the addresses matching the query.
 */
public interface MailSearchInterface
{
	/**
	 * Raw ArrayList, so the element type is up to each implementation.
	 */
	public ArrayList getMailAddresses(SessionController sessionController, String query) throws Exception;
}
