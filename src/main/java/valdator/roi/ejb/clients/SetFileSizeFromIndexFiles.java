/*
 * Recomputes the stored file size of every document from its index blocks over a JDBC connection,
 * using SQL supplied by the DatabaseInterface implementation. setFileSize takes each (id,
 * blocksize) row from statement 22 and calls setFileSizeFromFile, which counts the blocks, reads
 * the length of the last block's blob and writes the result back with statement 25. main opens a
 * MariaDB connection with auto-commit off, so all updates are committed together at the end or
 * rolled back on failure.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SetFileSizeFromIndexFiles {

  private Connection                 connection              =   null;
  private DatabaseInterface          dbi                     =   null;

  public SetFileSizeFromIndexFiles(Connection conn) throws Exception {
    connection = conn;
    dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
  }

  public void setFileSize() throws Exception {
    // The outer result set stays open while setFileSizeFromFile runs its own statements for each
    // row on the same connection.
    PreparedStatement pstmt = connection.prepareStatement(dbi.getIndexStatement22());
    ResultSet rs = pstmt.executeQuery();
    int counter = 0;
    while(rs.next()) {
      counter++;
      long id = rs.getLong(1);
      long blocksize = rs.getLong(2);
      setFileSizeFromFile(id,blocksize);
    }
    rs.close();
    rs = null;
    pstmt.close();
    pstmt = null;
  }

  /**
   * Size is (count-1) full blocks plus the length of the last blob. Example: blocksize 4096, count
   * 3, last blob 100 bytes gives 2*4096+100 = 8292.
   */
  private void setFileSizeFromFile(long docid,long blocksize) throws Exception {
    PreparedStatement pstmt = connection.prepareStatement(dbi.getIndexStatement23());
    pstmt.setLong(1,docid);
    ResultSet rs = pstmt.executeQuery();
    // The result of next() is not checked; if the query returns no row, the following getLong
    // throws SQLException, which ends the run and leads to the rollback in main.
    rs.next();
    long count = rs.getLong(1);
    // all blocks but the last one are full
    long size = (count-1) * blocksize;
    System.err.println("blocksize = "+blocksize+", count-1 = "+(count-1)+", size1 = "+size);
    pstmt.close();
    pstmt = null;
    rs.close();
    rs = null;
    pstmt = connection.prepareStatement(dbi.getIndexStatement24());
    // The last block is selected by passing count-1 together with the document id.
    pstmt.setLong(1,count-1);
    pstmt.setLong(2,docid);
    rs = pstmt.executeQuery();
    rs.next();
    Blob blob = rs.getBlob(1);
    long len = blob.length();
    size = size + len;
    pstmt.close();
    pstmt = null;
    rs.close();
    rs = null;
    pstmt = connection.prepareStatement(dbi.getIndexStatement25());
    pstmt.setLong(1,size);
    pstmt.setLong(2,docid);
    // Not committed here; the update becomes permanent only when main commits after all documents
    // are done.
    pstmt.executeUpdate();
    pstmt.close();
    pstmt = null;
    System.err.println("Ermittelte Filesize : "+size);
  }

  /**
   * Arguments are user, password and database server, in that order; the database name is fixed to
   * "roi". If the connection was never opened, conn is null, and the rollback's
   * NullPointerException is swallowed by the inner catch.
   */
  public static void main(String[] args) {

    Connection conn = null;
    try {
      Class.forName("org.mariadb.jdbc.Driver").newInstance();
      final String dbserver = args[2];
      final String dbname = "roi";
      final String user = args[0];
      final String password = args[1];
      String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+"?user="+user+"&password="+password;
      conn = DriverManager.getConnection(cs);
      conn.setAutoCommit(false);
      SetFileSizeFromIndexFiles setFileSizeFromIndexFiles = new SetFileSizeFromIndexFiles(conn);
      setFileSizeFromIndexFiles.setFileSize();
      conn.commit();
      conn.close();
    }
    catch (Exception ex) {
      try {
        conn.rollback();
      }
      catch(Exception e) {
        /*NOP*/
      }
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }
    System.err.println("Programm Ende");

  }
} // end class
