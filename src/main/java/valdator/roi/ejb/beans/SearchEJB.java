/*
 * Runs a caller-supplied SQL query and turns its rows into search results. openSearch and
 * specialSearch each get a connection from ConnectionUtils, prepare the statement, bind values
 * through setBindvariablesToStatement, read the rows with AttributeValueDBUtils and close
 * everything in finally. The connection, statement, result set, result vector and counter are
 * instance fields shared by these calls. setBindvariablesToStatement therefore only works after
 * the calling method has set pstmt and sessionController. Both public methods reset result and
 * selectCounter in finally, so the next call starts from an empty vector.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDBUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchResultSet;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class SearchEJB implements SessionBean {

	private javax.ejb.SessionContext context = null;
	private SessionController sessionController = null;

	private Connection connection = null;
	private PreparedStatement pstmt = null;
	private ResultSet resultSet = null;

	/**
	 * Holds openSearch's row keys. Index 0 holds an empty-string placeholder, so the first key
	 * sits at index 1; replaced by a new Vector at the end of every call.
	 */
	private Vector result = new Vector();
	/**
	 * Row count for the current call, or the value read from the first column in count-only mode;
	 * copied into the SearchResultSet and then reset to 0.
	 */
	private int selectCounter = 0;

	/**
	 * Has three modes. Distinct mode builds one list of AttributeValues per row, taking entry i
	 * from distinctClassnames[i] and distinctAttnames[i], so both arrays must be the same length.
	 * List mode reads column 1 as an object id and keeps one DbPrimaryKey per distinct id. Count
	 * mode reads column 1 of the first row. Exceptions go to ExceptionUtils.handleException, and
	 * srs is only assigned on success.
	 */
	public valdator.roi.search.SearchResultSet openSearch(
		SessionController sessionController,
		String tableName,
		boolean countOnly,
		String statement,
		Vector attributes,
		boolean withDeletor, 
		boolean isDistinct, 
		String[] distinctClassnames,
		String[] distinctAttnames)
		throws RemoteException, Exception
	{
		new Date().getTime();

		ConnectionUtils cu = null;
		SearchResultSet srs = null;
		
		try {
			this.sessionController = sessionController;
			
			// placeholder first element of the result vector
			result.addElement("");

			cu = new ConnectionUtils(sessionController);
			this.connection = cu.getConnection();

			// The caller's SQL is used as given; its parameter markers are filled in order from
			// the attributes vector.
			this.pstmt = connection.prepareStatement(statement);
			
			AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
			// Must run after pstmt is assigned, because the helper binds into that field rather
			// than into a parameter.
			this.setBindvariablesToStatement(attributes, attributeValueDBUtils, withDeletor);

			resultSet = pstmt.executeQuery();

			// Ids already turned into keys. If rows 1 and 3 both carry id 42 and row 2 carries id
			// 7, only rows 1 and 2 add keys, and selectCounter ends at 2.
			Hashtable doubleIds = new Hashtable();
			selectCounter = 0;
			if(isDistinct) {
				ArrayList alResult = new ArrayList();
				while (resultSet.next()) {
					selectCounter++;
			        int lenD = distinctClassnames.length;
				    ArrayList alNext = new ArrayList();
	                for(int iD=0;iD<lenD;iD++) {
	                	// The data type comes from the attribute definition of the named class, so
	                	// the column named distinctAttnames[iD] is read with the matching type.
	                	Long classId = sessionController.getClassObject(distinctClassnames[iD]).getId();
	                	Hashtable allAtt = sessionController.getAllAttributesFromClassId(classId);
	                	AttributeObjectClientBean attributeObjectClientBean = (AttributeObjectClientBean) allAtt.get(distinctAttnames[iD]);
	                	AttributeValue av = attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, resultSet, distinctAttnames[iD], attributeObjectClientBean.getDataType());
	                	
	               		alNext.add(av);
	                }
	                alResult.add(alNext);
				}
				srs = new SearchResultSet(sessionController);
				srs.setDistinctList(alResult);
				srs.setSelectCounter(selectCounter);
			}
			else {
				if (countOnly==false) {
					// Get the attributes of the class
					// to set them in the search results
					Long classId = sessionController.getClassObject(tableName).getId();
					Hashtable myAttributes = sessionController.getAllAttributesFromClassId(classId);
					int lenMyAtt = myAttributes.size();
					
					// Parallel arrays: position i in the name, data type and bean arrays describes
					// the same attribute. They are filled once, before the row loop.
					String[] myAttName = new String[lenMyAtt];
					String[] myAttDataType = new String[lenMyAtt];
					AttributeObjectClientBean[] myAttAO = new AttributeObjectClientBean[lenMyAtt];
	                int myAttPos = 0;
	                Enumeration attrEnum = myAttributes.keys();
	                while (attrEnum.hasMoreElements()) {
	                    myAttName[myAttPos] = attrEnum.nextElement().toString();
	                    myAttAO[myAttPos] = (AttributeObjectClientBean)myAttributes.get(myAttName[myAttPos]);
	                    myAttDataType[myAttPos] = myAttAO[myAttPos].getDataType();
	                    myAttPos++;
	                }

					while (resultSet.next()) {
						DbPrimaryKey pk = new DbPrimaryKey();
						
						// Column 1 must hold a value that parses as a Long; otherwise the
						// NumberFormatException ends the search through handleException.
						pk.id = new Long(resultSet.getString(1));

						boolean isDouble = false;
						if(doubleIds.containsKey(pk.id)) {
							isDouble = true;
						}
						else {
							doubleIds.put(pk.id, "");
						}
						if(!isDouble) {
							pk.setCheckObjectAccess(false);
							Hashtable attributesHash = new Hashtable(); 
							
							// If the object is already cached, the key gets no attribute table and
							// the row's other columns are not read; otherwise every class
							// attribute is read from the column of the same name.
							SuperObjectClientCachedBean cachedBean = SuperObjectClientCachedBean.getCachedBean(pk.id);
							if(cachedBean == null) {
								for(myAttPos=0;myAttPos<lenMyAtt;myAttPos++) {
									attributesHash.put(myAttName[myAttPos], attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, resultSet, myAttName[myAttPos], myAttDataType[myAttPos], pk.id, myAttAO[myAttPos]));
								}
								// Guarantees the id attribute even when the class's attribute
								// table does not list it.
								if(!attributesHash.containsKey(GlobalObjectClientBean.ID_ATTRIBUTE)) {
									attributesHash.put(GlobalObjectClientBean.ID_ATTRIBUTE, AttributeValue.newAttributeValueObject(pk.id.longValue()));
								}
								pk.setAttributes(attributesHash);
							}
							
							result.addElement(pk);
							selectCounter++;
						}
					}
				} else {
					// Count mode takes the first column of the first row as the total and builds
					// no keys.
					resultSet.next();
					selectCounter = resultSet.getInt(1);
				}

				srs = new SearchResultSet(sessionController);
				srs.setSearchResult(result);
				srs.setSelectCounter(selectCounter);
			}

		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			// Each close sits in its own try, so a failure, or a null field left by an earlier
			// failure, does not stop the cleanup steps that follow.
			try {
				resultSet.close();
				resultSet = null;		
			} catch (Exception e) {
				// do nothing
			}
			try {
				pstmt.close();
				pstmt = null;		
			} catch (Exception e) {
				// do nothing
			}
			try {
				cu.closeConnection();
			} catch (Exception e) {
				// do nothing
			}
			try {
				connection = null;
			} catch (Exception e) {
				// do nothing
			}
			// Clears the shared state so a later call on this bean instance starts with only its
			// own placeholder.
			result = new Vector();
			selectCounter = 0;
		}
		return srs;
	}

	/**
	 * Binds element i of attributes to parameter i+1, wrapping each raw object with
	 * AttributeValue.newAttributeValueObject first.
	 */
	private void setBindvariablesToStatement(Vector attributes, AttributeValueDBUtils attributeValueDBUtils, boolean withDeletor)
		throws Exception {
		
		int len = attributes.size();

		for (int i = 0; i < len; i++) {
			Object obj = attributes.elementAt(i);
			AttributeValue av = AttributeValue.newAttributeValueObject(obj);
			attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, i+1, av);
			
		}

	}

	/**
	 * Returns raw rows. Each row is a list with one AttributeValue per entry of
	 * selectAttributeDataTypes, read by column position c+1. For example, a two-entry array reads
	 * columns 1 and 2 and ignores the rest.
	 */
	public ArrayList<List<AttributeValue>> specialSearch(
		SessionController sessionController,
		String searchString, 
		String[] selectAttributeDataTypes, 
		Vector bindAttributes,
		boolean countOnly,
		boolean withDeletor)
		throws RemoteException, Exception
	{
		ConnectionUtils cu = null;
		ArrayList alRet = null;
		
		try {
			this.sessionController = sessionController;

			cu = new ConnectionUtils(sessionController);
			this.connection = cu.getConnection();

			this.pstmt = connection.prepareStatement(searchString);
			
			AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
			this.setBindvariablesToStatement(bindAttributes, attributeValueDBUtils, withDeletor);

			resultSet = pstmt.executeQuery();
			
			if(resultSet!=null) {
				int lenCol = selectAttributeDataTypes.length;
				alRet = new ArrayList();
				while(resultSet.next()) {
					ArrayList alCol = new ArrayList();
					for(int c=0;c<lenCol;c++) {
						
                	    AttributeValue av = attributeValueDBUtils.getAttributeValueFromResultSet(
																				sessionController,
																				resultSet, 
																				c+1, 
																				AttributeObjectClientBean.getDataTypeInt(selectAttributeDataTypes[c]), null, null);

                    	alCol.add(av);
					}
					alRet.add(alCol);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		} finally {
			try {
				resultSet.close();
				resultSet = null;		
			} catch (Exception e) {
				// do nothing
			}
			try {
				pstmt.close();
				pstmt = null;		
			} catch (Exception e) {
				// do nothing
			}
			try {
				cu.closeConnection();
			} catch (Exception e) {
				// do nothing
			}
			try {
				connection = null;
			} catch (Exception e) {
				// do nothing
			}
			// Resets the same shared fields that openSearch relies on.
			result = new Vector();
			selectCounter = 0;
		}
		return alRet;
	}
	
	public void ejbCreate() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sc) {
		context = sc;
	}

}
