/*
 * Holds a search result as a vector of primary keys and walks it one record at a time, loading
 * each record through the session controller. The caller fills it with setSearchResult, plus the
 * optional counter and distinct list. It then steps with a next variant and reads the record with
 * the matching getItem variant, or drains everything at once with a getItems variant. Stepping
 * consumes the key vector in place, so a set can be walked only once.
 */
package valdator.roi.search;

import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SearchResultSet implements Serializable {

	private SessionController sessionController =  null;
	
	private SuperObjectClientBean actualObject = null;
	
	/**
	 * Keys still to visit; index 0 is the current position, so the vector shrinks by one on each
	 * successful step.
	 */
	private Vector searchResult = null;
	
	private int selectCounter = 0;
	
	private ArrayList distinctList = null;
	
	/**
	 * Konstruktor.
	 *
	 */
	public SearchResultSet(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * 
	 * Wechselt zum naechsten Datensatz.
	 * @return
	 * @throws Exception
	 */
	public boolean next() throws Exception {
		
		int size = 0;
		
		try {
			// Each step drops the head and loads the new head: with keys [a,b,c], the first call
			// loads b, the second loads c, and the third sees size 1 and returns false, so key a
			// is never loaded here.
			size = this.searchResult.size();
			if (size > 1) {
				this.searchResult.removeElementAt(0);
				this.actualObject =  this.sessionController.getGlobalObjectByPrimaryKey((DbPrimaryKey)this.searchResult.elementAt(0));
			}
		} catch (Exception e) {
			// A null vector or a failed lookup lands here; if handleException returns, the step
			// reports false as though the set were exhausted.
			ExceptionUtils.handleException(e);
			return false;
		}
		return (size > 1);
	}

	/**
	 * 
	 * Wechselt zum naechsten Datensatz.
	 * @return
	 * @throws Exception
	 */
	public boolean nextInternalObject() throws Exception {
		
		int size = 0;
		
		try {
			size = this.searchResult.size();
			if (size > 1) {
				this.searchResult.removeElementAt(0);
				// Same stepping as next(), but the new head is loaded as an internal object.
				this.actualObject =  this.sessionController.getInternalObjectByPrimaryKey((DbPrimaryKey)this.searchResult.elementAt(0));
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return false;
		}
		return (size > 1);
	}
	

	/**
	 * 
	 * Wechselt zum naechsten Datensatz.
	 * @return
	 * @throws Exception
	 */
	public boolean nextDataBaseObject() throws Exception {
		
		int size = 0;
		
		try {
			size = this.searchResult.size();
			if (size > 1) {
				this.searchResult.removeElementAt(0);
				// Same stepping as next(), but the new head is loaded as a database object.
				this.actualObject =  this.sessionController.getDataBaseObjectByPrimaryKey((DbPrimaryKey)this.searchResult.elementAt(0));
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return false;
		}
		return (size > 1);
	}

	/**
	 * 
	 * Liefert den aktuellen Datensatz.
	 * @return
	 * @throws Exception
	 */
	public GlobalObjectClientBean getItem() throws Exception {
		// Null before the first successful step; the cast succeeds only if the record loaded by
		// the last step has this type, since all next variants share actualObject.
		return (GlobalObjectClientBean)this.actualObject;
	}
	
	
	/**
	 * 
	 * Liefert den aktuellen Datensatz.
	 * @return
	 * @throws Exception
	 */
	public InternalObjectClientBean getItemInternalObject() throws Exception {
		return (InternalObjectClientBean)this.actualObject;
	}
	
	
	/**
	 * 
	 * Liefert den aktuellen Datensatz.
	 * @return
	 * @throws Exception
	 */
	public DataBaseObjectClientBean getItemDataBaseObject() throws Exception {
		return (DataBaseObjectClientBean)this.actualObject;
	}
	
	

	/**
	 * 
	 * Liefert alle Datensaetze als Array.
	 * @return
	 * @throws Exception
	 */
	public GlobalObjectClientBean[] getItems() throws Exception {

		GlobalObjectClientBean[] goRet = null;

		try {
			Vector v = new Vector();
			// Drains the remaining keys, so a second call finds at most one key left and returns
			// null.
			while (this.next()) {
				v.addElement(this.getItem());
			}
			int len = v.size();

			// An empty result yields null rather than a zero-length array, and so does an
			// exception raised while stepping.
			if (len > 0) {
				goRet = new GlobalObjectClientBean[len];
				for (int i = 0; i < len; i++) {
					goRet[i] = (GlobalObjectClientBean)v.elementAt(i);
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}

		return goRet;
	}


	public InternalObjectClientBean[] getItemsInternalObject() throws Exception {

		long now = new Date().getTime();
		
		InternalObjectClientBean[] ioRet = null;

		try {
			Vector v = new Vector();
			while (this.nextInternalObject()) {
				v.addElement(this.getItemInternalObject());
			}
			int len = v.size();

			if (len > 0) {
				ioRet = new InternalObjectClientBean[len];
				for (int i = 0; i < len; i++) {
					ioRet[i] = (InternalObjectClientBean)v.elementAt(i);
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}

		return ioRet;
	}

	
	public DataBaseObjectClientBean[] getItemsDataBaseObject() throws Exception {

		long now = new Date().getTime();
		
		DataBaseObjectClientBean[] ioRet = null;

		try {
			Vector v = new Vector();
			while (this.nextDataBaseObject()) {
				v.addElement(this.getItemDataBaseObject());
			}
			int len = v.size();

			if (len > 0) {
				ioRet = new DataBaseObjectClientBean[len];
				for (int i = 0; i < len; i++) {
					ioRet[i] = (DataBaseObjectClientBean)v.elementAt(i);
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}

		return ioRet;
	}	
	

	public void setSearchResult(Vector searchResult) {
		this.searchResult = searchResult;
	}
	
	public void setSelectCounter(int selectCounter) {
		this.selectCounter = selectCounter;
	}
	
	/**
	 * 
	 * Liefert die Anzahl Eintr√§ge.
	 * @return
	 */
	public int getSelectCounter() throws Exception {
		// Returns whatever setSelectCounter stored; it is not derived from the key vector and does
		// not change as records are consumed.
		return selectCounter;
	}

	public ArrayList<List<AttributeValue>> getDistinctList() {
		return distinctList;
	}

	public void setDistinctList(ArrayList distinctList) {
		this.distinctList = distinctList;
	}
	
}
