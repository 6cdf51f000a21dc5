package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

/**
 * Builds the part of an extended search query for one kind of object from the form attributes;
 * ExtendedSearchUtils joins the parts of all configured implementations.
 */
public interface ExtendedSearchInterface
{
	/**
	 * Raw Hashtable: keys and values arrive untyped, so implementations cast what they read.
	 */
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception;
}
