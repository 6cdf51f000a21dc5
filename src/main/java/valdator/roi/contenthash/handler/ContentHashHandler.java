/*
 * Contract for incremental content hashing: init prepares the digest and ident, update feeds byte
 * ranges, getHash returns the hex result.
 */
package valdator.roi.contenthash.handler;

import valdator.roi.ejb.common.SessionController;

import java.util.Map;

public interface ContentHashHandler {
	public void init(SessionController sessionController, Map<String, String> parameters, String ident) throws Exception;

	public void update(byte[] buffer, int offset, int len) throws Exception;

	public String getIdent();

	public String getHash();
}
