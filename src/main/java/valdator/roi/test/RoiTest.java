package valdator.roi.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;
import valdator.roi.metadb.common.MetaDbUtils;
import java.util.Hashtable;

public class RoiTest extends TestLowLevel
{

  public RoiTest(SessionController sessionController) {
    super(sessionController);
  }

  public void test(String[] ar) throws Exception
  {

    // ar[0] is prepended to every path. Each test rethrows its exception, so the first failure
    // stops all the tests after it.
    testMetaDbUtils(ar[0], mapPathToOS("/roitest/xml/Roi-Test-MetaDbProperties.xml"));
    testCreateAndDeletePropertyBundle(ar[0], mapPathToOS("/roitest/xml/Roi-Test-PropertyBundle.xml"));
    testAdd_Insert_RemovoArrayElementFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-TestUpdateArrayElement.xml"));
    testDBRandomAccessFile_1();
    testDBRandomAccessFile_2();
    testDBRandomAccessFile_3();
    testDBRandomAccessFile_4();
    testDBRandomAccessFile_5();
    testDBRandomAccessFile_6(ar[0], mapPathToOS("/roitest/randomaccesstest/DBRandomAccessFileTestData.data"));
    testDBRandomAccessFile_7();
    testDBRandomAccessFile_8();
    testDBRandomAccessFile_9();
    testDBRandomAccessFile_10();
    testCreateAndDeletFolderFromXml_3(ar[0], mapPathToOS("/roitest/xml/Roi-Test-Folder-0002.xml"));
    testPropertyBundleInXMLTags(ar[0], mapPathToOS("/roitest/xml/Roi-Test-PropertyBundle.xml"),
        mapPathToOS("/roitest/xml/Roi-Test-PropertyBundleInXMLTags.xml"));
    testHasUserRead(ar[0], mapPathToOS("/roitest/xml/Roi-Test-HasUserRead.xml"));
    testDeleteToRecycle(ar[0], mapPathToOS("/roitest/xml/Roi-Test-deleteToRecycle-0001.xml"));
    testCreateAndDeletFolderFromXml_2(ar[0], mapPathToOS("/roitest/xml/Roi-Test-Folder-0001-2.xml"));
    testAclAndGroupFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-ACL_GROUP.xml"));
    testAccessCounterObject(ar[0], mapPathToOS("/roitest/xml/Roi-Test-AccessCounterObject.xml"),
        mapPathToOS("/roitest/xml/Roi-Test-USER.xml"));
    testDeleteWithXML_1(ar[0], mapPathToOS("/roitest/xml/Roi-Test-DeleteObject_1.xml"));
    testLeaveAcl(ar[0], mapPathToOS("/roitest/xml/Roi-Test-EMAIL-0001.xml"),
        mapPathToOS("/roitest/xml/Roi-Test-LeaveAcl-0001.xml"));
    testCreateAndDeleteEmailFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-EMAIL-0001.xml"));
    testCreateAndDeleteObjectWithExtendedAttributes(ar[0], mapPathToOS("/roitest/xml/Roi-Test-ExtendedAttributesXMLTag.xml"));
    testSetAndDeleteObjectWithExtendedAttributes();
    testContentWithBase63Encoding(ar[0], mapPathToOS("/roitest/xml/Roi-Test-ContentWithBase64.xml"), mapPathToOS("/roitest/xml/Roi-Test-Base64OriginalObject.txt"));
    testLockAndUnlock();
    testCreateAndDeleteUser(ar[0], mapPathToOS("/roitest/xml/Roi-Test-USER.xml"));
    testGroupFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-GROUP.xml"));
    testAclFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-ACL.xml"));
    testCreateAndDeletFolderFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-Folder-0001.xml"));
    testCreateAndDeleteRoiTestObjectFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-Object-0001.xml"));

  }

  private void testMetaDbUtils(String offset, String path) throws Exception
  {
    System.err.println("testMetaDbUtils : ");

    String testproperty = "Roi-Test-metaBdUtils";
    FolderObjectClientBean testFolder = null;
    Hashtable startHash = null;
    RoiTransactionHandler rth = null;

    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      // Aufräumen falls Test vorher schiefgelaufen ist
      testFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/" + testproperty);
      if (testFolder != null) {
        testFolder.delete();
      }

      // The counts are taken after the cleanup and before the import. After the folder is deleted
      // again, every table should be back at this state.
      startHash = sessionController.getAllTableCount();

      importXMLToRoi(offset + path);

      testFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/" + testproperty);
      if (testFolder != null) {

        MetaDbUtils mdbu = new MetaDbUtils(sessionController);
        mdbu.setMetaDbBasePath(testFolder);

        // Test MetaDbUtils.findByPath
        String propPath = "agorum/ngos/webservices/providers/Test1Service/beans";
        MetaDbPropertyBean myPropPathBean = mdbu.findByPath(propPath);
        GlobalObjectClientBean myPropPath = null;
        // A failed lookup, including a null myPropPathBean, leaves myPropPath null and is reported
        // below as path not found.
        try {
          myPropPath = sessionController.getGlobalObjectById(myPropPathBean.getId());
        } catch (Exception e1) {
          // do nothing
        }

        if (myPropPath != null) {
          System.err.println("Path gefunden O.K.");

          // Test MetaDbUtils.getItems
          MetaDbPropertyBean[] items = mdbu.getItems(null, (FolderObjectClientBean) myPropPath);

          if (items != null) {
            int itemsLen = items.length;
            Hashtable allItems = new Hashtable();

            for (int i = 0; i < itemsLen; i++) {
              System.err.println("Item(" + i + ") : " + items[i].getName());
              allItems.put(items[i].getName(), items[i]);
            }

            // Items are keyed by name, so a duplicate name counts once and the check would fail.
            if (allItems.size() == 7) {
              System.err.println("Anzahl gefundener Items O.K.");

              // Gefundene Items anschauen
              String[] isItemOK = { "TestRequestBean", "TestResponseBean", "WebServiceSessionBean", "DynaGenericRequestBean", "DynaGenericResponseBean",
                  "GenericRequestBean", "GenericResponseBean" };
              for (int xx = 0; xx < isItemOK.length; xx++) {
                if (allItems.containsKey(isItemOK[xx])) {
                  System.err.println(isItemOK[xx] + " gefunden O.K.");
                } else {
                  System.err.println(isItemOK[xx] + " NICHT gefunden ---> ERROR");
                }
              }

              // Test ein Entry value auslesen
              String myEntry = "agorum/ngos/webservices/providers/Test1Service/beans/WebServiceSessionBean/class";
              MetaDbPropertyEntryBean entry = (MetaDbPropertyEntryBean) mdbu.findByPath(myEntry);
              if (entry != null) {
                if (entry.getStringValue().equals("valdator.webcomponents.webservices.beans.WebServiceSessionBean")) {
                  System.err.println("Entry Value O.K.");
                } else {
                  System.err.println("Entry Value -----> ERROR");
                }

              } else {
                System.err.println("Entry (" + myEntry + ") NICHT gefunden ---> ERROR");
              }

            } else {
              System.err.println("Anzahl gefundener Items ---> ERROR");
            }
          } else {
            System.err.println("Items von Path (" + propPath + ") nicht gefunden ---> ERROR");
          }
        } else {
          System.err.println("Path (" + propPath + ") nicht gefunden ---> ERROR");
        }

        // propertybundle und verzeichnis löschen
        testFolder.delete();
      } else {
        System.err.println("ERROR --> MetaDbProperties wurde nicht angelegt");
      }

      Hashtable hash = sessionController.getAllTableCount();
      getCounterDiff(startHash, hash, "delete MetaDb-PropertyBundle O.K.", "delete MetaDb-PropertyBundle ");

      rth.end();
      // rth is cleared only after a successful end, so the finally block aborts the transaction
      // only when something failed before that point.
      rth = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
        // do nothing
      }
    }

  }

  private void testDBRandomAccessFile_1() throws Exception
  {

    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_1";

    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      // The write offsets below are computed from the content part size, so the checks target part
      // boundaries whatever size is configured.
      FileObjectClientBean file = createRandomTestFile();

      // Testdatei erzeugen
      StringUtils su = new StringUtils();
      file.setContent(su.stringToStream("Dies ist ein der Content"));

      DbRandomAccessFile randomFile = ((ContentInterface) file).getRandomAccessFile();
      // Moves to the end of the current content so the following writes append.
      randomFile.seek(randomFile.length());

      // Größe der Content Parts
      DataBaseProperties prop = new DataBaseProperties();
      int bufferSize = prop.getContentTransferBufferSize();

      for (int i = 0; i < bufferSize - 30; i++) {
        String wStr = "X";
        randomFile.write(wStr.getBytes(), 0, 1);
      }

      randomFile.close();

      // Test
      randomFile = ((ContentInterface) file).getRandomAccessFile();
      // After the first block the content ends at bufferSize - 6, because 24 bytes of text plus
      // bufferSize - 30 X's are written. Seeking to bufferSize + 100 writes past the end. With
      // bufferSize 1000 the content ends at 994 and the write starts at 1100, leaving a 106-byte
      // gap.
      randomFile.seek(bufferSize + 100);
      String wStr = "---------------------------------------------------->ENDE";
      randomFile.write(wStr.getBytes(), 0, wStr.getBytes().length);
      randomFile.close();
      // 53 must match the number of characters in wStr before "ENDE". If the dash prefix changes,
      // this offset has to change with it.
      checkRandomContent(test, file, bufferSize + 100 + 53, 4, "ENDE");

      testFileSize(test, file);

      // aufräumen
      file.delete();

      rth.end();
      rth = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
        // do nothing
      }
    }

  }

  private void testDBRandomAccessFile_2() throws Exception
  {

    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_2";

    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      FileObjectClientBean file = createRandomTestFile();

      // Größe der Content Parts
      DataBaseProperties prop = new DataBaseProperties();
      int bufferSize = prop.getContentTransferBufferSize();

      // Test
      DbRandomAccessFile randomFile = ((ContentInterface) file).getRandomAccessFile();
      // This write is made first, far beyond the boundary write, so the file is extended across
      // several parts before the earlier offset is written.
      randomFile.seek(bufferSize * 5 + 211);
      randomFile.write(new String("XXX").getBytes(), 0, 3);

      // -> Position: Merge zwischen Parts
      randomFile.seek(bufferSize - 2);
      randomFile.write(new String("HALLO").getBytes(), 0, 5);

      // test
      randomFile.seek(0);
      randomFile.close();

      checkRandomContent(test, file, bufferSize * 5 + 211, 3, "XXX");
      checkRandomContent(test, file, bufferSize - 2, 5, "HALLO");

      testFileSize(test, file);
      System.err.println("ID :" + file.getId());

      // aufräumen
      file.delete();

      rth.end();
      rth = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
        // do nothing
      }
    }

  }

  private void testDBRandomAccessFile_3() throws Exception
  {

    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_3";

    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      FileObjectClientBean file = createRandomTestFile();

      // Größe der Content Parts
      DataBaseProperties prop = new DataBaseProperties();
      int bufferSize = prop.getContentTransferBufferSize();
      DbRandomAccessFile randomFile = ((ContentInterface) file).getRandomAccessFile();

      // Test
      for (int i = 0; i < 10; i++) {
        randomFile.seek(bufferSize * i + 1);
        // The length is fixed at 4 bytes, which only holds while i stays a single digit, so both
        // loops stop below 10.
        randomFile.write(new String("XXX" + i).getBytes(), 0, 4);
      }

      for (int i = 1; i < 10; i++) {
        // Each 4-byte write covers i*bufferSize - 3 to i*bufferSize, so its last byte is the first
        // byte of the next part. It ends right before the XXX marker at i*bufferSize + 1, so the
        // two never overlap. The loop starts at 1 because i = 0 would seek to -3.
        randomFile.seek(bufferSize * i - 3);
        randomFile.write(new String("ZZZ" + i).getBytes(), 0, 4);
      }

      randomFile.seek(0);
      randomFile.close();

      // Kontrolle des Inhalts der Parts
      for (int i = 0; i < 10; i++) {
        checkRandomContent(test, file, bufferSize * i + 1, 4, "XXX" + i);
      }

      for (int i = 1; i < 10; i++) {
        checkRandomContent(test, file, bufferSize * i - 3, 4, "ZZZ" + i);
      }

      testFileSize(test, file);

      // aufräumen
      System.err.println("ID :" + file.getId());

      file.delete();

      rth.end();
      rth = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
        // do nothing
      }
    }

  }

  private void testDBRandomAccessFile_4() throws Exception
  {

    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_4";

    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      FileObjectClientBean file = createRandomTestFile();

      // Größe der Content Parts
      DataBaseProperties prop = new DataBaseProperties();
      prop.getContentTransferBufferSize();
      DbRandomAccessFile randomFile = ((ContentInterface) file).getRandomAccessFile();

      // Test
      randomFile.seek(0);
      // Entry lengths grow from 4 to 9 characters as i gains digits. Starting at 0, the writes
      // cover 10*4 + 90*5 + 900*6 + 9000*7 + 90000*8 + 719200*9 = 7,261,690 bytes. s.length()
      // equals the byte count only because the text is ASCII.
      for (int i = 0; i < 819200; i++) {
        String s = new String("XXX" + i);
        randomFile.write(s.getBytes(), 0, s.length());
      }

      randomFile.seek(0);
      // Overwrites the first 5 bytes written by the loop.
      randomFile.write(new String("START").getBytes(), 0, 5);

      // Overwrites the last 4 bytes, so the file length does not change.
      randomFile.seek(randomFile.length() - 4);
      randomFile.write(new String("ENDE").getBytes(), 0, 4);

      // Kontrolle des Inhalts der Parts
      randomFile.seek(0);
      randomFile.close();
      checkRandomContent(test, file, 0, 5, "START");
      checkRandomContent(test, file, randomFile.length() - 4, 4, "ENDE");

      testFileSize(test, file);

      // aufräumen
      System.err.println("ID :" + file.getId());

      file.delete();

      rth.end();
      rth = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
        // do nothing
      }
    }

  }

}
