/*
 * Renames column namexy of table xy to name over plain JDBC: it adds the new VARCHAR(255) column,
 * copies the values across and drops the old column. The connection comes either from driver
 * class, user, password and URL arguments or from the caller, and renameColumn and then
 * closeConnection are called in that order.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestRenameDBColumn {
  private Connection conn = null;
  /**
   * Arguments are read by position: driver class, user, password, connection string. Any failure
   * is swallowed and conn stays null, so renameColumn then does nothing.
   */
  public TestRenameDBColumn(String[] args) {
    try {
      Class.forName(args[0]).newInstance();
      String user = args[1];
      String password = args[2];
      String cs = args[3];
      conn = DriverManager.getConnection(cs, user, password);
    }
    catch(Exception e) {
      
    }
  }
  
  public TestRenameDBColumn(Connection conn) {
    this.conn = conn;
  }
  public void renameColumn() throws Exception{
    if(conn!=null){
      String tablename = "xy";
      String sourcecolumn = "namexy";
      String destinationcolumn = "name";
      String columntype = "VARCHAR(255)";
      String [] indedx = null;
      final String UNIQUENAME = "GlobalObject";
      // The add, the update and the drop all use tablename.
      PreparedStatement pstmt = conn.prepareStatement("alter table " + tablename + " add column (" +destinationcolumn+ " " + columntype +" )" ); 
      pstmt.execute();
      pstmt.close();
      pstmt = null;
      
      // Every row's old value is copied into the new column before the old column is dropped;
      // without this step the drop would lose the data.
      pstmt = conn.prepareStatement("update " + tablename + " set "+destinationcolumn+"=" + sourcecolumn);
      pstmt.execute();
      pstmt.close();
      pstmt = null;
      
      pstmt = conn.prepareStatement("alter table " + tablename + " drop column "+sourcecolumn);
      pstmt.execute();
      pstmt.close();
      pstmt = null;
    }
    
    
    
  }
  public void closeConnection() throws Exception{
    conn.close();
    conn = null;
  }
  
  public static void main(String[] args) {
    try {
      String[] myArgs = new String[4];
      myArgs[0] = "org.mariadb.jdbc.Driver";
      myArgs[1] = "root";
      myArgs[2] = "<password>";
      myArgs[3] = "jdbc:mariadb://db.example:3306/roi";
      // Without command line arguments the prepared myArgs are used; otherwise four command line
      // arguments are required.
      TestRenameDBColumn testRenameDBColumn = new TestRenameDBColumn(args.length == 0 ? myArgs : args);
      testRenameDBColumn.renameColumn();
      testRenameDBColumn.closeConnection();
    } catch(Exception ex) {
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }
    System.err.println("Programm Ende");
  }
}
