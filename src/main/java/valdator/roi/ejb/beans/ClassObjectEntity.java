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

public class ClassObjectEntity extends DataBaseObjectEntity implements EntityBean {


  /**
   * Internal Information:
   * --------------------
   * The attributes defined here are the columns of table CLASSOBJECT,
   * which are loaded from the row of this class object.
   *
   */


  // The data format of the attributes of table CLASSOBJECT is given
  // by attData: column name and attribute type
  String attData[][] =
  {
    // "SUPERCLASS": super class
    {"SUPERCLASS", "DATABASEOBJECT"},
    // "DESCRIPTION": class description.
    {"DESCRIPTION", "LONGTEXT"},
    // "JNDINAMEHOME": jndiname of bean home.
    {"JNDINAMEHOME", "STRING"},
    // "JNDINAMEEJB": jndiname of bean.
    {"JNDINAMEEJB", "STRING"},
    // "EJBHOMECLASS": name of bean home interface
    {"EJBHOMECLASS", "STRING"},
    // "CLIENTBEANCLASS": name of client class of jndi bean
    {"CLIENTBEANCLASS", "STRING"},
    // name of jndi entity bean home
    {"JNDINAMEENTITYHOME", "STRING"},
    // contains class path of selector
    {"SELECTORCLASSPATH", "STRING"},
    // "DATABASEOBJECTNAME": name of database object
    {"DATABASEOBJECTNAME", "STRING"},
    // "CLASSACL": class acl
    {"CLASSACL", "GLOBALOBJECT"},
    // "ABSTRACT": class attribute abstract
    {"ABSTRACT", "BOOLEAN"},
    // "FINAL": class attribute final
    {"FINAL", "BOOLEAN"},
    // "PARTITIONED": class attribute 
    {"PARTITIONED", "BOOLEAN"},    
    // "UNIQUENAME": class attribute
    {"UNIQUENAME", "STRING"},
    // CALLBACKCLASSPATH
    {"CALLBACKCLASSPATH", "STRING"}   
  };



  /**
   * Fixed class id assigned to every instance of this bean in ejbLoad and ejbFindByPrimaryKey; the
   * value is used as given.
   */
  private Long myClassId = new Long(9L);



  /**
   * Load attribute values from database.
   * Here the database must be read to load the attribute values to the bean.
   */
  public void ejbLoad(SessionController sessionController, DbPrimaryKey pk) throws
  RemoteException, Exception {
    try {
      // Cleared first so a load that fails partway leaves the bean marked incomplete; the flags
      // below are set only after loadValuesFromTable returns.
      initComplete = false;

      // set class id of this bean:
      classId = myClassId;

      // load values from database:
      loadValuesFromTable(sessionController);

      classIsInitialized = true;
      initComplete = true;

    }
    catch (Exception ex) {
      ExceptionUtils.handleException(ex);
    }
    // Reset even when loading failed and the exception was passed to ExceptionUtils, so the bean
    // is never left dirty after a load.
    dirty = false;
  }

  /**
   * Find instance by primary key.
   */
  public DbPrimaryKey ejbFindByPrimaryKey(SessionController sessionController, DbPrimaryKey pk, Hashtable initialAttributes) throws FinderException,
  RemoteException {
    try {
      // Checked before anything is assigned, so a null key leaves id and initialAttributes
      // unchanged.
      if (pk == null || pk.id == null) {
        throw new FinderException("primary Key is NULL");
      }
      // acquire id as global id:
      id = pk.id;
      // acquire classId of this object
      classId = myClassId;

      this.initialAttributes = initialAttributes;

      // load table specific values from database:
      this.ejbLoad(sessionController, pk);
      // The given key is returned unchanged; it carries the found object's id.
      return pk;
    }
    catch (Exception e) {
      // Every failure, including the FinderException above, is rewrapped here, keeping only the
      // message text.
      throw new FinderException(e.getMessage());
    }
  }



  /**
   * Load values from table "CLASSOBJECT".
   */
  private void loadValuesFromTable(SessionController sessionController) throws FinderException, RemoteException, Exception {
    ConnectionUtils cu=null;
    try {
      cu= new ConnectionUtils(sessionController);

      try(Connection conn = cu.getConnection()) {

      // Only active rows count: an inactive object is reported as not found, just like a missing
      // id.
      String select = "select * from DATABASEOBJECT where ACTIVE = 1 and ID = ?";

      // mark table CLASSOBJECT as loaded:
      classLoaded.put("CLASSOBJECT", "true");

      // prepare statement:
      try(PreparedStatement pstmt = conn.prepareStatement(select);) {

      pstmt.setLong(1, id);


      // read attribute values for this object from table DATABASEOBJECT:
      try(ResultSet rsDatabaseObject = pstmt.executeQuery()) {

      // The name comes from DATABASEOBJECT; the remaining attributes come from CLASSOBJECT with
      // the same id.
      if (!rsDatabaseObject.next()) {
        throw new FinderException(id + " not found");
      }

        // load _name_ of class:
        AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
        setAttributeInternal("NAME", attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, rsDatabaseObject, "NAME",
        "STRING"));

        // now load _attributes_ of class from table CLASSOBJECT:
        String selectAtt = "select * from CLASSOBJECT where id = ?";
        try(PreparedStatement ps = conn.prepareStatement(selectAtt);) {

        ps.setLong(1, id);


        // now begin with reading the attributes:
        try(ResultSet rs = ps.executeQuery();) {
        // Every row with this id is read; if several match, the values from the last row win. No
        // row leaves the attributes unset without an error.
        if (rs != null) {
          while (rs.next()) {
              int len = attData.length;
              // Each attData entry names a column and its type, so a new CLASSOBJECT column needs
              // a matching entry there.
              for (int i = 0; i < len; i++) {
                  // construct an attribute object from the information in rs
                  setAttributeInternal(attData[i][0],
                          attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, rs, attData[i][0], attData[i][1]));
              } // endfor
          } // end while
        } // endif resultSet valid ...

        } // try ResultSet
        } // try ps
      } // try rsDatabaseObject
      } // try pstmt prepareStatement
      } // try conn

    }
    catch (Exception e) {
      // Printed before handing off, so the trace shows even if handleException swallows or
      // replaces the exception.
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
  }


}
