/*
 * Remote EJB interface for the indexer, which builds indexes, searches them, optimizes, exports
 * and imports them, and reads index terms. Every operation takes the caller's SessionController as
 * its first argument and declares both RemoteException and Exception, so any caller must handle
 * broad checked failures. Both search variants return results: search returns a typed
 * List<String>, while indexSearch returns a raw Vector whose element type the signature does not
 * fix. The remaining methods cover housekeeping (cleanup, closeGlobalIndexSearch), term lookup
 * with a limit, advanced-search preparation and ACL id lookup by user name.
 */
package valdator.roi.lucene.ejb.interfaces.remote;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.searchengine.AdvancedSearchQuery;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * Interface für Indexer. Erzeugt die einzelnen Indexes und führt empfangene
 * Suchanfragen auf diesen aus.
 * 
 */
public interface RoiIndexRemote extends EJBObject {

	public boolean buildIndex(SessionController sc, int indexType, String indexCommand) throws RemoteException, Exception;

	public List<String> search(SessionController sc, String searchTerm, int startIndex, boolean dynParse) throws RemoteException, Exception;

	public Vector indexSearch(SessionController sc, String searchterm,
			int searchtype, boolean wildcard) throws RemoteException,
			Exception;

	public boolean optimize(SessionController sc, String indexType) throws RemoteException, Exception;

	public void exportIndex(SessionController sc, String indexType, boolean flush) throws RemoteException, Exception;

	public void exportFsIndex(SessionController sc, boolean flush) throws RemoteException, Exception;

	public void importIndex(SessionController sc, String indexType, boolean flush) throws RemoteException, Exception;

	public void cleanup(SessionController sc)throws RemoteException, Exception;

	public void closeGlobalIndexSearch(SessionController sc) throws RemoteException, Exception;

	public List<String> getTerms(SessionController sc, String fieldnames, String prefix, int limit)  throws RemoteException, Exception;

	public AdvancedSearchQuery prepareAdvancedSearch(SessionController sc, String moduleString) throws RemoteException, Exception;

	public List<Long> getUserAclIds(SessionController sc,String roiUserName) throws RemoteException, Exception;

}
