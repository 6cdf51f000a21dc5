package valdator.roi.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Testcases for ROI
 */
public class RoiTest extends TestLowLevel {

  
  /*
   * testDBRandomAccessFile_6
   * liest die Datei <offset><path> und schreibt sie 
   * Block für Block in eine ROI Datei.
   * Durch einen seek auf 4661465 werden 3 Bytes gelesen und mit "C0Y" verglichen.
   * Durch einen seek auf 10846208 werden 3 Bytes gelesen und mit "306" verglichen.
   */
  private void testDBRandomAccessFile_6(String offset, String path) throws Exception {
    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_6";
    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      FileObjectClientBean file = createRandomTestFile();

      DataBaseProperties prop = new DataBaseProperties();
      prop.getContentTransferBufferSize();

      DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();

      randomFile.seek(0);

      File f = new File(offset+path);
      FileInputStream fis = new FileInputStream(f);

      byte[] readBuffer = new byte[1024];

      // The first read fills a 1024-byte buffer. All following chunks use the larger buffer.
      int read = fis.read(readBuffer);        

      randomFile.write(readBuffer,0,readBuffer.length);

      readBuffer = new byte[1341440];

      // The loop runs until read returns -1. A read of 0 bytes writes nothing.
      while( (read = fis.read(readBuffer))>=0 ){
        randomFile.write(readBuffer,0,read);        
      }

      // Closed before checkRandomContent, which opens its own random access file for each check.
      randomFile.close();
      checkRandomContent(test, file, 4661465,3, "C0Y");
      checkRandomContent(test, file, 10846208,3, "306");
      
      // Compares the stored content size with the number of bytes actually streamed back.
      testFileSize(test, file);
      System.err.println("ID :" + file.getId());
      file.delete();
      // rth is nulled after end, so the finally block aborts only when an exception occurred
      // before the commit.
      rth.end();
      rth = null;
    }catch(Exception e){
      throw e;
    }finally{
      try{
        if(rth!=null){
          rth.abort();
          rth = null;
        }
      }catch(Exception e2){
      }      
    }
  }

  /**
   * Test für das seek und write:
   * 
   * Erzeuge die Datei "Roi-Test-DBRandomAccessFile_New_xx.txt" in /
   * Im content die Zeichenkette:
   * "Dies ist ein RAF Test !!!xxxxxxxxxxxxxxxxxxxxxx...."
   * 
   * <OL>
   *   <LI>Setze den Zeiger zu Beginn des 20 zeichen ("t" von Test)
   *   <LI>schreibe "AAA"
   *   <LI>Setze den Zeiger auf das erste Zeichen nach dem ersten Block ("x")
   *   <LI>schreibe dort "BBB"
   *   <LI>Setze den Zeiger 1 vor das BBB => zeiger steht am ende des ersten Blockes
   *   <LI>lese 5 Bytes
   *   <LI>das erzeugt den Byte-String "xBBBx"
   *   <LI>Setze den Zeiger auf das erste Zeichen (recht am Anfang)
   *   <LI>lese 5 Bytes
   *   <LI>das erzeugt den Byte-String "Dies "
   *   <LI>Setze den Zeiger auf das erste Zeichen nach dem ersten Block ("x")
   *   <LI>lese 5 Bytes
   *   <LI>das erzeugt den Byte-String "BBBxx"
   *   <LI>Setze den Zeiger auf das 19 zeichen ("s" von Test)
   *   <LI>lese 3 Bytes
   *   <LI>das erzeugt den Byte-String "sAA"
   *  </OL>
   */
  private void testDBRandomAccessFile_7() throws Exception {
    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_7";
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      FileObjectClientBean file = createRandomTestFile();
      StringUtils stringUtils = new StringUtils();
      String s = "Dies ist ein RAF Test !!!";
      StringBuffer sb = new StringBuffer();
      sb.append(s);
      // The content is 25 characters plus blockSize "x", so it spans into a second block. Offset
      // blockSize and the bytes after "BBB" are always "x".
      for(int i=0; i<(int)file.getBlockSize(); i++)
        sb.append("x");

      file.setContent( stringUtils.stringToStream(sb.toString()) );
      DataBaseProperties prop = new DataBaseProperties();
      prop.getContentTransferBufferSize();

      DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
      // In "Dies ist ein RAF Test !!!", offset 20 is the final "t" of "Test". "AAA" replaces
      // offsets 20 to 22, which is why reading 3 bytes from 19 must give "sAA".
      randomFile.seek(20);
      randomFile.write("AAA".getBytes(),0,3);
      // "BBB" lands at blockSize+1 to blockSize+3. That is just past the block boundary, so the
      // read from blockSize must cross it to give "xBBBx".
      randomFile.seek(file.getBlockSize()+1);
      randomFile.write("BBB".getBytes(),0,3);
      randomFile.seek(file.getBlockSize());
      byte[] buff = new byte[5];
      randomFile.read(buff,0,5);
      String readByte = new String(buff);
      if( (readByte!=null) && (readByte.equals("xBBBx") ) ){
        System.err.println("Read nach Write O.K.("+readByte+")");
      }else{
        System.err.println("Read nach Write ----> ERROR ("+readByte+")");
      }
      

      randomFile.seek(0);
      
      buff = new byte[5];
      randomFile.read(buff,0,5);
      readByte = new String(buff);
      if( (readByte!=null) && (readByte.equals("Dies ") ) ){
        System.err.println("Read nach Write O.K.("+readByte+")");
      }else{
        System.err.println("Read nach Write ----> ERROR ("+readByte+")");
      }
      

      randomFile.seek(file.getBlockSize()+1);
      
      buff = new byte[5];
      randomFile.read(buff,0,5);
      readByte = new String(buff);
      if( (readByte!=null) && (readByte.equals("BBBxx") ) ){
        System.err.println("Read nach Write O.K.("+readByte+")");
      }else{
        System.err.println("Read nach Write ----> ERROR ("+readByte+")");
      }
      

      randomFile.seek(19);
      
      buff = new byte[3];
      randomFile.read(buff,0,3);
      readByte = new String(buff);
      if( (readByte!=null) && (readByte.equals("sAA") ) ){
        System.err.println("Read nach Write O.K.("+readByte+")");
      }else{
        System.err.println("Read nach Write ----> ERROR ("+readByte+")");
      }
      
      randomFile.close();
      System.err.println("ID :" + file.getId());
      file.delete();
      rth.end();
      rth = null;
    }catch(Exception e){
      throw e;
    }finally{
      try{
        if(rth!=null){
          rth.abort();
          rth = null;
        }
      }catch(Exception e2){
      }      
    }
  }
  
  /**
   * Test für das seek, write und setLength:
   * 
   * Erzeuge die Datei "Roi-Test-DBRandomAccessFile_New_xx.txt" in /
   * Im content die Zeichenkette:
   * "Dies ist ein RAF Test !!!xxxxxxxxxxxxxxxxxxxxxx...."
   * 
   * <OL>
   *   <LI>schreibe "AAA" ab dem 20 zeichen
   *   <LI>hänge den content noch einmal an das Dateiende an
   *   <LI>schreibe "E" hinter den zehnten Block und prüfe es
   *   <LI>kürze die Datei auf zwei Blöcke plus ein Zeichen
   *   <LI>schreibe "BBB" nach dem ersten Block und prüfe "xBBBx" und "BBBxx"
   *   <LI>kürze die Datei auf 112 Zeichen und prüfe "Dies " und "sAA"
   *  </OL>
   */
  
  private void testDBRandomAccessFile_8() throws Exception {
    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_8";
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      FileObjectClientBean file = createRandomTestFile();
      StringUtils stringUtils = new StringUtils();
      String s = "Dies ist ein RAF Test !!!";
      StringBuffer sb = new StringBuffer();
      sb.append(s);
      for(int i=0; i<(int)file.getBlockSize(); i++)
        sb.append("x");
      
      file.setContent( stringUtils.stringToStream(sb.toString()) );
      DataBaseProperties prop = new DataBaseProperties();
      prop.getContentTransferBufferSize();

      DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
      randomFile.seek(20);
      randomFile.write("AAA".getBytes(),0,3);
      
      randomFile.seek(0);
      
      randomFile.seek(randomFile.length());
      randomFile.write(sb.toString().getBytes(),0,sb.toString().length());
      
      // This offset lies well past the current length of 2*(blockSize+25). With a block size of
      // 1000 it is 10100, so the write must extend the file across several untouched blocks.
      randomFile.seek(file.getBlockSize()*10+(file.getBlockSize()/10));
      randomFile.write("E".getBytes(),0,1);
      randomFile.seek(file.getBlockSize()*10+1);
      randomFile.write("E".getBytes(),0,1);
      
      System.err.println("filesize : " + randomFile.length());
      
      
      checkRandom(randomFile, "E", file.getBlockSize()*10+(file.getBlockSize()/10), 1);

      // Truncating to two blocks plus one byte drops both "E" writes. The following "BBB" write at
      // blockSize+1 then has to fit inside the shortened file.
      randomFile.setLength(file.getBlockSize()*2+1);
      
      System.err.println("filesize : " + randomFile.length());
      
      randomFile.seek(file.getBlockSize()+1);
      randomFile.write("BBB".getBytes(),0,3);
      
      checkRandom(randomFile, "xBBBx", file.getBlockSize(), 5);
      checkRandom(randomFile, "BBBxx", file.getBlockSize()+1, 5);
      
      // A length of 112 keeps offsets 0 to 111. That covers "Dies " at 0 and "sAA" at 19 to 21, so
      // both checks must still pass after the shrink.
      randomFile.setLength(112);
      
      checkRandom(randomFile, "Dies ", 0, 5);
      checkRandom(randomFile, "sAA", 19, 3);

      
      randomFile.close();
      System.err.println("ID :" + file.getId() + ", filesize : " + file.getContentSize());
      file.delete();
      rth.end();
      rth = null;
    }catch(Exception e){
      throw e;
    }finally{
      try{
        if(rth!=null){
          rth.abort();
          rth = null;
        }
      }catch(Exception e2){
      }      
    }
  }

  
  /**
   * Test für das seek und write:
   * Erzeuge die Datei "Roi-Test-DBRandomAccessFile_New_xx.txt" in /
   * Jeder der 50 Blöcke enthält 100 SPACE, dann "abscefghijklmnopqrstuvwxyz1234567890",
   * mit SPACE bis zum Blockende aufgefüllt.
   * 
   * In einer Reihe von Blöcken wird "XY" bei Offset 102 und 90 und "A_B_C" bei Offset 110 
   * geschrieben; danach wird bei Offset 113 "_Cpq" erwartet.
   */
  
  private void testDBRandomAccessFile_9() throws Exception {
    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_9";
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      FileObjectClientBean file = createRandomTestFile();
      new StringUtils();
      String s = " ";
      StringBuffer sb = new StringBuffer();
      int tOffset = 100;
      for(int i=0; i<tOffset; i++)
        sb.append(s);

      s = "abscefghijklmnopqrstuvwxyz1234567890";
      sb.append(s);
      
      s=sb.toString();
      
      sb = new StringBuffer();
      sb.append(s);
      
      int len = s.length();
      // Padding makes each record exactly one block long, so icp[i]*blockSize+offset addresses the
      // same spot in block i. If the block size is below 136, max is negative and nothing is
      // padded.
      int max = (int)file.getBlockSize()-len;
      for(int i=0; i<max; i++)
        sb.append(" ");
      
      s=sb.toString();
      System.err.println("length : " + s.length());
      DataBaseProperties prop = new DataBaseProperties();
      prop.getContentTransferBufferSize();

      DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
      randomFile.seek(0);
      byte[] buff = s.getBytes();
      int anz = buff.length;
      for(int i=0; i<50; i++)
        randomFile.write(buff,0,anz);
      
      s = "1234567890123456789012345678901234567890";
      
      buff = s.getBytes();
      
      // The 40 extra bytes leave a partial final block after the 50 full ones.
      randomFile.write(buff,0,40);
      
      randomFile.close();
      
      // Reopening makes the following seeks and writes work on the content written and closed
      // above, not on state held in the earlier handle.
      randomFile = ((ContentInterface)file).getRandomAccessFile();
      
      // The list holds duplicates and is not sorted, so blocks are revisited in random order. All
      // indices are below 50, inside the written blocks.
      int[] icp = {0,5,4,10,3,40,20,15,16,18,20,22,1,2,3,6,8,21,23,35,36,37,38,41,16,18,20,25,36,37,38,39,48,49,11,12,13,14,15,16,17};
       
      for (int i=0; i<icp.length; i++){
        // Offset 102 overwrites "sc" of the marker.
        randomFile.seek((icp[i]*file.getBlockSize())+tOffset+2 );

        randomFile.write("XY".getBytes(),0,2);
        
      }
      
      // This second list is used both for the "A_B_C" writes and for the final check.
      icp = new int[]{23,35,36,37,38,41,16,18,20,25,36,37,38,39,48,49,11,12,13,14,15,16,17, 0,5,4,10,3,40,20,15,16,18,20,22,1,2,3,6,8,21 };
      
      for(int i=0; i<icp.length; i++){
      
        // Offset 90 falls in the leading spaces, before the marker.
        randomFile.seek((icp[i]*file.getBlockSize())+tOffset -10);

        randomFile.write("XY".getBytes(),0,2);
        
      }
      
      
      // The marker starts at block offset 100, so offset 110 is its "k"; "A_B_C" covers 110 to 114
      // and leaves "pq" at 115 and 116. The check at offset 113 reads "_C" from this write plus
      // "pq", so it is the only read that proves the write stayed inside its block.
      for(int i=0; i<icp.length; i++){
        randomFile.seek((icp[i]*file.getBlockSize())+tOffset +10);
        
        randomFile.write("A_B_C".getBytes(), 0,5);
      }
      randomFile.close();
      randomFile = ((ContentInterface)file).getRandomAccessFile();
      for(int i=0; i<icp.length; i++){
        checkRandom(randomFile, "_Cpq", ((icp[i]*file.getBlockSize())+tOffset+13), 4);
      }
      randomFile.close();
      
      
      System.err.println("ID :" + file.getId() + ", filesize : " + file.getContentSize());
      file.delete();
      rth.end();
      rth = null;
    }catch(Exception e){
      throw e;
    }finally{
      try{
        if(rth!=null){
          rth.abort();
          rth = null;
        }
      }catch(Exception e2){
      }      
    }
  }

  
  /**
   * Test für das seek und write:
   * 
   * In dieser Routine wird überprüft, ob auch sehr große Dateien verarbeitet werden können.
   *  
   * Erzeuge die Datei "testLargeFile" in /valdator/roi/Files
   * 
   * Setze den pointer auf 0 
   * schreibe "START"
   * vergrößere die Datei auf eine länge von 3458764513820540928L
   * setze den pointer im Datei vor das Dateiende (Ende -3)
   * schreibe "END" in die Datei 
   * Schließe die Datei
   * Erzeugt eine neue RAF
   * lese die letzten 3 Zeichen und die ersten 5 Zeichen der Datei
   */
  
  private void testDBRandomAccessFile_10() throws Exception {
    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_10";
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      FileObjectClientBean file = createRandomTestFile("/valdator/roi/Files/","testLargeFile");
      
      String s = " ";
      StringBuffer sb = new StringBuffer();
      
      int max = (int)file.getBlockSize();
      
      new DataBaseProperties();
                  
      DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
      

      randomFile.seek(0);
      randomFile.write("START".getBytes(),0,5);
      
      // This length is far beyond int range, so every offset here must stay a long. Writing at
      // fileLength-3 fills the last three bytes.
      long fileLength = 3458764513820540928L;
      
      randomFile.setLength(fileLength);
      
      randomFile.seek(fileLength-3);
      
      randomFile.write("END".getBytes(), 0, 3);
      
      randomFile.close();
      
      // A fresh handle ensures "END" and "START" are read back from stored content after close.
      randomFile = ((ContentInterface)file).getRandomAccessFile();
      
      checkRandom(randomFile, "END", (fileLength-3), 3);
      
      checkRandom(randomFile, "START", 0, 5);
      
      

      randomFile.close();
      
     System.err.println("ID :" + file.getId() + ", filesize : " + file.getContentSize());
      rth.end();
      rth = null;
    }catch(Exception e){
      throw e;
    }finally{
      try{
        if(rth!=null){
          rth.abort();
          rth = null;
        }
      }catch(Exception e2){
      }      
    }
  }
  
  /**
   * Seeks, reads anz bytes and compares them with the expected text using the platform default
   * charset. A mismatch is only printed, never thrown, so a run continues after a failed check.
   */
  private void checkRandom( DbRandomAccessFile randomFile
                          , String test
                          , long offset
                          , int anz) throws Exception{
    randomFile.seek(offset);
    byte[] buff = new byte[anz];
    randomFile.read(buff,0,anz);
    String readByte = new String(buff);
    System.err.println("TEST : '"+test+"', offset = " + offset + ", anz = " + anz);
    if( (readByte!=null) && (readByte.equals(test) ) ){
      System.err.println("Read nach Write O.K.("+readByte+")");
    }else{
      System.err.println("Read nach Write ----> ERROR ("+readByte+", erwartet '"+test+"')");
    }
    
  }
  
  /**
   * Opens and closes its own random access file, so it can be called after the caller's handle is
   * closed.
   */
  private void checkRandomContent( String test
                                 , FileObjectClientBean file
                                 , long pos
                                 , int anz
                                 , String check) throws Exception{
    DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
    randomFile.seek(pos);
    byte[] buffer = new byte[anz];
    randomFile.read(buffer,0,anz);
    String s = new String(buffer);
    if(s.equals(check)){
      System.err.println(test+" : content (\""+check+"\" o.k.");
    }else{
      System.err.println(test+" : content \""+check+"\" != \""+s+"\"  --> ERROR");
    }
    randomFile.close();

  }
  
  private FileObjectClientBean createRandomTestFile() throws Exception{
    return createRandomTestFile("/", "Roi-Test-DBRandomAccessFile_New_xx.txt");
  }
  
  /**
   * The path is concatenated with the name, so it must end with "/". An existing object at that
   * path is deleted first, so the create can reuse the name.
   */
  private FileObjectClientBean createRandomTestFile(String path, String testName) throws Exception{
    
    String testPath = path + testName;
    FileObjectClientBean file = (FileObjectClientBean)sessionController.findGlobalObjectByPath( testPath );
    // Löschen, falls schon eines vorhanden ist:
    if ( file != null) {
      file.delete();
    }

    FileObjectSessionFacade facade = new FileObjectSessionFacade( sessionController );
    facade.setWithTransaction( true );
    FolderObjectClientBean destFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath( path );
    facade.setDestinationFolder( destFolder );
    facade.setAttribute( GlobalObjectClientBean.NAME_ATTRIBUTE, testName );
    facade.setAttribute( GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Dies ist mein erstes Testobject mit FolderObjectSessionFacade");

    return (FileObjectClientBean)facade.create();

  }
  
  /**
   * Prüft, ob die Länge der Datei mit der Anzahl der aus dem content gelesenen Bytes übereinstimmt.
   */
  
  private void testFileSize(String test, FileObjectClientBean file) throws Exception{

    long fileSize = file.getContentSize();
    InputStream is = file.getContentStream();         

    byte[] buffer = new byte[1024];
    int read = 0;
    int newSize = 0;

    while( (read = is.read(buffer))>=0){
      newSize += read;
    }

    is.close();
    if( fileSize != newSize ){
      System.err.println("ERROR------------- "+test+"--------------------");
      System.err.println("ERROR  --> in DBRandomAccessFile , FileSize = "+fileSize+" newSize = "+newSize);
      System.err.println("ERROR------------- "+test+"----------------ENDE");
    }else{
      System.err.println(test+" o.k.");
    }
  }

  /**
   * Imports a test object, then checks that hasUserRead turns from false to true after the content
   * has been read and the access counter agent has run.
   */
  private void testHasUserRead(String offset, String path) throws Exception{
    RoiTransactionHandler rth = null;
    String testPath = "/Roi-Test-HasUserReadFileObject.txt";
    try{
      rth = new RoiTransactionHandler();
      rth.begin();

      Hashtable startHash = sessionController.getAllTableCount();

      FileObjectClientBean file = (FileObjectClientBean)sessionController.findGlobalObjectByPath( testPath );
      // Löschen, falls schon eines vorhanden ist:
      if ( file != null) {
        file.delete();
      }

      importXMLToRoi( offset + path );

      
      
      file = (FileObjectClientBean)sessionController.findGlobalObjectByPath( testPath );
      // Right after the import the content has not been read, so false is expected here.
      if( file.hasUserRead() == false )
        System.err.println("HasUserRead = false ---> O.K.");
      else
        System.err.println("HasUserRead = true ---> ERROR");
        
        // Opening and closing the content stream counts as a read access for the login user.
        file.getContentStream().close();
      // Ending the transaction commits the access before the wait.
      rth.end();
      rth = new RoiTransactionHandler();
      
      System.err.println("Warte auf den Agent für den AccessCounter");
      // The access counter is updated by an agent, so the check waits 20 seconds for it instead of
      // expecting the result at once.
      Thread.currentThread().sleep(20000);
      
      long tcontent, tuser;
      tcontent = file.getLastContentModifyDate().getTime();
      AccessCounterUtils acu = new AccessCounterUtils(sessionController);
      AccessCounterUserObjectClientBean acuo = acu.getAccessCounterUserObject(file, sessionController.getLoginUser());
      tuser = acuo.getLastAccessDate().getTime();
      System.err.println("tcontent = "+tcontent+" , tuser = "+tuser);
      
      if( file.hasUserRead() == false )
        System.err.println("HasUserRead = false ---> ERROR");
      else
        System.err.println("HasUserRead = true ---> O.K.");
      
      file.delete();
      
      // Comparing table counts from before the import with those after the delete shows whether
      // the access counter object was removed with the file.
      Hashtable hash = sessionController.getAllTableCount();      
      getCounterDiff(startHash, hash, "delete AccessCounterObject O.K.", "delete AccessCounterObject   " );
      rth.end();
      rth = null;
    }catch(Exception e){
      throw e;
    }finally{
      try{
        if(rth!=null){
          rth.abort();
          rth = null;
        }
      }catch(Exception e2){
      }
    }      
    
  }
}
