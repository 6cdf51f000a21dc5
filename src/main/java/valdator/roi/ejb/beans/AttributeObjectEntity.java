/*
 * Entity bean that loads one attribute definition from the database by ID. ejbFindByPrimaryKey
 * stores the key's id and the initial attributes, then calls ejbLoad. ejbLoad sets the class id
 * and calls loadValuesFromTable. That reads NAME from the active DATABASEOBJECT row and every
 * column listed in attData from the ATTRIBUTEOBJECT row with the same id, storing them in the
 * inherited attribute table. The flags dirty, classIsInitialized and initComplete and the
 * classLoaded entry are set only after loading returns. getAttributeObjectHash hands that table
 * out directly.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.AttributeValueDBUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.ejb.EntityBean;
import javax.ejb.FinderException;

public class AttributeObjectEntity extends DataBaseObjectEntity  implements EntityBean {
  
  /**
   * The class id that ejbLoad writes into classId before loading.
   */
  private Long myClassId = new Long(10);

  /**
   * Pairs of column name and type name passed to getAttributeValueFromResultSet. Each column's
   * value is stored as an attribute of the same name, in this order.
   */
  String[][] attData = {{"DESCRIPTION","STRING"},{"CLASS","DATABASEOBJECT"},{"DATATYPE","STRING"},{"DATALENGTH","INTEGER"},{"DATASCALE","INTEGER"},{"ISUNIQUE","BOOLEAN"},{"REQUIRED","BOOLEAN"},
          {"INDEXED","BOOLEAN"},{"SETABLE","BOOLEAN"},{"UPDATEABLE","BOOLEAN"},{"DATABASEOBJECTNAME","STRING"},
          {"CLASSDOMAIN","DATABASEOBJECT"},{"VALUEDOMAIN","DATABASEOBJECT"},{"VALUEDEFAULT","DATABASEOBJECT"}
          ,{"VALUEDOMAINVALIDATED","BOOLEAN"}};
  @Override
  public void ejbLoad(SessionController sessionController, DbPrimaryKey pk)
  throws RemoteException, Exception{
    try{
        // initComplete is reset first. If loading throws, the flag updates below are skipped, the
        // exception goes to ExceptionUtils.handleException, and initComplete stays false.
        initComplete = false;
        
        classId = myClassId;

        loadValuesFromTable(sessionController);

        

        // Cleared after loading so the freshly read values are not treated as changes.
        dirty = false;
        // Class loaded
        classLoaded.put(myClassId, "true");
        classIsInitialized = true;
        initComplete = true;
      }catch(Exception e){
        ExceptionUtils.handleException(e);
      }
}
  
  @Override
  public DbPrimaryKey ejbFindByPrimaryKey(SessionController sessionController,DbPrimaryKey pk,Hashtable initialAttributes) throws FinderException,RemoteException{

	    try{
	      // A null key or null id fails before id or initialAttributes are touched.
	      if (pk == null || pk.id == null){
	        throw new FinderException("primary Key is NULL");
	      }
	      id = pk.id;
              
              this.initialAttributes = initialAttributes;

	      // load attributes
	      ejbLoad(sessionController,pk);
	      // The given key is returned unchanged. Any exception above, including one rethrown by
	      // the error handler, becomes a FinderException that keeps only the original message.
	      return pk;
	    }catch(Exception e){
	        throw new FinderException(e.getMessage());
	    }
    }

  /**
   * try-with-resources closes the result sets, statements and connection in reverse order, whether
   * the reads succeed or throw.
   */
  private void loadValuesFromTable(SessionController sessionController) throws FinderException,RemoteException,Exception{
		ConnectionUtils cu = null;
		try{
			cu = new ConnectionUtils(sessionController);
        
                    try (Connection conn = cu.getConnection()) {
                        // Only rows with ACTIVE = 1 match, so an ID whose DATABASEOBJECT row is
                        // inactive is reported as not found.
                        String select="select * from DATABASEOBJECT where ACTIVE = 1 and ID = ?";
                        
                        try (PreparedStatement ps = conn.prepareStatement(select)) {
                            
                            ps.setLong(1, this.id);
                            
                            try (ResultSet rsDatabaseObject = ps.executeQuery()) {
                                if (rsDatabaseObject.next()) {
                                    String selectAtt="select * from ATTRIBUTEOBJECT where id = ?";
                                    AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
                                    
                                    // NAME is taken from the DATABASEOBJECT row, not from
                                    // ATTRIBUTEOBJECT, and is set before the second query runs.
                                    setAttributeInternal("NAME",attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, rsDatabaseObject, "NAME", "STRING"));
                                    
                                    try (PreparedStatement ps2 = conn.prepareStatement(selectAtt)) {
                                        ps2.setLong(1, this.id);
                                        
                                        try (ResultSet rs = ps2.executeQuery()) {
                                            
                                            if(rs!=null){
                                                // Every attData column is set for each
                                                // ATTRIBUTEOBJECT row. With two rows for one id the
                                                // second row's values remain, and with no row only
                                                // NAME is set.
                                                while(rs.next()){
                                                    int len=attData.length;
                                                    for(int i=0;i<len;i++)
                                                    {
                                                        setAttributeInternal(attData[i][0],attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, rs, attData[i][0], attData[i][1]));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    
                                } else {
                                    // Caught by the catch below, which prints the stack trace and
                                    // passes the exception to handleException like any other
                                    // error.
                                    throw new FinderException(this.id+" not found");
                                }
                            }
                        }
                    }
		}catch(Exception e){
		  e.printStackTrace(System.err);
                  ExceptionUtils.handleException(e);
		}
	}
	
	/**
	 * Returns the inherited attributes table itself, so changes made through it affect this bean.
	 */
	public Hashtable getAttributeObjectHash() throws RemoteException,Exception{
	  return attributes;
	}
}
