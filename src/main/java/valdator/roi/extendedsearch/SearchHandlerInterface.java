/*
 * Declares a single method that builds a query string from a parameter map, the search attributes,
 * a session controller and a security query, and may throw any Exception.
 */
package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;
import java.util.Map;

public interface SearchHandlerInterface
{
	public String getReplaceQuery(Map<String, Object> parameters, Hashtable attributes, SessionController sessionController, String securityQuery) throws Exception;
}
