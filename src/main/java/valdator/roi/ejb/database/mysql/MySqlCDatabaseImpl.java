package valdator.roi.ejb.database.mysql;

/**
 * Cluster implementation of MySQL interface.
 */
public class MySqlCDatabaseImpl extends MySqlDatabaseImpl {

  // **************************************************************************
  // *** create interface implementation ***
  // **************************************************************************

  /**
   * This method returns the definition of the create table end token.
   * 
   * @param table the table name
   * @return the end token for create statements.
   */
  @Override
  public String getCreateTableEndStatement(String table) throws Exception {
    // Closes the CREATE TABLE statement and selects the NDB engine, so tables built through this
    // class go to MySQL Cluster storage.
    return ") Engine=NDB";
  }

}
