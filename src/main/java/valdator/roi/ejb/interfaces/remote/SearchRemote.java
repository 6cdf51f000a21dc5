package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchResultSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * Remote EJB interface for searches. Every method can throw RemoteException, so a caller must
 * expect a network failure as well as a search error. The second search returns attribute values
 * directly and leaves the result set type out of it.
 */
public interface SearchRemote
		extends EJBObject {
	/**
	 * Erzeugt einen <code>SearchResultSet</code> mit Informationen über die
	 * gefundenen Objekte. In <code>query</code> kann ein kommagetrennter
	 * String mit beliebig vielen Suchbegriffen übergeben werden. Hinter jedem
	 * Suchbegriff kann ein + oder ein - gesetzt werden, um zu bestimmen, ob
	 * dieser Suchbegriff gematcht werden muss oder nicht.
	 * <p/>
	 * Beispiel: Qatar +Karl Qatar +Karl -Marx
	 */
	public SearchResultSet openSearch(SessionController aSessionController, String className, boolean queryTokenMode, String query, Vector condition,
					boolean searchInTextContent, boolean searchInStateContent, String[] searchAttributes, String[] orderAttributes) throws java.rmi.RemoteException, Exception;

	/**
	 * Sucht Objekte der uebergebenen Klasse und liefert je gefundenem Objekt
	 * die Werte der uebergebenen Attribute.
	 */
	public ArrayList<List<AttributeValue>> specialSearch(SessionController aSessionController, String className, String[] searchAttributes, Vector condition,
					boolean searchInTextContent, boolean searchInStateContent) throws java.rmi.RemoteException, Exception;


}
