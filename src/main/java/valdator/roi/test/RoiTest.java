/*
 * Runs a fixed series of integration checks against a ROI repository through the SessionController
 * this object is built with. The checks cover XML fixture imports, objects created through session
 * facades, content written and read through DbRandomAccessFile, locks, ACLs, groups, users, access
 * counters, recycling and mail. Most checks open a RoiTransactionHandler, remove leftovers by path
 * or name, and snapshot per-table row counts with getAllTableCount. They then do their work,
 * delete what they made and compare the counts again through getCounterDiff. Results are printed
 * to System.err as O.K. or ERROR lines, while exceptions are rethrown after the open transaction
 * is aborted.
 */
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
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.RoiTestObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import java.util.Date;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RecyclingObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;

/**
 * RoiTest declares no fields of its own. Every test works through the inherited sessionController
 * and inherited helpers such as importXMLToRoi, getCounterDiff, login and the check methods. A
 * change to how that controller is set up therefore affects every method here.
 */
public class RoiTest extends TestLowLevel
{

  /**
   * Passes the controller up to TestLowLevel. Several tests compare owner, creator, modifier or
   * counter results against sessionController.getLoginUser(), so they depend on whose session this
   * is; main builds it from the system user.
   */
  public RoiTest(SessionController sessionController) {
    super(sessionController);
  }

  /**
   * Only ar[0] is read; it is the base directory put in front of every fixture path, and an empty
   * array throws before any test runs. The tests run strictly in this order and each rethrows its
   * exception, so the first test that throws stops all later ones. A check that merely mismatches
   * prints ERROR and lets the run go on.
   */
  public void test(String[] ar) throws Exception
  {

    // mapPathToOS turns each slash-separated fixture path into the local form. Every XML test then
    // concatenates offset and path directly, so the base directory must end where the mapped path
    // begins.
    testMetaDbUtils(ar[0], mapPathToOS("/roitest/xml/Roi-Test-MetaDbProperties.xml"));
    // This bundle fixture is imported again by testPropertyBundleInXMLTags. Both tests delete the
    // bundle by path before importing, so the order of the two can change without a duplicate
    // being created.
    testCreateAndDeletePropertyBundle(ar[0], mapPathToOS("/roitest/xml/Roi-Test-PropertyBundle.xml"));
    testAdd_Insert_RemovoArrayElementFromXml(ar[0], mapPathToOS("/roitest/xml/Roi-Test-TestUpdateArrayElement.xml"));
    // The random-access tests build their own content and need no fixture. The sixth is the
    // exception: it streams a data file from disk into repository content.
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
    // Several later tests share fixtures, for example Roi-Test-USER.xml and
    // Roi-Test-EMAIL-0001.xml. Each of them deletes the user or mail it expects before importing,
    // so the same fixture can be imported more than once in one run.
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

  /**
   * Imports a MetaDb property tree into a folder under /valdator/roi/Administration and resolves
   * paths relative to it through MetaDbUtils. It checks one path lookup, the child items of that
   * path and one entry value. It then deletes the folder and compares the table counts with the
   * baseline.
   */
  private void testMetaDbUtils(String offset, String path) throws Exception
  {
    System.err.println("testMetaDbUtils : ");

    // The same name is used for cleanup, for the lookup after import and for deletion. The
    // imported XML must create a folder with exactly this name under the Administration path,
    // otherwise only the not-created ERROR is printed.
    String testproperty = "Roi-Test-metaBdUtils";
    FolderObjectClientBean testFolder = null;
    Hashtable startHash = null;
    RoiTransactionHandler rth = null;

    try {
      rth = new RoiTransactionHandler();
      // Every step below runs inside this one transaction. If anything throws, rth is still
      // non-null and the finally block aborts it, rolling back the import together with any
      // partial deletes.
      rth.begin();

      // Aufräumen falls Test vorher schiefgelaufen ist
      testFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/" + testproperty);
      // Leftovers from an earlier failed run are removed before the count snapshot. That way they
      // are neither part of the baseline nor counted as a difference after the final delete.
      if (testFolder != null) {
        testFolder.delete();
      }

      // getAllTableCount returns row counts keyed by table name. A correct run therefore ends with
      // counts equal to this snapshot.
      startHash = sessionController.getAllTableCount();

      importXMLToRoi(offset + path);

      testFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/" + testproperty);
      if (testFolder != null) {

        MetaDbUtils mdbu = new MetaDbUtils(sessionController);
        // All later findByPath calls resolve relative to this folder, so the base must be set
        // before any lookup. The two slash-separated paths below are relative names inside the
        // imported tree, not repository paths.
        mdbu.setMetaDbBasePath(testFolder);

        // Test MetaDbUtils.findByPath
        String propPath = "agorum/ngos/webservices/providers/Test1Service/beans";
        MetaDbPropertyBean myPropPathBean = mdbu.findByPath(propPath);
        GlobalObjectClientBean myPropPath = null;
        // The lookup is wrapped because any exception is swallowed, including the one caused by a
        // null myPropPathBean when the path is missing. myPropPath then stays null, and the
        // path-not-found ERROR is printed instead of the test being aborted.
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
            // Items are keyed by name, so duplicates collapse before the count is taken. For
            // example, eight items with one repeated name still yield seven keys and pass the
            // count check.
            Hashtable allItems = new Hashtable();

            for (int i = 0; i < itemsLen; i++) {
              System.err.println("Item(" + i + ") : " + items[i].getName());
              allItems.put(items[i].getName(), items[i]);
            }

            if (allItems.size() == 7) {
              System.err.println("Anzahl gefundener Items O.K.");

              // Gefundene Items anschauen
              String[] isItemOK = { "TestRequestBean", "TestResponseBean", "WebServiceSessionBean", "DynaGenericRequestBean", "DynaGenericResponseBean",
                  "GenericRequestBean", "GenericResponseBean" };
              // Each expected name is checked on its own. A wrong set of seven names therefore
              // prints one ERROR line per missing name rather than a single failure.
              for (int xx = 0; xx < isItemOK.length; xx++) {
                if (allItems.containsKey(isItemOK[xx])) {
                  System.err.println(isItemOK[xx] + " gefunden O.K.");
                } else {
                  System.err.println(isItemOK[xx] + " NICHT gefunden ---> ERROR");
                }
              }

              // Test ein Entry value auslesen
              String myEntry = "agorum/ngos/webservices/providers/Test1Service/beans/WebServiceSessionBean/class";
              // findByPath returns the common bean type, so a leaf path is cast to the entry
              // subtype. If the path resolves to a non-entry, the cast throws ClassCastException
              // and the transaction is aborted.
              MetaDbPropertyEntryBean entry = (MetaDbPropertyEntryBean) mdbu.findByPath(myEntry);
              if (entry != null) {
                // The string value is compared with equals on the value itself, so a null value
                // throws instead of printing the ERROR line.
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

      // getCounterDiff receives the baseline, the current counts and the two messages it reports
      // for a match and a mismatch.
      Hashtable hash = sessionController.getAllTableCount();
      getCounterDiff(startHash, hash, "delete MetaDb-PropertyBundle O.K.", "delete MetaDb-PropertyBundle ");

      // end() commits. Nulling rth afterwards is what tells the finally block not to abort, so
      // these two lines must stay last in the try.
      rth.end();
      rth = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        // rth is non-null here only when an exception skipped end(). Errors from abort are
        // swallowed so they cannot replace the exception being rethrown.
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
        // do nothing
      }
    }

  }

  /**
   * Appends single bytes to short content until it stops just before the first part boundary. It
   * then writes a marker past the end, leaving a gap that crosses the boundary, and checks both
   * the marker and that the recorded size matches the streamed size.
   */
  private void testDBRandomAccessFile_1() throws Exception
  {

    RoiTransactionHandler rth = null;
    String test = "testDBRandomAccessFile_1";

    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      FileObjectClientBean file = createRandomTestFile();

      // Testdatei erzeugen
      StringUtils su = new StringUtils();
      // The 24-byte start text makes the later append stop six bytes short of bufferSize: 24 plus
      // bufferSize − 30 X bytes gives bufferSize − 6.
      file.setContent(su.stringToStream("Dies ist ein der Content"));

      DbRandomAccessFile randomFile = ((ContentInterface) file).getRandomAccessFile();
      // Seeking to length() places the pointer just after the existing content, so the writes
      // below append rather than overwrite.
      randomFile.seek(randomFile.length());

      // Größe der Content Parts
      DataBaseProperties prop = new DataBaseProperties();
      // The content transfer buffer size sets the part size that all offsets here are built
      // around. If it were 8192, the content would end at 8186 after the loop and the marker would
      // start at 8292.
      int bufferSize = prop.getContentTransferBufferSize();

      for (int i = 0; i < bufferSize - 30; i++) {
        String wStr = "X";
        // Each write carries one byte, so the loop drives many tiny writes through the same open
        // handle.
        randomFile.write(wStr.getBytes(), 0, 1);
      }

      // Closing ends this handle's writes. The positioned write below uses a freshly opened
      // handle, and checkRandomContent opens a third one to read.
      randomFile.close();

      // Test
      randomFile = ((ContentInterface) file).getRandomAccessFile();
      // bufferSize + 100 lies past the current end of bufferSize − 6. The write therefore extends
      // the content and leaves 106 unwritten bytes between the X run and the marker.
      randomFile.seek(bufferSize + 100);
      String wStr = "---------------------------------------------------->ENDE";
      randomFile.write(wStr.getBytes(), 0, wStr.getBytes().length);
      randomFile.close();
      // The check expects ENDE to start 53 bytes into the written string, so 53 characters precede
      // it. Changing the dash count means changing this offset too.
      checkRandomContent(test, file, bufferSize + 100 + 53, 4, "ENDE");

      // testFileSize compares getContentSize with the number of bytes actually streamed. That
      // catches a recorded length that disagrees with the stored parts after the gap.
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

  /**
   * Starts from empty content and writes a marker far beyond the end, in the sixth part. It then
   * writes a second marker across the first part boundary, checks both and compares recorded with
   * streamed size.
   */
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
      // On empty content this write lands at bufferSize*5+211. The content grows to
      // bufferSize*5+214 bytes, with everything before the marker never written.
      randomFile.seek(bufferSize * 5 + 211);
      randomFile.write(new String("XXX").getBytes(), 0, 3);

      // -> Position: Merge zwischen Parts
      randomFile.seek(bufferSize - 2);
      // HALLO starts two bytes before the boundary. If bufferSize were 8192, it would cover 8190
      // to 8194: two bytes in the first part and three in the second.
      randomFile.write(new String("HALLO").getBytes(), 0, 5);

      // test
      randomFile.seek(0);
      randomFile.close();

      // Both markers are re-read through fresh handles after close. The test therefore checks
      // stored content, not data still held by the writing handle.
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

  /**
   * Writes a four-byte marker one byte into each of ten parts and another marker across each of
   * nine part boundaries. It then verifies all nineteen and the size.
   */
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
        // For part i the marker covers bufferSize*i+1 to bufferSize*i+4, leaving byte 0 of every
        // part free for the boundary markers below.
        randomFile.seek(bufferSize * i + 1);
        randomFile.write(new String("XXX" + i).getBytes(), 0, 4);
      }

      // Starting at 1 avoids a negative offset. ZZZi covers bufferSize*i−3 to bufferSize*i: three
      // bytes at the end of part i−1 and byte 0 of part i, touching XXXi without overlapping it.
      for (int i = 1; i < 10; i++) {
        randomFile.seek(bufferSize * i - 3);
        randomFile.write(new String("ZZZ" + i).getBytes(), 0, 4);
      }

      randomFile.seek(0);
      // The furthest write ends at bufferSize*9+4, so the content is bufferSize*9+5 bytes long
      // after close.
      randomFile.close();

      // Kontrolle des Inhalts der Parts
      for (int i = 0; i < 10; i++) {
        // Each check opens and closes its own handle, so the nineteen checks cost nineteen open
        // and close cycles.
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

  /**
   * Fills the content with a long run of variable-length sequential writes. It overwrites the
   * first five and the last four bytes, then checks both ends and the size.
   */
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
      // The records "XXX"+i grow with i: 10 of 4 bytes, 90 of 5, 900 of 6, 9000 of 7, 90000 of 8
      // and 719200 of 9. Together they total 7,261,690 bytes written from offset 0.
      for (int i = 0; i < 819200; i++) {
        String s = new String("XXX" + i);
        // s.length() equals the byte count only because each record holds ASCII letters and
        // digits.
        randomFile.write(s.getBytes(), 0, s.length());
      }

      randomFile.seek(0);
      // Records carry no separator, so START replaces the whole first record "XXX0" and the first
      // byte of the second.
      randomFile.write(new String("START").getBytes(), 0, 5);

      // length() − 4 addresses the last four bytes, so ENDE overwrites the tail of the final
      // record without growing the content.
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


	// Replays a fixed sequence of random-access writes and reads in many chunks,
	// then checks the written marker and the resulting file size.
	private void testDBRandomAccessFile_5 ()throws Exception {
		// The writes below follow one pattern. A single byte goes to the last position of a range,
		// then the whole range is filled from its start, so the content is extended before each
		// block lands in it. Reads are issued in the same ranges, but neither their data nor their
		// return values are inspected; only the marker check and the size check at the end judge
		// the result.
		RoiTransactionHandler rth = null;
		String test = "testDBRandomAccessFile_5";
		try{
			rth = new RoiTransactionHandler();
			rth.begin();
			
			FileObjectClientBean file = createRandomTestFile();
			DataBaseProperties prop = new DataBaseProperties();
			/* chunklength */ prop.getContentTransferBufferSize();

			DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
			byte[] ba;

			// ba is only a scratch target for reads. Its 524288 bytes exceed the largest read of
			// 32768, so no read below overruns it.
			ba = new byte[524288];

			// The header is laid down as three ranges, each with its last byte written first: byte
			// 3 before 0–3, byte 29 before 4–29, and byte 53 before 30–53. Together they cover the
			// first 54 bytes.
			randomFile.seek(3);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(0);
			randomFile.write(new byte[4], 0, 4);

			randomFile.seek(29);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(4);
			randomFile.write(new byte[26], 0, 26);

			randomFile.seek(53);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(30);
			randomFile.write(new byte[24], 0, 24);

			// 8245 is 54 + 8191, the last byte of the 8192-byte block that starts at 54. Each
			// following pair advances both positions by 8192.
			randomFile.seek(8245);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(54);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(16437);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(8246);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(24629);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(16438);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(32821);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(24630);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(41013);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(32822);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(49205);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(41014);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(57397);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(49206);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(65589);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(57398);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(73781);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(65590);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(81973);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(73782);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(90165);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(81974);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(98357);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(90166);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(106549);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(98358);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(114741);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(106550);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(122933);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(114742);
			randomFile.write(new byte[8192], 0, 8192);

			// Fifteen 8192-byte blocks starting at 54 end at 122933. This pair writes the closing
			// 6870-byte block, 122934 to 129803.
			randomFile.seek(129803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(122934);
			randomFile.write(new byte[6870], 0, 6870);

			// Bytes 4 to 29 are written again after the body exists, overwriting data inside the
			// first part a second time.
			randomFile.seek(4);
			randomFile.write(new byte[26], 0, 26);

			// Three trailing ranges follow, each again preceded by its last byte: 129804–129849,
			// 129850–129873 and 129874–129895. The content is 129896 bytes long when this handle
			// closes.
			randomFile.seek(129849);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129804);
			randomFile.write(new byte[46], 0, 46);

			randomFile.seek(129873);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129850);
			randomFile.write(new byte[24], 0, 24);

			randomFile.seek(129895);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129874);
			randomFile.write(new byte[22], 0, 22);

			randomFile.close();

			// A new handle reads the content back in the same ranges it was written in.
			randomFile = ((ContentInterface)file).getRandomAccessFile();

			randomFile.seek(0);
			randomFile.read(ba, 0, 30);

			randomFile.seek(54);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(8246);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(16438);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(24630);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(32822);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(41014);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(49206);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(57398);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(65590);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(73782);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(81974);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(90166);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(98358);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(106550);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(114742);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(122934);
			randomFile.read(ba, 0, 8192);

			// 129896 equals the current length, so this read starts at the end of the content; its
			// result is not used.
			randomFile.seek(129896);
			randomFile.read(ba, 0, 1230);

			// The start and the region from 125800 are each read twice, repeating ranges already
			// fetched through the same handle.
			randomFile.seek(0);
			randomFile.read(ba, 0, 1536);

			randomFile.seek(0);
			randomFile.read(ba, 0, 1536);

			randomFile.seek(125800);
			randomFile.read(ba, 0, 4096);

			randomFile.seek(129804);
			randomFile.read(ba, 0, 74);

			randomFile.seek(125800);
			randomFile.read(ba, 0, 4096);

			randomFile.seek(129804);
			randomFile.read(ba, 0, 46);

			randomFile.seek(129850);
			randomFile.read(ba, 0, 24);

			randomFile.seek(129874);
			randomFile.read(ba, 0, 46);

			randomFile.seek(129896);
			randomFile.read(ba, 0, 24);

			randomFile.seek(0);
			randomFile.read(ba, 0, 30);

			randomFile.close();

			// In the second pass the header ranges are written again. The body is then rewritten
			// in 32768-byte blocks: each block is first read, then its last byte is written, then
			// the whole block is written.
			randomFile = ((ContentInterface)file).getRandomAccessFile();

			randomFile.seek(3);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(0);
			randomFile.write(new byte[4], 0, 4);

			randomFile.seek(29);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(4);
			randomFile.write(new byte[26], 0, 26);

			randomFile.seek(53);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(30);
			randomFile.write(new byte[24], 0, 24);

			randomFile.seek(54);
			randomFile.read(ba, 0, 32768);

			// 32821 is 54 + 32767, the last byte of the block read just before. The next blocks
			// start at 32822 and 65590, continuing in the same step.
			randomFile.seek(32821);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(54);
			randomFile.write(new byte[32768], 0, 32768);

			randomFile.seek(32822);
			randomFile.read(ba, 0, 32768);

			randomFile.seek(65589);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(32822);
			randomFile.write(new byte[32768], 0, 32768);

			randomFile.seek(65590);
			randomFile.read(ba, 0, 32768);

			randomFile.seek(98357);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(65590);
			randomFile.write(new byte[32768], 0, 32768);

			// The fourth body block is shorter: 31446 bytes from 98358 end at 129803, the same end
			// as the first pass's body.
			randomFile.seek(98358);
			randomFile.read(ba, 0, 31446);

			randomFile.seek(129803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(98358);
			randomFile.write(new byte[31446], 0, 31446);

			randomFile.seek(129807);
			randomFile.write(new byte[1], 0, 1);

			// "1234" at 129804 to 129807 is the only non-zero data this test writes, and it is
			// what the final check looks for.
			randomFile.seek(129804);
			randomFile.write((new String("1234")).getBytes(), 0, 4);

			randomFile.seek(129833);
			randomFile.write(new byte[1], 0, 1);

			// 129808 to 129833 follows the marker directly, so this write sits next to the marker
			// without covering it.
			randomFile.seek(129808);
			randomFile.write(new byte[26], 0, 26);

			randomFile.seek(129851);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129834);
			randomFile.write(new byte[18], 0, 18);

			// From 129852 the content grows again in 8192-byte blocks, 167 of them, the last
			// starting at 1489724. As before, 138043 is 129852 + 8191.
			randomFile.seek(138043);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129852);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(146235);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(138044);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(154427);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(146236);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(162619);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(154428);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(170811);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(162620);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(179003);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(170812);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(187195);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(179004);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(195387);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(187196);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(203579);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(195388);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(211771);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(203580);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(219963);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(211772);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(228155);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(219964);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(236347);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(228156);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(244539);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(236348);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(252731);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(244540);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(260923);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(252732);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(269115);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(260924);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(277307);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(269116);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(285499);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(277308);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(293691);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(285500);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(301883);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(293692);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(310075);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(301884);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(318267);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(310076);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(326459);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(318268);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(334651);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(326460);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(342843);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(334652);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(351035);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(342844);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(359227);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(351036);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(367419);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(359228);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(375611);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(367420);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(383803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(375612);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(391995);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(383804);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(400187);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(391996);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(408379);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(400188);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(416571);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(408380);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(424763);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(416572);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(432955);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(424764);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(441147);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(432956);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(449339);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(441148);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(457531);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(449340);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(465723);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(457532);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(473915);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(465724);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(482107);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(473916);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(490299);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(482108);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(498491);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(490300);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(506683);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(498492);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(514875);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(506684);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(523067);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(514876);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(531259);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(523068);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(539451);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(531260);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(547643);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(539452);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(555835);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(547644);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(564027);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(555836);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(572219);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(564028);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(580411);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(572220);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(588603);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(580412);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(596795);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(588604);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(604987);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(596796);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(613179);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(604988);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(621371);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(613180);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(629563);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(621372);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(637755);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(629564);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(645947);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(637756);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(654139);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(645948);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(662331);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(654140);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(670523);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(662332);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(678715);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(670524);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(686907);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(678716);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(695099);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(686908);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(703291);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(695100);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(711483);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(703292);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(719675);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(711484);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(727867);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(719676);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(736059);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(727868);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(744251);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(736060);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(752443);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(744252);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(760635);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(752444);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(768827);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(760636);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(777019);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(768828);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(785211);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(777020);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(793403);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(785212);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(801595);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(793404);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(809787);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(801596);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(817979);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(809788);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(826171);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(817980);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(834363);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(826172);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(842555);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(834364);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(850747);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(842556);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(858939);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(850748);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(867131);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(858940);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(875323);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(867132);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(883515);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(875324);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(891707);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(883516);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(899899);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(891708);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(908091);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(899900);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(916283);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(908092);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(924475);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(916284);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(932667);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(924476);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(940859);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(932668);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(949051);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(940860);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(957243);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(949052);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(965435);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(957244);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(973627);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(965436);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(981819);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(973628);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(990011);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(981820);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(998203);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(990012);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1006395);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(998204);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1014587);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1006396);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1022779);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1014588);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1030971);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1022780);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1039163);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1030972);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1047355);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1039164);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1055547);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1047356);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1063739);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1055548);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1071931);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1063740);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1080123);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1071932);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1088315);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1080124);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1096507);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1088316);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1104699);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1096508);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1112891);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1104700);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1121083);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1112892);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1129275);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1121084);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1137467);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1129276);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1145659);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1137468);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1153851);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1145660);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1162043);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1153852);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1170235);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1162044);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1178427);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1170236);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1186619);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1178428);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1194811);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1186620);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1203003);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1194812);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1211195);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1203004);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1219387);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1211196);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1227579);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1219388);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1235771);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1227580);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1243963);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1235772);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1252155);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1243964);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1260347);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1252156);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1268539);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1260348);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1276731);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1268540);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1284923);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1276732);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1293115);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1284924);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1301307);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1293116);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1309499);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1301308);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1317691);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1309500);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1325883);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1317692);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1334075);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1325884);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1342267);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1334076);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1350459);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1342268);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1358651);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1350460);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1366843);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1358652);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1375035);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1366844);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1383227);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1375036);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1391419);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1383228);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1399611);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1391420);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1407803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1399612);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1415995);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1407804);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1424187);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1415996);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1432379);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1424188);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1440571);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1432380);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1448763);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1440572);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1456955);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1448764);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1465147);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1456956);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1473339);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1465148);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1481531);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1473340);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1489723);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1481532);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1497915);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1489724);
			randomFile.write(new byte[8192], 0, 8192);

			// The closing 219-byte block covers 1497916 to 1498134.
			randomFile.seek(1498134);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1497916);
			randomFile.write(new byte[219], 0, 219);

			// This rewrite of 129808 to 129833 starts one byte past the marker, so "1234" is still
			// intact at the final check.
			randomFile.seek(129808);
			randomFile.write(new byte[26], 0, 26);

			// Five trailing ranges of 46, 24, 46, 18 and 22 bytes end at 1498290, giving a final
			// length of 1498291.
			randomFile.seek(1498180);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498135);
			randomFile.write(new byte[46], 0, 46);

			randomFile.seek(1498204);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498181);
			randomFile.write(new byte[24], 0, 24);

			randomFile.seek(1498250);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498205);
			randomFile.write(new byte[46], 0, 46);

			randomFile.seek(1498268);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498251);
			randomFile.write(new byte[18], 0, 18);

			randomFile.seek(1498290);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498269);
			randomFile.write(new byte[22], 0, 22);

			randomFile.close();

			// A third handle reads the second pass's layout back, from the marker at 129804
			// through every 8192-byte block.
			randomFile = ((ContentInterface)file).getRandomAccessFile();

			randomFile.seek(129804);
			randomFile.read(ba, 0, 30);

			randomFile.seek(129852);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(138044);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(146236);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(154428);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(162620);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(170812);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(179004);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(187196);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(195388);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(203580);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(211772);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(219964);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(228156);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(236348);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(244540);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(252732);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(260924);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(269116);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(277308);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(285500);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(293692);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(301884);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(310076);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(318268);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(326460);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(334652);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(342844);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(351036);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(359228);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(367420);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(375612);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(383804);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(391996);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(400188);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(408380);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(416572);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(424764);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(432956);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(441148);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(449340);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(457532);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(465724);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(473916);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(482108);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(490300);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(498492);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(506684);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(514876);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(523068);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(531260);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(539452);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(547644);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(555836);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(564028);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(572220);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(580412);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(588604);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(596796);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(604988);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(613180);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(621372);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(629564);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(637756);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(645948);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(654140);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(662332);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(670524);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(678716);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(686908);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(695100);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(703292);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(711484);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(719676);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(727868);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(736060);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(744252);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(752444);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(760636);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(768828);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(777020);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(785212);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(793404);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(801596);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(809788);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(817980);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(826172);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(834364);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(842556);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(850748);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(858940);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(867132);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(875324);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(883516);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(891708);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(899900);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(908092);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(916284);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(924476);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(932668);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(940860);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(949052);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(957244);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(965436);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(973628);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(981820);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(990012);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(998204);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1006396);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1014588);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1022780);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1030972);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1039164);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1047356);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1055548);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1063740);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1071932);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1080124);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1088316);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1096508);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1104700);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1112892);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1121084);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1129276);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1137468);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1145660);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1153852);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1162044);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1170236);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1178428);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1186620);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1194812);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1203004);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1211196);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1219388);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1227580);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1235772);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1243964);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1252156);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1260348);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1268540);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1276732);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1284924);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1293116);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1301308);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1309500);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1317692);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1325884);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1334076);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1342268);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1350460);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1358652);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1366844);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1375036);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1383228);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1391420);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1399612);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1407804);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1415996);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1424188);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1432380);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1440572);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1448764);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1456956);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1465148);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1473340);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1481532);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1489724);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1497916);
			randomFile.read(ba, 0, 8192);

			// 1498291 is the final length, so this 7817-byte read starts at the end of the
			// content.
			randomFile.seek(1498291);
			randomFile.read(ba, 0, 7817);

			randomFile.close();

			// A fourth handle makes three short reads, at the start, near 1494195 and over the
			// trailing ranges, then closes before the checks.
			randomFile = ((ContentInterface)file).getRandomAccessFile();

			randomFile.seek(0);
			randomFile.read(ba, 0, 1536);

			randomFile.seek(1494195);
			randomFile.read(ba, 0, 4096);

			randomFile.seek(1498135);
			randomFile.read(ba, 0, 138);

			randomFile.close();

			// This is the one content assertion: the marker from the second pass must survive all
			// later writes and all reopenings.
			checkRandomContent(test, file, 129804, 4, "1234");
			testFileSize(test, file);
			System.err.println("ID :"+file.getId());
			file.delete();

			rth.end();
			rth = null;
			
		}catch (Exception e) {
			throw e;
		}finally{
			// The same rollback rule as the other tests, on one line: abort only when end() was
			// not reached.
			try{if (rth != null){ rth.abort(); rth = null;}} catch (Exception e){}
		}
	}

/**
 * Testcases for ROI
 */


  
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
      // The input file is read in two stages: one 1024-byte read first, then blocks of up to
      // 1341440 bytes until read returns −1.
      FileInputStream fis = new FileInputStream(f);

      byte[] readBuffer = new byte[1024];

      int read = fis.read(readBuffer);        

      // The count passed here is readBuffer.length, 1024, not the value just returned by read.
      randomFile.write(readBuffer,0,readBuffer.length);

      readBuffer = new byte[1341440];

      // Each later write uses the count returned by read, so a short final block appends exactly
      // the bytes read. The loop ends at −1, the end of the stream.
      while( (read = fis.read(readBuffer))>=0 ){
        randomFile.write(readBuffer,0,read);        
      }

      randomFile.close();
      // The offsets and expected texts refer to the data file's content. Both checks read through
      // fresh handles after the writing handle is closed.
      checkRandomContent(test, file, 4661465,3, "C0Y");
      checkRandomContent(test, file, 10846208,3, "306");
      
      testFileSize(test, file);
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
      // The 25-byte text has 'T','e','s','t' at 17 to 20. After AAA overwrites 20 to 22, reading
      // three bytes from 19 yields "sAA".
      String s = "Dies ist ein RAF Test !!!";
      StringBuffer sb = new StringBuffer();
      sb.append(s);
      // Appending blockSize 'x' bytes makes the content 25 + blockSize long. Every byte from 25
      // onward is 'x', so offset blockSize falls inside that run.
      for(int i=0; i<(int)file.getBlockSize(); i++)
        sb.append("x");

      file.setContent( stringUtils.stringToStream(sb.toString()) );
      DataBaseProperties prop = new DataBaseProperties();
      prop.getContentTransferBufferSize();

      DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
      randomFile.seek(20);
      randomFile.write("AAA".getBytes(),0,3);
      // BBB covers blockSize+1 to blockSize+3. A five-byte read from blockSize therefore returns
      // x, BBB, x, and a read from blockSize+1 returns BBB followed by two x.
      randomFile.seek(file.getBlockSize()+1);
      randomFile.write("BBB".getBytes(),0,3);
      randomFile.seek(file.getBlockSize());
      byte[] buff = new byte[5];
      // The read uses the handle that has just written, so these checks cover read-after-write
      // before any close.
      randomFile.read(buff,0,5);
      // new String decodes with the platform default charset. The texts are ASCII, so each byte
      // maps to one character.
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
      
      // Appending the original buffer doubles the content to 2 × (25 + blockSize). The second copy
      // still reads "Test", because AAA was written only to the file, not to sb.
      randomFile.seek(randomFile.length());
      randomFile.write(sb.toString().getBytes(),0,sb.toString().length());
      
      // blockSize*10 + blockSize/10 lies far past the doubled length, so this write extends the
      // content. With blockSize 8192 it lands at 82739 while the content ends at 16434.
      randomFile.seek(file.getBlockSize()*10+(file.getBlockSize()/10));
      randomFile.write("E".getBytes(),0,1);
      // The second E at blockSize*10+1 lies before the first one, inside the gap that was just
      // created.
      randomFile.seek(file.getBlockSize()*10+1);
      randomFile.write("E".getBytes(),0,1);
      
      System.err.println("filesize : " + randomFile.length());
      
      
      checkRandom(randomFile, "E", file.getBlockSize()*10+(file.getBlockSize()/10), 1);

      // setLength truncates to blockSize*2+1, which drops both E bytes. The checks below read up
      // to blockSize+4, which is still inside the shortened content.
      randomFile.setLength(file.getBlockSize()*2+1);
      
      System.err.println("filesize : " + randomFile.length());
      
      randomFile.seek(file.getBlockSize()+1);
      randomFile.write("BBB".getBytes(),0,3);
      
      checkRandom(randomFile, "xBBBx", file.getBlockSize(), 5);
      checkRandom(randomFile, "BBBxx", file.getBlockSize()+1, 5);
      
      // Truncating to 112 keeps the 25-byte text and 87 x bytes. Both remaining checks lie inside
      // the first 25 bytes.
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
      // tOffset is the number of leading spaces in each block, and all later write and check
      // offsets are expressed relative to it.
      int tOffset = 100;
      for(int i=0; i<tOffset; i++)
        sb.append(s);

      // The 36-character sequence starts at tOffset. Within each block 'a' sits at 100, 'k' at
      // 110, and 'p','q' at 115 and 116.
      s = "abscefghijklmnopqrstuvwxyz1234567890";
      sb.append(s);
      
      s=sb.toString();
      
      sb = new StringBuffer();
      sb.append(s);
      
      int len = s.length();
      // Padding to blockSize makes each pattern exactly one block long, so block i starts at
      // i*blockSize. If blockSize were below 136, max would be negative, no padding would be added
      // and blocks would be 136 bytes.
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
      // Fifty blocks are written back to back, followed by 40 digits. Every index in the arrays
      // below is under 50, so all later writes fall inside existing blocks.
      for(int i=0; i<50; i++)
        randomFile.write(buff,0,anz);
      
      s = "1234567890123456789012345678901234567890";
      
      buff = s.getBytes();
      
      randomFile.write(buff,0,40);
      
      randomFile.close();
      
      randomFile = ((ContentInterface)file).getRandomAccessFile();
      
      // The indices repeat and come in no order, so some blocks are written several times and the
      // pointer jumps back and forth across parts.
      int[] icp = {0,5,4,10,3,40,20,15,16,18,20,22,1,2,3,6,8,21,23,35,36,37,38,41,16,18,20,25,36,37,38,39,48,49,11,12,13,14,15,16,17};
       
      for (int i=0; i<icp.length; i++){
        randomFile.seek((icp[i]*file.getBlockSize())+tOffset+2 );

        // XY at tOffset+2 replaces 's','c' at 102 and 103, outside the range checked later.
        randomFile.write("XY".getBytes(),0,2);
        
      }
      
      icp = new int[]{23,35,36,37,38,41,16,18,20,25,36,37,38,39,48,49,11,12,13,14,15,16,17, 0,5,4,10,3,40,20,15,16,18,20,22,1,2,3,6,8,21 };
      
      for(int i=0; i<icp.length; i++){
      
        // tOffset − 10 is offset 90, inside the leading spaces of each block.
        randomFile.seek((icp[i]*file.getBlockSize())+tOffset -10);

        randomFile.write("XY".getBytes(),0,2);
        
      }
      
      
      for(int i=0; i<icp.length; i++){
        randomFile.seek((icp[i]*file.getBlockSize())+tOffset +10);
        
        // A_B_C overwrites 110 to 114. The check at 113 then reads '_','C' from the marker and
        // 'p','q' from the untouched pattern, giving "_Cpq".
        randomFile.write("A_B_C".getBytes(), 0,5);
      }
      randomFile.close();
      // The checks read through a newly opened handle, and only blocks listed in the second array
      // are checked.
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
      // This file lives in /valdator/roi/Files and is not deleted here. A later run's
      // createRandomTestFile removes it before creating a new one.
      FileObjectClientBean file = createRandomTestFile("/valdator/roi/Files/","testLargeFile");
      
      String s = " ";
      StringBuffer sb = new StringBuffer();
      
      int max = (int)file.getBlockSize();
      
      new DataBaseProperties();
                  
      DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
      

      randomFile.seek(0);
      randomFile.write("START".getBytes(),0,5);
      
      // The target length is far beyond the int range, so setLength and seek are exercised with
      // long offsets. No byte between START and END is ever written.
      long fileLength = 3458764513820540928L;
      
      randomFile.setLength(fileLength);
      
      // fileLength − 3 addresses the last three bytes, so END finishes exactly at the new length.
      randomFile.seek(fileLength-3);
      
      randomFile.write("END".getBytes(), 0, 3);
      
      randomFile.close();
      
      // Both checks use a newly opened handle, END first, so the read position jumps from the far
      // end back to 0.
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
   * Reads anz bytes at offset through the caller's open handle and prints O.K. or ERROR against
   * test. The handle stays open and its position moves past the bytes read. The count returned by
   * read is ignored, so a short read leaves zero bytes in the buffer and the comparison fails.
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
   * Opens its own handle, reads anz bytes at pos and prints the comparison with check, tagged with
   * the test name. Unlike checkRandom it never uses the caller's handle, and every caller here
   * closes its writing handle before calling it.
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
  
  /**
   * Every random-access test that uses this default creates the same file at root. Each run
   * therefore replaces the file left by the previous one.
   */
  private FileObjectClientBean createRandomTestFile() throws Exception{
    return createRandomTestFile("/", "Roi-Test-DBRandomAccessFile_New_xx.txt");
  }
  
  /**
   * path must end with '/', because testName is appended directly: "/" plus the name gives the
   * root path. Any object already at that path is deleted, then a new file is created in the
   * folder found at path. The name and a description are set on the facade before create.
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

    // create returns the generic bean, and the cast relies on the file facade producing a file
    // object.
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
    // Bytes are counted in an int while the stream is read in 1024-byte pieces. read returns −1 at
    // the end of the stream, which stops the loop without adding to the total.
    int newSize = 0;

    while( (read = is.read(buffer))>=0){
      newSize += read;
    }

    is.close();
    // The result is only printed; a mismatch does not throw, so the calling test goes on.
    if( fileSize != newSize ){
      System.err.println("ERROR------------- "+test+"--------------------");
      System.err.println("ERROR  --> in DBRandomAccessFile , FileSize = "+fileSize+" newSize = "+newSize);
      System.err.println("ERROR------------- "+test+"----------------ENDE");
    }else{
      System.err.println(test+" o.k.");
    }
  }

  /**
   * Imports a file and checks that the login user has not read it. It then opens the content once,
   * commits, waits for the access counter agent and expects hasUserRead to report true. Finally it
   * deletes the file and compares table counts.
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
      // Right after the import the login user has not opened the content, so false is the expected
      // answer.
      if( file.hasUserRead() == false )
        System.err.println("HasUserRead = false ---> O.K.");
      else
        System.err.println("HasUserRead = true ---> ERROR");
        
        // Opening and immediately closing the stream is the read access under test; nothing is
        // read from it.
        file.getContentStream().close();
      // The access is committed with end(), and a new handler is begun for the rest of the test.
      // From here on, the finally block can only abort this second transaction.
      rth.end();
      rth = new RoiTransactionHandler();
      rth.begin();
      
      System.err.println("Warte auf den Agent für den AccessCounter");
      // A fixed 20-second sleep gives the access counter agent time to act. If the agent takes
      // longer, the second check prints ERROR.
      Thread.currentThread().sleep(20000);
      
      long tcontent, tuser;
      // Both times are printed to help diagnose a failure; tuser is the last access date recorded
      // for the login user on this file.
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

/**
 *	Starten der automatischen Testjobs.
 **/


	/**
	 *  Testmethode für den Zugriff auf den AccessCounterObject
	 */
	private void testAccessCounterObject(String offset, String path, String userPath) throws Exception {

		System.err.println("testAccessCounterObject : ");

		GlobalObjectClientBean gocbTestFolder = null;
		GlobalObjectClientBean gocbTestFolder2 = null;

		String testFolderPath = "/MyFileTestAccessCounterObject.txt";
		String testFolderPath2 = "/MyFileTestAccessCounterObject2.txt";
		String testuser = "roi-testuser-xx2.2";
		FolderObjectClientBean focbTestFolder = null;
		// The folder path embeds the test user's name, the same folder testCreateAndDeleteUser
		// creates. Removing it here keeps a leftover from that test out of the baseline.
		String testFolderPath1 = "/"+testuser+"TESTFOLDER1";

		Hashtable startHash = null;
		Hashtable hash = null;

		RoiTransactionHandler rth = null;
		try {

			// Transaktion starten
			rth = new RoiTransactionHandler();
			rth.begin();

			// testfolder löschen, falls vorhanden
			gocbTestFolder = sessionController.findGlobalObjectByPath(testFolderPath);
			if(gocbTestFolder != null) {
				gocbTestFolder.delete();
			}

			// testfolder löschen, falls vorhanden
			gocbTestFolder2 = sessionController.findGlobalObjectByPath(testFolderPath2);
			if(gocbTestFolder2 != null) {
				gocbTestFolder2.delete();
			}

			// testfolder löschen, falls vorhanden
			focbTestFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(testFolderPath1);
			if(focbTestFolder != null) {
				focbTestFolder.delete();
			}

			// Alten user löschen, falls vorhanden
			deleteTestUser(sessionController,testuser);

			// alle Felder ermitteln
			startHash = sessionController.getAllTableCount();

			// XML-Dokus einlesen
			importXMLToRoi(offset+path);
			// The file fixture is imported before the user fixture. The test user's password
			// equals its name, as the login below assumes.
			importXMLToRoi(offset+userPath);

			// Objeckte holen (Folder hat alle user-acces bekommen)
			gocbTestFolder = sessionController.findGlobalObjectByPath(testFolderPath);
			gocbTestFolder2 = sessionController.findGlobalObjectByPath(testFolderPath2);

			// AccessObject lesen
			AccessCounterObjectClientBean acocb = ((ContentInterface)gocbTestFolder).getAccessCounterObject();
			if(acocb != null) {
				// Directly after the import nothing has opened the content, so the object's
				// counter is expected to be zero.
				if(acocb.getAccessCounter() == 0) {
					System.err.println("Zugriffe o.k.");
				}
				else {
					System.err.println("Zugriffe Fehlerhaft ---> ERROR");
				}
			}
			else {
				System.err.println("AccessCounterObjectClientBean nicht vorhanden --> ERROR");
			}

			// sitzung als guest und testuser
			RoiProperties rp = new RoiProperties();
			// Separate sessions for the guest and the test user make each read count under its own
			// user.
			SessionController sessionControllerGuest = this.login(rp.getRoiGuestUser(), rp.getRoiGuestPassword());
			// The guest opens the first file once, the test user opens both files, and the system
			// session opens the first file. These reads produce the counts expected below.
			GlobalObjectClientBean gocbGuest = sessionControllerGuest.findGlobalObjectByPath(testFolderPath);
			((ContentInterface)gocbGuest).getContentStream().close(); // Versuch Inhalt zu öffnen
			SessionController sessionControllerTestUser = this.login(testuser, testuser);
			GlobalObjectClientBean gocbTestUser = sessionControllerTestUser.findGlobalObjectByPath(testFolderPath);
			GlobalObjectClientBean gocbTestUser2 = sessionControllerTestUser.findGlobalObjectByPath(testFolderPath2);
			((ContentInterface)gocbTestUser).getContentStream().close(); // Versuch Inhalt zu öffnen
			((ContentInterface)gocbTestUser2).getContentStream().close(); // Versuch Inhalt zu öffnen
			((ContentInterface)gocbTestFolder).getContentStream().close(); // Versuch Inhalt zu öffnen

			// Transaktion beenden
			rth.end();

			// The same handler object is begun again after end() for the second phase.
			rth.begin();

			// warten, damit der Agent Zeit zur Verarbeitung hat
			System.err.println("Warte auf den Agent für den AccessCounter");
			Thread.currentThread().sleep(20000);

			// Test AccessCounterUserObject
			AccessCounterUserObjectClientBean acuocb = ((ContentInterface)gocbGuest).getAccessCounterUserObject(sessionControllerGuest.getLoginUser());
			if(acuocb != null) {
				// The guest's single stream opening must yield exactly one access.
				if(acuocb.getAccessCounter() == 1) {
					System.err.println("Zugriffe o.k.");
				}
				else {
					System.err.println("Zugriffe Fehlerhaft (2) ---> ERROR");
				}
			}
			else {
				System.err.println("AccessCounterUserObjectClientBean nicht vorhanden --> ERROR");
			}

			// Test AccessCounterUserObjecte
			AccessCounterUserObjectClientBean[] acuocbArr = ((ContentInterface)gocbTestFolder).getAllAccessCounterUserObjects();
			if(acuocbArr != null) {
				// Three users opened the first file: the guest, the test user and the system
				// session. Three user counter objects are therefore expected.
				if(acuocbArr.length == 3) {
					System.err.println("Zugriffe o.k.");
				}
				else {
					System.err.println("Zugriffe Fehlerhaft (3) ---> ERROR");
				}
			}
			else {
				System.err.println("AccessCounterUserObjectClientBean[] nicht vorhanden --> ERROR");
			}

			// Test AccessCounterUserObjecte
			AccessCounterUtils acu = new AccessCounterUtils(sessionController);
			AccessCounterUserObjectClientBean[] acuoArr = acu.getAllAccessCounterUserObject(sessionControllerTestUser.getLoginUser());
			if(acuoArr != null) {
				// The test user opened two files, so two user counter objects are expected across
				// all objects.
				if(acuoArr.length == 2) {
					System.err.println("Zugriffe o.k.");
				}
				else {
					System.err.println("Zugriffe Fehlerhaft (4) ---> ERROR");
				}
			}
			else {
				System.err.println("All AccessCounterUserObjectClientBean[] from all Objects --> ERROR");
			}

			// alten user löschen
			deleteTestUser(sessionController,testuser);

			// Objekte löschen
			gocbTestFolder.delete();
			gocbTestFolder2.delete();

			//----  Erzeuge Ergebis der Counter
			hash = sessionController.getAllTableCount();
			// The user is deleted before the two files. This comparison expects every row added by
			// both imports, including all counter objects, to be gone.
			getCounterDiff(startHash,hash,"delete AccessCounterObject O.K.","delete AccessCounterObject   ");

			// Transaktion beenden und auf null setzen,
			// damit im finally nicht zurückgerollt wird.
			rth.end();
			rth = null;

		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// Transaktion zurückrollen
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch(Exception e) {}
		}

	} // Ende: testAccessCounterObject

	/**
	 *  Testmethode für das Anlegen und Löschen von XML-Files die ExtendedAttributes
	 *	Inhalt haben.
	 */
	private void testCreateAndDeleteObjectWithExtendedAttributes(String offset, String path) throws Exception {

		System.err.println("testCreateAndDeleteObjectWithExtendedAttributes : ");

		GlobalObjectClientBean gocbTestFolder = null;

		String testFolderPath = "/MyFileWithExtendedAttributesXML.txt";

		Hashtable startHash = null;
		Hashtable hash = null;

		RoiTransactionHandler rth = null;

		try {
			// Transaktion starten
			rth = new RoiTransactionHandler();
			rth.begin();
			// testfolder löschen, falls vorhanden
			gocbTestFolder = sessionController.findGlobalObjectByPath(testFolderPath);
			if(gocbTestFolder != null) {
				gocbTestFolder.delete();
			}

			// alle Felder ermitteln
			startHash = sessionController.getAllTableCount();

			// XML-Dokument einlesen
			importXMLToRoi(offset+path);

			// XML-Folder lesen
			gocbTestFolder = sessionController.findGlobalObjectByPath(testFolderPath);

			// Lösche das Objekt
			gocbTestFolder.delete();

			//----  Erzeuge Ergebis der Counter
			hash = sessionController.getAllTableCount();
			// The count comparison is the only check: deleting the imported file must also remove
			// every row its extended attributes added.
			getCounterDiff(startHash,hash,"delete WithExtendedAttributesXML O.K.","delete WithExtendedAttributesXML   ");

			// Transaktion beenden und auf null setzen,
			// damit im finally nicht zurückgerollt wird.
			rth.end();
			rth = null;

		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// Transaktion zurückrollen
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch(Exception e) {}
		}

	} // testCreateAndDeleteObjectWithExtendedAttributes



	/**
	 *  Testmethode für das Setzen und Löschen von ExtendedAttributes
	 */
	private void testSetAndDeleteObjectWithExtendedAttributes() throws Exception {

		System.err.println("testSetAndDeleteObjectWithExtendedAttributes : ");

		GlobalObjectClientBean gocbTestFolder = null;

		Hashtable startHash = null;
		Hashtable hash = null;

		RoiTransactionHandler rth = null;

		try {
			// Transaktion starten
			rth = new RoiTransactionHandler();
			rth.begin();
			// testfolder löschen, falls vorhanden
			gocbTestFolder = sessionController.findGlobalObjectByPath("/Test with ext-Attributes");
			if(gocbTestFolder != null) {
				gocbTestFolder.delete();
			}

			// alle Felder ermitteln
			startHash = sessionController.getAllTableCount();

			// Folderobject
			FolderObjectClientBean destFolder = sessionController.getRootFolder();
			// The folder is built through a facade. Destination, name and three extended
			// attributes of different types are set before create.
			FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);

			// parent and name
			fosf.setWithTransaction(true);
			fosf.setDestinationFolder(destFolder);
			fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Test with ext-Attributes");

			// extended Attributes
			Date d = new Date();
			// The deprecated five-argument Date constructor sets seconds and milliseconds to zero,
			// so cmpDate carries neither. The check below compares getTime exactly.
			Date cmpDate = new Date(d.getYear(),d.getMonth(),d.getHours(),d.getMinutes(),d.getSeconds());
			String cmpString = "Hallo";
			Integer cmpInteger = Integer.valueOf(123);
			fosf.setExtendedAttributesXML("Attr1", cmpDate);
			fosf.setExtendedAttributesXML("Attr2", cmpString);
			fosf.setExtendedAttributesXML("Attr3", cmpInteger);

			// Folder anlegen
			GlobalObjectClientBean globalObject = fosf.create();

			// Auslesen der Attribute
			Date newDate = globalObject.getExtendedAttribute("Attr1").getDate();
			String newString = globalObject.getExtendedAttribute("Attr2").getString();
			int newInteger = globalObject.getExtendedAttribute("Attr3").getInteger();
			System.err.println("newDate: "+newDate+", "+newDate.getTime());
			System.err.println("cmpDate: "+cmpDate+", "+cmpDate.getTime());

			// Date überprüfen
			if(newDate.getTime() == cmpDate.getTime()) {
				System.err.println("Extended Attributes Date O.K.");
			}
			else {
				System.err.println("Extended Attributes Date ERROR");
			}
			// String überprüfen
			if(newString.equals(cmpString)) {
				System.err.println("Extended Attributes String O.K.");
			}
			else {
				System.err.println("Extended Attributes String ERROR");
			}
			// Integer überprüfen
			if(newInteger == cmpInteger.intValue()) {
				System.err.println("Extended Attributes Integer O.K.");
			}
			else {
				System.err.println("Extended Attributes Integer ERROR");
			}

			// Update ExtendedAttribtes
			globalObject.setExtendedAttribute("Attr2",AttributeValue.newAttributeValueObject("Hallo Bubu"),true);
			globalObject.setExtendedAttribute("Attr3",AttributeValue.newAttributeValueObject(Integer.valueOf(456)),true);
			globalObject.saveExtendedAttributes();

			// neues Objekt einlesen
			FolderObjectClientBean newObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Test with ext-Attributes");
			newString = newObject.getExtendedAttribute("Attr2").getString();
			newInteger = newObject.getExtendedAttribute("Attr3").getInteger();
			// test
			if(newString.equals("Hallo Bubu")) {
				System.err.println("Extended Attributes String (2) O.K.");
			}
			else {
				System.err.println("Extended Attributes String (2) ERROR");
			}
			if(newInteger == 456) {
				System.err.println("Extended Attributes Integer (2) O.K.");
			}
			else {
				System.err.println("Extended Attributes Integer (2) ERROR");
			}

			// Lösche das Objekt
			newObject.delete();

			//----  Erzeuge Ergebis der Counter
			hash = sessionController.getAllTableCount();
			getCounterDiff(startHash,hash,"delete WithExtendedAttributesXML O.K.","delete WithExtendedAttributesXML   ");

			// Transaktion beenden und auf null setzen,
			// damit im finally nicht zurückgerollt wird.
			rth.end();
			rth = null;

		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// Transaktion zurückrollen
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch(Exception e) {}
		}

	} // testSetAndDeleteObjectWithExtendedAttributes


	/**
	 *  Testmethode für das Löschen von XML-Files
	 */
	private void testDeleteWithXML_1(String offset, String path) throws Exception {

		System.err.println("testDeleteWithXML_1 : ");

		String folder1 = "Roi-TestObjectForDelete";
		String folder2 = "Roi-TestObjectForDelete_1";

		FolderObjectClientBean f1 = null;

		Hashtable startHash = null;

		RoiTransactionHandler rth = null;

		try {
			// Transaktion starten
			rth = new RoiTransactionHandler();
			rth.begin();
			// testfolder löschen, falls vorhanden
			deleteFolder("/"+folder1,"/");
			// Both folders are removed through deleteFolder, with the root named as parent, before
			// the baseline is taken.
			deleteFolder("/"+folder2,"/");

			// alle Felder ermitteln
			startHash = sessionController.getAllTableCount();

			// XML-Doku einlesen
			importXMLToRoi(offset + path);

			// The expected net change after import is one row in each listed table, which matches
			// one folder remaining.
			Hashtable erg = new Hashtable();
			erg.put("FOLDEROBJECT", Long.valueOf(1));
			erg.put("FOLDERRELATIONOBJECT", Long.valueOf(1));
			erg.put("INTERNALOBJECT", Long.valueOf(1));
			erg.put("GLOBALOBJECT", Long.valueOf(1));
			erg.put("FOLDERPATHRELATIONOBJECT", Long.valueOf(1));
			erg.put("RELATIONOBJECT", Long.valueOf(1));
			erg.put("ACLOBJECTTABLE", Long.valueOf(1));

			//----  Erzeuge Ergebis der Counter
			Hashtable hash = sessionController.getAllTableCount();
			// The first call, with empty messages, yields the actual difference. The second
			// compares the expected table against it and prints the result.
			Hashtable diff = getCounterDiff(startHash,hash,"","");
			diff = getCounterDiff(erg,diff,"delete with XML O.K.","delete with XML ");

			// Existenz überprüfen
			existGlobalObject("/"+folder1,"ERROR","O.K."); // nicht Existent
			// After the import only folder2 may exist at root, and folder1 must exist neither at
			// root nor inside folder2. The first message is printed when the object exists.
			existGlobalObject("/"+folder2,"O.K.","ERROR"); // Existent
			existGlobalObject("/"+folder2+"/"+folder1,"ERROR","O.K."); // nicht Existent

			// zum Schluss löschen
			deleteFolder("/"+folder1,"/");
			deleteFolder("/"+folder2,"/");

			//----  Erzeuge Ergebis der Counter
			hash = sessionController.getAllTableCount();
			// After the final cleanup the difference against the baseline must show no change.
			diff = getCounterDiff(startHash,hash,"delete with XML O.K.","delete with XML ");

			// Transaktion beenden und auf null setzen,
			// damit im finally nicht zurückgerollt wird.
			rth.end();
			rth = null;

		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// Transaktion zurückrollen
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch(Exception e) {}
		}

	} // testDeleteWithXML_1

	/**
	 *  Funktion zum löschen eines Folders
	 */
	private void deleteFolder(String path,String parent) throws Exception {

		// Looks up path and does nothing if it is missing. Otherwise it deletes the object through
		// a new definition whose parentFolderOfDeleteObject option holds the folder found at
		// parent.
		System.err.println("deleteFolder : ");

		FolderObjectClientBean f =(FolderObjectClientBean) sessionController.findGlobalObjectByPath(path);
		if(f != null) {
			FolderObjectClientBean fp =(FolderObjectClientBean) sessionController.findGlobalObjectByPath(parent);
			if(parent != null) {
				FolderObjectClientBeanDefinition def = (FolderObjectClientBeanDefinition) f.getNewDefinition(sessionController);
				def.setSystemOption("parentFolderOfDeleteObject", fp);
				f.delete(def);
			}
		}
	}

	/**
	 *  Testmethode für das Encodeing von Dateninhalten.
	 *  Dabei wird zurzeit nur die Base64-Kodirung
	 *  überprüft.
	 */
	private void testContentWithBase63Encoding(String offset, String docPath, String refDocPath) throws Exception {

		System.err.println("testContentWithBase63Encoding : ");

		String documentName = "MyFirstBase64Document.txt";

		Hashtable startHash = null;

		FileObjectClientBean doc = null;

		RoiTransactionHandler rth = null;
		try {

			// Transaktion starten
			rth = new RoiTransactionHandler();
			rth.begin();

			// testdocument löschen, falls vorhanden
			doc = (FileObjectClientBean) sessionController.findGlobalObjectByPath("/"+documentName);
			if(doc != null) {
				doc.delete();
			}

			// XML-Dokument einlesen
			importXMLToRoi(offset+docPath);

			// Größe überprüfen
			doc = (FileObjectClientBean) sessionController.findGlobalObjectByPath("/"+documentName);
			// The document created from the Base64 fixture must have a content size of exactly 528
			// bytes.
			if( doc.getContentSize() == 528) {
				System.err.println("Encoding Base64 o.k.");
			}
			else {
				System.err.println("ERROR -> Encoding Base64");
			}

			// alten Inhalt löschen
			doc.delete();

			// Transaktion beenden und auf null setzen,
			// damit im finally nicht zurückgerollt wird.
			rth.end();
			rth = null;

		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// Transaktion zurückrollen
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch(Exception e) {}
		}

	} // testContentWithBase63Encoding

	/**
	 *  Testmethode für das parametrisieren von beliebigen
	 *  TAGs in derm Konfigurationsdokument mit dem PropertyBundle.
	 */
	private void testPropertyBundleInXMLTags(String offset, String propPath, String xmlTestPath) throws Exception {

		System.err.println("testPropertyBundleInXMLTags : ");

		// Name der Konfiguration
		String testproperty = "Roi-Test-PropertyBundle";

		// Konfigurationsdokument
		String testPropertyInXML = "Roi-Test-PropertyBundleInXMLTags.xml";

		// das zu testende Objekt
		String testObjectName = "myFirstRoiTestObject.txt";

		RoiTestObjectClientBean testObject = null;
		PropertyBundleObjectClientBean property = null;

		Hashtable startHash = null;

		RoiTransactionHandler rth = null;
		try {

			// Transaktion starten
			rth = new RoiTransactionHandler();
			rth.begin();

			// Konfiguration löschen, falls vorhanden
			property = (PropertyBundleObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/Properties/"+testproperty);
			if(property != null) {
				property.delete();
			}

			// Konfiguration einlesen
			importXMLToRoi(offset+propPath);

			// Konfiguration einlesen
			property = sessionController.getPropertyBundleByName(testproperty);
			// The bundle must be imported before the second fixture, which takes values from it.
			// The RoiFilePath property gives the folder where that fixture places the test object,
			// and both the cleanup and the lookup use it.
			String path = property.getProperty("valdator.roi.property.test.path.RoiFilePath").getPropertyValue();

			// Objekt löschen, falls vorhanden
			testObject = (RoiTestObjectClientBean) sessionController.findGlobalObjectByPath(path+"/"+testObjectName);
			if(testObject != null) {
				testObject.delete();
			}

			// myFirstRoiTestObject.txt einlesen, dabei wird das Konfigurationsdokument genutzt
			importXMLToRoi(offset+xmlTestPath);

			// Objekt testen
			testObject = (RoiTestObjectClientBean) sessionController.findGlobalObjectByPath(path+"/"+testObjectName);
			// Each field filled from the bundle is compared with the value the bundle fixture
			// supplies. A mismatch prints the actual value.
			if( testObject.getDescription().equals("Value 0") ) {
				System.err.println("Description o.k.");
			}
			else {
				System.err.println("ERROR  -> Description: "+testObject.getDescription());
			}
			if( testObject.getTBoolean() ) {
				System.err.println("TBoolean o.k.");
			}
			else {
				System.err.println("ERROR  -> TBoolean: "+testObject.getTBoolean());
			}
			if( testObject.getTGlobalObjectClientBean().getAnyFolderPath().equals("/valdator/roi/Files") ) {
				System.err.println("TGlobalObject o.k.");
			}
			else {
				System.err.println("ERROR  -> TGlobalObject: "+testObject.getTGlobalObjectClientBean().getAnyFolderPath());
			}

			// Test Stringarray
			if( testObject.getTStringArray()[0].equals("Samplemessage from Property") ) {
				System.err.println("TStringArray o.k.");
			}
			else {
				System.err.println("ERROR  -> TStringArray: "+testObject.getTStringArray()[0]);
			}
			if( testObject.getTStringArray()[0].equals("Samplemessage from Property") ) {
				System.err.println("TStringArray o.k.");
			}
			else {
				System.err.println("ERROR  -> TStringArray: "+testObject.getTStringArray()[0]);
			}
			if( testObject.getTIntegerArray()[0] == 0 ) {
				System.err.println("TIntegerArray o.k.");
			}
			else {
				System.err.println("ERROR  -> TIntegerArray: "+testObject.getTIntegerArray()[0]);
			}
			if( testObject.getTGlobalObjectClientBeanArray()[0].getName().equals("Files") ) {
				System.err.println("TGlobalObjectArray[0] o.k.");
			}
			else {
				System.err.println("ERROR  -> TIntegerArray: "+testObject.getTGlobalObjectClientBeanArray()[0].getAnyFolderPath());
			}
			if( testObject.getTGlobalObjectClientBeanArray()[1].getName().equals("ExeMan") ) {
				System.err.println("TGlobalObjectArray[1] o.k.");
			}
			else {
				System.err.println("ERROR  -> TGlobalObjectArray[1]: "+testObject.getTGlobalObjectClientBeanArray()[1].getAnyFolderPath());
			}
			// The array element is cast to a permission bundle, so a different type there throws
			// instead of printing.
			if( ( (PermissionBundleObjectClientBean)testObject.getTInternalObjectClientBeanArray()[1]).getName().equals("AG_PB_WRITE") ) {
				System.err.println("TInternalObjectArray[1] o.k.");
			}
			else {
				System.err.println("ERROR  -> TInternalObjectArray[1]: "+( (PermissionBundleObjectClientBean)testObject.getTInternalObjectClientBeanArray()[1]).getName());
			}
			if( testObject.getTDirectoryObjectClientBeanArray()[0].getName().equals("roi") ) {
				System.err.println("TDirectoryObjectArray[0] o.k.");
			}
			else {
				System.err.println("ERROR  -> TDirectoryObjectArray[0]: "+testObject.getTDirectoryObjectClientBeanArray()[0].getName());
			}
			// The second directory entry is checked by id, 11000, rather than by name.
			if( testObject.getTDirectoryObjectClientBeanArray()[1].getId().longValue() == 11000 ) {
				System.err.println("TDirectoryObjectArray[1] o.k.");
			}
			else {
				System.err.println("ERROR  -> TDirectoryObjectArray[1]: "+testObject.getTDirectoryObjectClientBeanArray()[1].getName());
			}

			// E n d E  Test Stringarray

			// Kontrollobjekte löschen
			property.delete();
			// The bundle and the object are deleted without a count comparison.
			testObject.delete();

			// Transaktion beenden und auf null setzen,
			// damit im finally nicht zurückgerollt wird.
			rth.end();
			rth = null;

		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// Transaktion zurückrollen
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch(Exception e) {}
		}

	} // testPropertyBundleInXMLTags


  /**
   * Imports a property bundle and prints its default property, the names of all its properties and
   * one named property. It then deletes the bundle and compares table counts with the baseline.
   */
  private void testCreateAndDeletePropertyBundle(String offset, String path) throws Exception {
    System.err.println("testCreateAndDeletePropertyBundle : ");
    String testproperty = "Roi-Test-PropertyBundle";

    PropertyBundleObjectClientBean property = null;
    Hashtable startHash = null;
    RoiTransactionHandler rth = null;
    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      property =
        (PropertyBundleObjectClientBean) sessionController
          .findGlobalObjectByPath("/valdator/roi/Administration/Properties/"
            + testproperty);
      // Cleanup finds the bundle by its full path under Administration/Properties, while the
      // lookup after import goes by name.
      if (property != null) property.delete();

      startHash = sessionController.getAllTableCount();

      importXMLToRoi(offset + path);

      property = sessionController.getPropertyBundleByName(testproperty);
      if (property != null) {
        PropertyObjectClientBean prop = property.getDefaultProperty();
        if (prop != null) {
          System.err.println("DefaultProperty : " + prop.getPropertyValue());
        } else {
          System.err.println("ERROR  --> DefaultProperty not found");
        }
        PropertyObjectClientBean[] propArr = property.getAllProperties();
        if (propArr != null) {
          int len = propArr.length;
          for (int i = 0; i < len; i++) {
            System.err.println("Property : " + propArr[i].getName());
          }
        }
        prop = property.getProperty("valdator.roi.property.test.Test2");
        if (prop != null) {
          System.err.println("Property : " + prop.getName());
        } else {
          System.err.println("ERROR --> valdator.roi.property.test.Test2 not found");
        }
        // The delete runs only when the bundle was found. A failed import still reaches the count
        // comparison, which then reports whatever the import left behind.
        property.delete();
      } else {
        System.err.println("ERROR --> PropertyBundleObject wurde nicht angelegt");
      }

      Hashtable hash = sessionController.getAllTableCount();
      getCounterDiff(startHash, hash, "delete PropertyBundle O.K.", "delete PropertyBundle ");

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
      } catch (Exception ro) {
      }
    }
  }

  /**
   * Creates a Public folder as the system user and passes locks between the system session and two
   * guest sessions. It checks which session may change the description while another holds a lock.
   * Each step runs in its own transaction, so every lock change is committed before the next
   * session acts.
   */
  private void testLockAndUnlock() throws Exception {
    System.err.println("testLockAndUnlock : ");
    RoiTransactionHandler rth = null;

    RoiProperties rp = new RoiProperties();
    // The two guest logins use the same user but are separate sessions, so a lock taken in one can
    // be tested from the other. Both are opened before the try and disconnected in finally.
    SessionController sessionControllerGuest_1 =
      login(rp.getRoiGuestUser(), rp.getRoiGuestPassword());
    SessionController sessionControllerGuest_2 =
      login(rp.getRoiGuestUser(), rp.getRoiGuestPassword());

    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      String name = "MyLockAndUnlockTestFolderObject";

      FolderObjectClientBean folder =
        (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/" + name);
      if (folder != null) folder.delete();
      // Cleanup is committed in its own transaction before the folder is created.
      rth.end();
      rth = null;

      rth = new RoiTransactionHandler();
      rth.begin();
      FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
      facade.setWithTransaction(false);
      facade.setDestinationFolder(sessionController.getRootFolder());
      facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
      // The Public ACL lets the guest sessions find the folder and attempt changes on it.
      facade.setAccessControlList(sessionController.getAclByName("Public"));
      folder = (FolderObjectClientBean) facade.create();

      System.err.println("LockState = " + folder.getLockState());
      // The lock is taken by the system session and committed with end() before its state is
      // printed.
      folder.lock();
      rth.end();
      rth = null;

      System.err.println("LockState = " + folder.getLockState());

      rth = new RoiTransactionHandler();
      rth.begin();
      folder.unlock();
      System.err.println("LockState = " + folder.getLockState());
      rth.end();
      rth = null;

      rth = new RoiTransactionHandler();
      rth.begin();
      folder.lock();
      rth.end();
      rth = null;

      FolderObjectClientBean folderGuest_1 =
        (FolderObjectClientBean) sessionControllerGuest_1.findGlobalObjectByPath("/" + name);
      FolderObjectClientBean folderGuest_2 =
        (FolderObjectClientBean) sessionControllerGuest_2.findGlobalObjectByPath("/" + name);
      // The change is expected to throw because the system session holds the lock. The exception
      // is the O.K. path, and since end() is never called here, finally always aborts.
      try {
        rth = new RoiTransactionHandler();
        rth.begin();
        folderGuest_1.setDescription("Meine Description");
      } catch (Exception e) {
        System.err.println("Guest_1 darf nichts ändern   O.K.");
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }
      rth = new RoiTransactionHandler();
      rth.begin();
      folder.unlock();
      rth.end();
      rth = null;
      System.err.println("LockState = " + folder.getLockState());
      System.err.println("LockState = " + folderGuest_1.getLockState());
      System.err.println("LockState = " + folderGuest_2.getLockState());

      rth = new RoiTransactionHandler();
      rth.begin();
      // guest_1 locks with argument 4. guest_2 is then expected to be refused, while guest_1
      // itself may change the object.
      folderGuest_1.lock(4);
      rth.end();
      rth = null;
      try {
        rth = new RoiTransactionHandler();
        rth.begin();
        folderGuest_2.setDescription("Meine Description");
      } catch (Exception e) {
        System.err.println("Guest_2 darf nichts ändern   O.K.");
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }
      System.err.println("LockState = " + folderGuest_1.getLockState());
      System.err.println("LockState = " + folder.getLockState());
      System.err.println("LockState = " + folderGuest_2.getLockState());

      // O.K. is printed only when setDescription does not throw, and only then is the transaction
      // committed.
      try {
        rth = new RoiTransactionHandler();
        rth.begin();
        folderGuest_1.setDescription("Meine Description");
        System.err.println("Guest_1 darf object ändern   O.K.");
        rth.end();
        rth = null;
      } catch (Exception e) {
        System.err.println("Guest_1 darf object ändern           ERROR");
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }

      rth = new RoiTransactionHandler();
      rth.begin();
      folderGuest_1.unlock();
      System.err.println("guest_1 gibt das Object wieder frei");
      rth.end();
      rth = null;

      System.err.println("LockState = " + folderGuest_1.getLockState());
      System.err.println("LockState = " + folder.getLockState());
      System.err.println("LockState = " + folderGuest_2.getLockState());
      rth = new RoiTransactionHandler();
      rth.begin();
      // lock() without an argument is the lock the message below calls HARDLOCK.
      folderGuest_2.lock();
      rth.end();
      rth = null;
      System.err.println("guest_2 sperrt das Object mit HARDLOCK");
      System.err.println("LockState = " + folderGuest_1.getLockState());
      System.err.println("LockState = " + folder.getLockState());
      System.err.println("LockState = " + folderGuest_2.getLockState());

      // Both guests and then the system session try a change while guest_2 holds the lock. Each
      // attempt prints O.K. only when it succeeds.
      try {
        rth = new RoiTransactionHandler();
        rth.begin();
        folderGuest_1.setDescription("Meine Description");
        System.err.println("Guest_1 darf object ändern   O.K.");
        rth.end();
        rth = null;
      } catch (Exception e) {
        System.err.println("Guest_1 darf object ändern           ERROR");
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }

      try {
        rth = new RoiTransactionHandler();
        rth.begin();
        folderGuest_2.setDescription("Meine Description");
        System.err.println("Guest_2 darf object ändern   O.K.");
        rth.end();
        rth = null;
      } catch (Exception e) {
        System.err.println("Guest_2 darf object ändern           ERROR");
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }

      try {
        rth = new RoiTransactionHandler();
        rth.begin();
        folder.setDescription("Meine Description");
        System.err.println("roi darf object ändern   O.K.");
        rth.end();
        rth = null;
      } catch (Exception e) {
        System.err.println("roi darf object ändern           ERROR");
      } finally {
        try {
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
        }
      }

      rth = new RoiTransactionHandler();
      rth.begin();
      // The system session releases the lock that guest_2 took. The printed states show the result
      // from all three sessions.
      folder.unlock();
      rth.end();
      rth = null;
      System.err.println("roi hat object entsperrt, das guest_2 gelockt hat");
      System.err.println("LockState = " + folderGuest_1.getLockState());
      System.err.println("LockState = " + folder.getLockState());
      System.err.println("LockState = " + folderGuest_2.getLockState());

      rth = new RoiTransactionHandler();
      rth.begin();
      folder.delete();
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
      } catch (Exception ro) {
      }
      // The guest sessions are disconnected even when a step failed, and disconnect errors are
      // ignored.
      try {
        sessionControllerGuest_1.disconnect();
        sessionControllerGuest_2.disconnect();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Creates a test user from XML and a Public folder at root, then acts as that user. The user
   * must be refused at root but may create inside the folder. The user is then deleted, the
   * folder's creator, modifier and owner are checked and the count comparison runs.
   */
  private void testCreateAndDeleteUser(String offset, String path) throws Exception {
    System.err.println("testCreateAndDeleteUser : ");
    String testuser = "roi-testuser-xx2.2";
    FolderObjectClientBean focbTestFolder = null;
    String testFolderPath = "/" + testuser + "TESTFOLDER1";
    Hashtable startHash = null;

    RoiTransactionHandler rth = null;
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      focbTestFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(testFolderPath);
      if (focbTestFolder != null) focbTestFolder.delete();

      deleteTestUser(sessionController, testuser);

      // The snapshot comes after removing a leftover folder and user, so the final comparison
      // expects everything created from here on to be gone.
      startHash = sessionController.getAllTableCount();

      importXMLToRoi(offset + path);

      RoiFileSystem rfsSystem = new RoiFileSystem(sessionController);
      // createFullpath creates the folder at root through the system session, and the Public ACL
      // is then set on it.
      focbTestFolder = rfsSystem.createFullpath(testFolderPath);
      focbTestFolder.setAcl(sessionController.getAclByName("Public"));

      // This first transaction is committed before the test user logs in.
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
      } catch (Exception ro) {
      }
    }

    SessionController sessionControllerTestUser = login(testuser, testuser);
    RoiFileSystem rfs = new RoiFileSystem(sessionControllerTestUser);

    FolderObjectClientBean focb = null;
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      // Creating at root is expected to fail for the test user. The exception prints O.K. and
      // leaves focb null.
      focb = rfs.createFullpath("/" + testuser + "Hallo");

      rth.end();
      rth = null;
    } catch (Exception e) {
      System.err.println("User darf nicht im Root anlegen : O.K.");
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception e) {
      }
    }

    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      // focb is non-null only when the root create succeeded; that folder is reported and removed
      // before the test continues.
      if (focb != null) {
        System.err.println("User darf nicht im Root anlegen : ERROR");
        focb.delete();
      }

      focb = rfs.createFullpath(testFolderPath + "/" + testuser);
      // setName writes the unchanged name through the test user's session.
      focb.setName(focb.getName());
      printEmailFromTestUser(sessionController, testuser);
      // deleteTestUser passes the system login user as childUser. The three checks below expect
      // creator, last modifier and owner of the user's folder to be that login user after the
      // deletion.
      deleteTestUser(sessionController, testuser);

      // The folder is looked up again through the system session once the user is gone.
      focb =
        (FolderObjectClientBean) sessionController.findGlobalObjectByPath(testFolderPath
          + "/"
          + testuser);

      checkCreator(focb, sessionController.getLoginUser());

      checkLastModifirer(focb, sessionController.getLoginUser());
      checkOwner(focb, sessionController.getLoginUser());

      focb.delete();
      focbTestFolder.delete();

      Hashtable hash = sessionController.getAllTableCount();
      // The baseline was taken before the user import, so the user, both folders and everything
      // tied to them must be gone.
      getCounterDiff(startHash, hash, "delete TestUser O.K.", "delete TestUser  ");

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
      }
    }

  }

  /**
   * Deletes the named user, if it exists, through a definition carrying two system options:
   * deleteUserHome with an empty string and childUser set to the given controller's login user.
   * The sessionController parameter shadows the inherited field.
   */
  private void deleteTestUser(SessionController sessionController, String userName)
    throws Exception {
    DirectoryUserObjectClientBean ducb = sessionController.getUserByName(userName);
    if (ducb != null) {
      DirectoryUserObjectClientBeanDefinition def =
        (DirectoryUserObjectClientBeanDefinition) ducb.getNewDefinition(sessionController);
      def.setSystemOption("deleteUserHome", "");
      def.setSystemOption("childUser", sessionController.getLoginUser());
      ducb.delete(def);
    }
  }

  /**
   * Prints every email profile address of the user, then the default profile address. Nothing is
   * printed when the user does not exist.
   */
  private void printEmailFromTestUser(SessionController sessionController, String userName)
    throws Exception {
    System.err.println("printEmailFromTestUser : ");

    DirectoryUserObjectClientBean ducb = sessionController.getUserByName(userName);
    if (ducb != null) {
      EmailUserProfileObjectClientBean[] eArr = ducb.getEmailUserProfiles();
      if (eArr != null) {
        int ln = eArr.length;
        for (int k = 0; k < ln; k++) {
          System.err.println("user : " + ducb.getName() + ", E-Mail : " + eArr[k].getEmailAddress());
        }
      }
      EmailUserProfileObjectClientBean ep = ducb.getDefaultEmailUserProfile(sessionController);
      System.err.println("user : "
        + ducb.getName()
        + ", default E-Mail : "
        + ep.getEmailAddress());
    }
  }

  private void testAclAndGroupFromXml(String offset, String path) throws Exception {
    System.err.println("testAclAndGroupFromXml : ");
    RoiTransactionHandler rth = null;
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      // deleteAllTestObjects runs both before the baseline and after the import. The final
      // comparison therefore expects the imported folders, groups and ACLs to be fully removed.
      deleteAllTestObjects();

      Hashtable startHash = sessionController.getAllTableCount();

      importXMLToRoi(offset + path);

      Hashtable hash = sessionController.getAllTableCount();

      Long anzAclUserTable = (Long) hash.get("ACLUSERTABLE");
      Long anzStartAclUserTable = (Long) startHash.get("ACLUSERTABLE");
      // Only the ACLUSERTABLE delta is checked here, and 18 new rows are expected. The unboxing
      // throws if the table key is missing from either snapshot.
      long anz = anzAclUserTable.longValue() - anzStartAclUserTable.longValue();
      long soll = 18L;
      if (anz == soll) {
        System.err.println("ACLUSERTABLE O.K.");
      } else {
        System.err.println("ACLUSERTABLE Erwartet : "
          + soll
          + " Ist : "
          + anz
          + "  ------------> ERROR ");
      }
      deleteAllTestObjects();


      hash = sessionController.getAllTableCount();
      getCounterDiff(startHash, hash, "delete Roi-Test-ACL O.K.", "delete Roi-Test-ACL  ");

      // This test aborts even on success, so its import and deletions are rolled back. Nulling rth
      // keeps finally from aborting a second time.
      rth.abort();
      rth = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (rth != null) {
          rth.abort();
          rth = null;
        }
      } catch (Exception ro) {
      }
    }
  }

  /**
   * Folders are deleted first because testAclFromXml shows that deleting an ACL still used by an
   * object throws; removing the folders first lets the ACL deletes succeed. Every delete tolerates
   * a missing object.
   */
  private void deleteAllTestObjects() throws Exception {
    System.err.println("deleteAllTestObjects : ");
    deleteObjectByPath("/ACL_ROI_TEST_F1");
    deleteObjectByPath("/ACL_ROI_TEST_F2");
    deleteGroup("ROI-AGTest-GROUP G6");
    deleteGroup("ROI-AGTest-GROUP G5");
    deleteGroup("ROI-AGTest-GROUP G4");
    deleteGroup("ROI-AGTest-GROUP G3");
    deleteGroup("ROI-AGTest-GROUP G2");
    deleteGroup("ROI-AGTest-GROUP G1");
    deleteAcl("ROI-AGTest-ACL A1");
    deleteAcl("ROI-AGTest-ACL A2");
    deleteAcl("ROI-AGTest-ACL A3");
    deleteAcl("ROI-AGTest-ACL A4");
    deleteAcl("ROI-AGTest-ACL A5");
    deleteAcl("ROI-AGTest-ACL A6");
    deleteAcl("ROI-AGTest-ACL AF1");
    deleteAcl("ROI-AGTest-ACL AF2");
  }

  /**
   * Deletes whatever global object sits at path; a missing path is skipped.
   */
  private void deleteObjectByPath(String path) throws Exception {
    GlobalObjectClientBean go = sessionController.findGlobalObjectByPath(path);
    if (go != null) go.delete();
  }

  /**
   * Deletes the ACL with this name, if there is one.
   */
  private void deleteAcl(String aclName) throws Exception {
    AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);
    if (acl != null) acl.delete();
  }



    /**
     * Löscht die Gruppe mittels Namen.
     *
     * @param groupName
     * @throws Exception
     */
    private void deleteGroup(String groupName) throws Exception {
      DirectoryGroupObjectClientBean group=sessionController.getGroupByName(groupName);
      if (group!=null){
          group.delete();
      }
    }

    /**
     * Test ob sich ein Acl aus XML anlegen und wieder löschen läßst.
     * 1) Acl aus XML anlegen
     * 2) Versuch das erzeugte Acl zu löschen, dieses muss fehlschlagen
     *    da ein Objekt ('Roi-ACL-Test-Folder') mit dem Acl existiert auf das ein Referenz besteht
     * 3) Der Folder wird gelöscht
     * 4) Das Acl ist lösbar.
     * 5) auf löschen prüfen
     *
     * @param offset kommt vor dem Pfad und wird zum Finden der XML benötigt
     * @param path Path von dem aus die XML-Files gesucht werden
     * @throws Exception
     */
    private void testAclFromXml(String offset, String path) throws Exception {
        System.err.println("testAclFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            /* ACL löschen falls vorhanden */
            AccessControlListObjectClientBean acl = sessionController.getAclByName("ROI-Test-ACL");
            if (acl != null) acl.delete();
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);
            acl  = sessionController.getAclByName("ROI-Test-ACL");

            RoiFileSystem rfs=new RoiFileSystem(sessionController);
            // The folder is created under root with the imported ACL, so that ACL is now in use.
            FolderObjectClientBean focb=rfs.createFullpath("Roi-ACL-Test-Folder",sessionController.getRootFolder(),acl);
            try{
               // This delete is expected to throw. Reaching the next line means an ACL still in
               // use was deleted.
               acl.delete();
               System.err.println("L\u00f6schen eines Benutzten acl -----------> ERROR");
            }catch(Exception e){
               System.err.println("L\u00f6schen eines benutzten acl O.K.");
            }




            /* Folder und ACL löschen */
            focb.delete();
              // With the folder gone the ACL is unused and must delete without error; a failure
              // here aborts the whole test.
              acl.delete();
            /*  auf löschen Prüfen */
            Hashtable hash = sessionController.getAllTableCount();
            getCounterDiff(startHash, hash, "delete Roi-Test-ACL O.K.", "delete Roi-Test-ACL  ");
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    /**
     * Test ob sich eine Group aus XML anlegen und wieder löschen läßst.
     * 1) Group aus XML anlegen
     * 2) Die Group wird gelöscht
     * 3) auf löschen prüfen
     *
     * @param offset kommt vor dem Pfad und wird zum Finden der XML benötigt
     * @param path Path von dem aus die XML-Files gesucht werden
     * @throws Exception
     */
    private void testGroupFromXml(String offset, String path) throws Exception {
        System.err.println("testGroupFromXml : ");
        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            /* Gruppe löschen falls vorhanden */
            DirectoryGroupObjectClientBean group = sessionController.getGroupByName("ROI-Test-GROUP");
            if (group != null) group.delete();
            // The snapshot comes after removing a leftover group, so the comparison expects the
            // import and the delete to cancel out.
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            group = sessionController.getGroupByName("ROI-Test-GROUP");

            /* Groupe löschen */
            group.delete();

            /*  auf löschen Prüfen */
            Hashtable hash = sessionController.getAllTableCount();
            getCounterDiff(startHash, hash, "delete Roi-Test-GROUP O.K.", "delete Roi-Test-GROUP  ");
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    /**
     * Importiert ein ROI-Test-Object und Prüft ob es vorhanden ist und ob alle
     * Zähler korrket Hoch bzw. Runter gezählt werden.
     *
     * @param offset kommt vor dem Pfad und wird zum Finden der XML benötigt
     * @param path Path von dem aus die XML-Files gesucht werden
     * @throws Exception
     */
    private void testCreateAndDeleteRoiTestObjectFromXml(String offset, String path) throws Exception {
        System.err.println("testCreateAndDeleteRoiTestObjectFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();
            // No cleanup precedes this snapshot; the baseline includes whatever exists at the test
            // path.
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            Hashtable erg = new Hashtable();

            /* Prüfen ob Object Vorhanden */
            String fullPath = "/Roi-Test-Object-0001-1.Folder";
            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath(fullPath);
            if (cocb != null) {
                System.err.println(fullPath + " created");
                /* Anzahl tabelleneinträge prüfen */
                Hashtable hash = sessionController.getAllTableCount();
                // This intermediate difference is not compared; the variable is overwritten after
                // the delete.
                Hashtable diff = getCounterDiff(startHash, hash, "", "");

                /* DELETE BEGIN */

                /* Object löschen */
                cocb.delete();

                /*  auf löschen Prüfen */
                hash = sessionController.getAllTableCount();
                diff = getCounterDiff(startHash, hash, "delete Roi-Test-Object-0001-1.Folder O.K.", "delete Roi-Test-Object-0001-1.Folder ");

            } else {
                System.err.println("create Roi-Test-Object  ----> ERROR");
            }
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    /**
     * Imports a folder tree and moves it to recycling. It counts objects whose deletor is the
     * login user before and after, expects 22 more, restores them and expects the count back at
     * the start. It then deletes the folder and compares table counts.
     */
    private void testDeleteToRecycle(String offset, String path) throws Exception {
        System.err.println("testDeleteToRecycle : ");
        RoiTransactionHandler rth=null;
        String fullPath = "/Roi-Test-deleteToRecycle-0001";
        try{

            rth = new RoiTransactionHandler();
            rth.begin();

            sessionController.getLoginUser().getPrimrayUserProfile().getRecyclingFolder();

            FolderObjectClientBean focbdel = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            if (focbdel != null) focbdel.delete();

            /* auftanken der ZählerHash */
            Hashtable startHash = sessionController.getAllTableCount();
            importXMLToRoi(offset + path);


            FolderObjectClientBean f = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);

            // The query returns objects of the global object class whose DELETOR attribute is the
            // login user; a null result counts as zero.
            SuperObjectClientBean[] goArrStart = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.DELETOR_ATTRIBUTE, sessionController.getLoginUser(), false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
            int lenStart = goArrStart == null ? 0 : goArrStart.length;

            GlobalObjectClientBeanDefinition def1 = (GlobalObjectClientBeanDefinition) f.getNewDefinition(sessionController);
            // parentFolderOfDeleteObject is given the root folder's id here, while other tests
            // pass a folder bean or a path string.
            def1.setSystemOption("parentFolderOfDeleteObject",sessionController.getRootFolder().getId());
            f.deleteToRecycling(def1);


            SuperObjectClientBean[] goArrDelete = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.DELETOR_ATTRIBUTE, sessionController.getLoginUser(), false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
            int lenDelete = goArrDelete == null ? 0 : goArrDelete.length;

            int lenDiff = lenDelete - lenStart;
            // Recycling the imported tree must give 22 more objects the login user as deletor.
            if (lenDiff == 22) {
                System.err.println("Anzahl deleteToRecycle o.k.");
            } else {
                System.err.println("Anzahl deleteToRecycle ERROR");
            }

            // After deleteToRecycling the folder's first parent is cast to the recycling object.
            // undelete on it, with null as argument, must bring the count back to the start.
            RecyclingObjectClientBean rocb=(RecyclingObjectClientBean) f.getParents()[0];
            rocb.undelete(null);
            /* prüfen ob alle wirklich wiederhergestellt wurden */
            SuperObjectClientBean[] goArrUndelete = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.DELETOR_ATTRIBUTE, sessionController.getLoginUser(), false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
            int lenUndelete = goArrUndelete == null ? 0 : goArrUndelete.length;

            lenDiff = lenUndelete - lenStart;
            if (lenDiff == 0) {
                System.err.println("Anzahl undelete o.k.");
            } else {
                System.err.println("Anzahl undelete ERROR");
            }

            /* Folder Löschen */
             f= (FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
             // The folder is found again by its original path and deleted normally.
             f.delete();

             /*  auf löschen Prüfen */
             Hashtable hash = sessionController.getAllTableCount();
             getCounterDiff(startHash, hash, "delete Roi-Test-deleteToRecycle-0001 O.K.", "delete Roi-Test-deleteToRecycle-0001 ");

             rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }

    private void testLeaveAcl(String offset, String pathMail, String path) throws Exception {
        System.err.println("testLeaveAcl : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            // The mail path is built from the login user's home folder, the same path
            // testCreateAndDeleteEmailFromXml uses.
            String fullPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox/Roi-Test-EMAIL.eml";

            /* Aufräumen zur Sicherheit vor dem Test */
            MailObjectClientBean maildel = (MailObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            if (maildel != null) maildel.delete();
            FolderObjectClientBean focbdel = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-LeaveAcl-0001");
            if (focbdel != null) focbdel.delete();

            /* auftanken der ZählerHash */
            Hashtable startHash = sessionController.getAllTableCount();
            // The folder fixture is imported before the mail fixture.
            importXMLToRoi(offset + path);
            importXMLToRoi(offset + pathMail);
            /* Mail holen welches verschoben wird */
            MailObjectClientBean mail = (MailObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            System.err.println("classid mail = " + mail.getClassId());
            /* Folder holen wohin das Mail verschoben wird */
            FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-LeaveAcl-0001/1/3");
            // The mail is added to the target folder /Roi-Test-LeaveAcl-0001/1/3, whose ACL is
            // then passed to leaveAcl.
            focb.addItem(mail);

            System.err.println("Leave ACL : " + focb.getAcl().getName());

            // leaveAcl gets the folder's ACL and null. checkAcl expects that ACL on the held bean
            // and again on a freshly looked-up one.
            mail.leaveAcl(focb.getAcl(),null);
            checkAcl(mail, focb.getAcl());

            /* Prüfen ob Relationen und Dokumente auf korrektem ACL sind */
            mail = (MailObjectClientBean) sessionController.findGlobalObjectByPath(fullPath);
            checkAcl(mail, focb.getAcl());

            /* MailAttachments prüfen */
            GlobalObjectClientBean[] mdocb = mail.getMailAttachments();
            // Attachments and bodies must carry the same ACL; a null array skips the loop.
            if (mdocb != null) {
                int len = mdocb.length;
                for (int i = 0; i < len; i++) {
                    checkAcl(mdocb[i], focb.getAcl());
                }
            }
            /* MailBodies prüfen */
            mdocb = mail.getMailBodies();
            if (mdocb != null) {
                int len = mdocb.length;
                for (int i = 0; i < len; i++) {
                    checkAcl(mdocb[i], focb.getAcl());
                }
            }

            /* Mail und Folder Löschen */
            mail.delete();
            focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-LeaveAcl-0001");
            // Deleting the top folder of the fixture removes its tree.
            focb.delete();

            /*  auf löschen Prüfen */
            Hashtable hash = sessionController.getAllTableCount();
            getCounterDiff(startHash, hash, "delete Roi-Test-LeaveAcl-0001 O.K.", "delete Roi-Test-LeaveAcl-0001 ");
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }

    }

    /**
     * Imports a mail into the login user's inbox and checks its ACL and the per-table row
     * increase. It links one attachment into root and removes another from the mail, then checks
     * how the link's main object changes when the link is taken out of the mail. Finally it
     * deletes everything and compares counts.
     */
    private void testCreateAndDeleteEmailFromXml(String offset, String path) throws Exception {
        System.err.println("testCreateAndDeleteEmailFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            String fullPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox/Roi-Test-EMAIL.eml";
            GlobalObjectClientBean cocbDel = sessionController.findGlobalObjectByPath(fullPath);
            if (cocbDel != null) cocbDel.delete();

            Hashtable startHash = sessionController.getAllTableCount();

            System.err.println("-----------------1---------");

            importXMLToRoi(offset + path);

            System.err.println("-----------------2---------");

            // The expected increase is compared against the actual one by the second
            // getCounterDiff call below.
            Hashtable erg = new Hashtable();
            erg.put("FOLDEROBJECT", new Long(1));
            erg.put("FOLDERDOCUMENTOBJECT", new Long(1));
            erg.put("RELATIONOBJECT", new Long(5));
            erg.put("ALLOCATIONRELATIONOBJECT", new Long(4));
            erg.put("FOLDERRELATIONOBJECT", new Long(1));
            erg.put("FILEOBJECT", new Long(4));
            erg.put("AVSTRINGARRAY", new Long(9));
            erg.put("MAILATTACHMENTSRELATIONOBJECT", new Long(2));
            erg.put("INDEXEDCONTENTSTORE", new Long(5));
            erg.put("INTERNALOBJECT", new Long(10));
            erg.put("MAILBODYRELATIONOBJECT", new Long(2));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(1));
            erg.put("GLOBALOBJECT", new Long(5));
            erg.put("MAILOBJECT", new Long(1));
            erg.put("MAILDOCUMENTOBJECT", new Long(4));
            erg.put("ACLOBJECTTABLE", new Long(5));

            /* Prüfen ob Object Vorhanden */
            fullPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox/Roi-Test-EMAIL.eml";
            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath(fullPath);
            if (cocb != null) {
                System.err.println(fullPath + " created");

                // The imported mail must carry the Private ACL, compared by id.
                if (cocb.getAcl().getId().longValue() == sessionController.getAclByName("Private").getId().longValue()) {
                    System.err.println("acl O.K.");
                } else {
                    System.err.println("acl ----> ERROR (Private o.k.) alc = " + cocb.getAcl().getName());
                }

                /* Anzahl tabelleneinträge prüfen */
                Hashtable hash = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                diff = getCounterDiff(erg, diff, "anlegen o.k.", "anlegen ERROR");
                /*
                 FOLDEROBJECT                     => 1
                 FOLDERDOCUMENTOBJECT             => 1
                 RELATIONOBJECT               => 5
                 ALLOCATIONRELATIONOBJECT         => 4
                 FOLDERRELATIONOBJECT         => 1
                 FILEOBJECT                   => 4
                 AVSTRINGARRAY                => 9
                 MAILATTACHMENTSRELATIONOBJECT => 2
                 INDEXEDCONTENTSTORE          => 5
                 INTERNALOBJECT               => 10
                 MAILBODYRELATIONOBJECT        => 2
                 FOLDERPATHRELATIONOBJECT    => 1
                 GLOBALOBJECT               => 5
                 MAILOBJECT               => 1
                 MAILDOCUMENTOBJECT       => 4
                 ACLOBJECTTABLE           => 5
                 */
                printCounterDiff(diff);

                MailObjectClientBean mocb = (MailObjectClientBean) cocb;
                GlobalObjectClientBean[] goArr = mocb.getMailAttachments();
                int len = goArr.length;
                GlobalObjectClientBean att2 = null;
                GlobalObjectClientBean attDel = null;
                // Only with exactly two attachments does the test go on: the one named "Attachment
                // 2 (RoiTestAttachment).txt" is kept and linked into root, and any other is
                // deleted from the mail.
                if (len == 2) {
                    System.err.println("Attachments count O.K.");
                    for (int i = 0; i < len; i++) {
                        if (goArr[i].getName().equals("Attachment 2 (RoiTestAttachment).txt")) {
                            att2 = goArr[i];
                        } else {
                            attDel = goArr[i];
                        }
                        System.err.println("Attachment(" + i + ") = " + goArr[i].getName());
                    }
                    if (att2 != null) {
                        sessionController.getRootFolder().addItem(att2);
                        System.err.println("Attachments link to Root O.K.");
                    }
                    if (attDel != null) {
                        // Deleting with the mail as parentFolderOfDeleteObject removes the
                        // attachment from the mail, so the attachment count must drop by one.
                        SuperObjectClientBeanDefinition def = attDel.getNewDefinition(sessionController);
                        def.setSystemOption("parentFolderOfDeleteObject",cocb);
                        attDel.delete(def);
                        int len2 = mocb.getMailAttachments().length;
                        if (len2 + 1 == len) {
                            System.err.println("Attachment delete O.K.");
                        }
                    }
                }

                /* Prüfen ob Link vorhanden ist, und korrekte MainObjectID !*/
                GlobalObjectClientBean linkAtt = sessionController.findGlobalObjectByPath("/Attachment 2 (RoiTestAttachment).txt");
                if (linkAtt != null) {
                    System.err.println("Link Attachment O.K.");
                    // At first the root link's main object must be the mail.
                    if (cocb.getId().longValue() == linkAtt.getMainObject().getId().longValue()) {
                        System.err.println("MainObject LinkAttachment O.K.");
                    } else {
                        System.err.println("MainObject LinkAttachment -------- > ERROR");
                    }
                    /* Link im Mail löschen */
                    SuperObjectClientBeanDefinition def = linkAtt.getNewDefinition(sessionController);
                    // Deleting with the mail as parent removes only the mail's reference. The
                    // object must still be found at root, and its main object must then be itself.
                    def.setSystemOption("parentFolderOfDeleteObject",cocb);
                    linkAtt.delete(def);

                    /* neues Objekt holen und Prüfen ob MainID nun anders ist */
                    linkAtt = sessionController.findGlobalObjectByPath("/Attachment 2 (RoiTestAttachment).txt");
                    if (linkAtt.getId().longValue() == linkAtt.getMainObject().getId().longValue()) {
                        System.err.println("MainObject LinkAttachment O.K.");
                    } else {
                        System.err.println("MainObject LinkAttachment -------- > ERROR");
                    }
                    if (linkAtt != null) {
                        System.err.println("Es wurde nur der Link vom Mail entfernt");
                        /* Objekt endgültig löschen */
                        def = linkAtt.getNewDefinition(sessionController);
                        // The final delete names the root folder as parent, removing the last
                        // reference.
                        def.setSystemOption("parentFolderOfDeleteObject",sessionController.getRootFolder());
                        linkAtt.delete(def);
                    }
                } else {
                    System.err.println("Link Attachment -----> ERROR");
                }

                /* DELETE BEGIN */
                /* Mail Löschen */
                cocb.delete();

                /*  auf löschen Prüfen */
                hash = sessionController.getAllTableCount();
                // After the mail is deleted the counts are compared with the baseline.
                diff = getCounterDiff(startHash, hash, "delete Roi-Test-EMAIL.eml O.K.", "delete Roi-Test-EMAIL.eml ");
            } else {
                System.err.println("create EMAIL  ----> ERROR");
            }
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }


    /**
     * Imports one folder, checks its ACL, owner and the per-table row increase, deletes it and
     * compares counts with the baseline.
     */
    private void testCreateAndDeletFolderFromXml(String offset, String path) throws Exception {
        System.err.println("testCreateAndDeletFolderFromXml : ");

        RoiTransactionHandler rth=null;
        try{
            rth = new RoiTransactionHandler();
            rth.begin();

            GlobalObjectClientBean cocb1 = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0001");
            if (cocb1 != null)
                cocb1.delete();

            Hashtable startHash = sessionController.getAllTableCount();
            importXMLToRoi(offset + path);

            // Expected increase: one folder with its relation and path rows, two internal objects
            // and two relation rows.
            Hashtable erg = new Hashtable();
            erg.put("FOLDEROBJECT", new Long(1));
            erg.put("FOLDERRELATIONOBJECT", new Long(1));
            erg.put("GLOBALOBJECT", new Long(1));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(1));
            erg.put("FIRSTASSOCIATEDRELATIONOBJECT", new Long(1));
            erg.put("INTERNALOBJECT", new Long(2));
            erg.put("RELATIONOBJECT", new Long(2));
            erg.put("ACLOBJECTTABLE", new Long(1));

            /* Prüfen ob Object Vorhanden */
            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0001");
            if (cocb != null) {

                System.err.println("Roi-Test-Folder-0001 created");

                if (cocb.getAcl().getId().longValue() == sessionController.getAclByName("Private").getId().longValue()) {
                    System.err.println("acl O.K.");
                } else {
                    System.err.println("acl ----> ERROR (Private o.k.) alc = " + cocb.getAcl().getName());
                }

                // The owner must be the user named guest, compared by id.
                if (cocb.getOwner().getId().longValue() == sessionController.getUserByName("guest").getId().longValue()) {
                    System.err.println("owner O.K.");
                } else {
                    System.err.println("owner ----> ERROR (Guest o.k.) owner = " + cocb.getOwner().getName());
                }


                /* Anzahl tabelleneinträge prüfen */
                Hashtable hash = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                // Here the actual difference is passed first and the expected table second.
                getCounterDiff(diff, erg, "create Roi-Test-Folder-0001 O.K.", "create Roi-Test-Folder-0001 ");

                /* DELETE BEGIN */

                /* Folder Löschen */
                cocb.delete();

                /*  auf löschen Prüfen */
                hash = sessionController.getAllTableCount();
                diff = getCounterDiff(startHash, hash, "delete Roi-Test-Folder-0001 O.K.", "delete Roi-Test-Folder-0001 ");

            } else {
                System.err.println("create ----> ERROR");
            }
            rth.end();
            rth=null;
        }catch (Exception e) {
            throw e;
        } finally {
            try{
                if (rth!=null){
                    rth.abort();
                    rth=null;
                }
            }catch(Exception e){
//                Nothing to do
            }
        }
    }

    // InsertElement
    private void testAdd_Insert_RemovoArrayElementFromXml(String offset, String path) throws Exception
    {

        // Imports a test object whose fixture adds, inserts and removes array elements. It checks
        // the resulting string array and global object array, deletes the object and compares
        // counts.
        System.err.println("testAdd_Insert_RemovoArrayElementFromXml : ");

        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();
            RoiTestObjectClientBean cocb = (RoiTestObjectClientBean) sessionController.findGlobalObjectByPath("/RoiTestObject_UpdateArrayElement.txt");
            if (cocb != null)
            {
                cocb.delete();
            }

            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            cocb = (RoiTestObjectClientBean) sessionController.findGlobalObjectByPath("/RoiTestObject_UpdateArrayElement.txt");

            String tstringArray[] = cocb.getTStringArray();
            // Seven strings are expected in a fixed order: the inserted element at position 0,
            // four original elements, and two added elements at the end.
            if (tstringArray.length == 7)
            {
                if (tstringArray[0].equals("Insert Element 2 at Position 0") && tstringArray[1].equals("String Array-Element 1")
                        && tstringArray[2].equals("String Array-Element 2") && tstringArray[3].equals("String Array-Element 3") && tstringArray[4].equals("String Array-Element 4")
                        && tstringArray[5].equals("String Array-Element 2 with add") && tstringArray[6].equals("String Array-Element 4 with add"))
                {
                    System.err.println("StringArray O.K.");
                }
                else
                {
                    System.err.println("StringArray ----->>>>>   ERROR");
                }
            }
            else
            {
                System.err.println("StringArray LENGTH ----->>>>>   ERROR");
            }

            GlobalObjectClientBean[] tglobalObjectArray = cocb.getTGlobalObjectClientBeanArray();

            if (tglobalObjectArray.length == 1)
            {
                // The single remaining global object must have id 10000.
                if (tglobalObjectArray[0].getId().longValue() == 10000)
                {
                    System.err.println("GlobalObjectArrayArray O.K.");
                }
                else
                {
                    System.err.println("GlobalObjectArrayArray ----->>>>>   ERROR");
                }
            }
            else
            {
                System.err.println("GlobalObjectArrayArray LENGTH ----->>>>>   ERROR");
            }

            cocb.delete();

            Hashtable hash = sessionController.getAllTableCount();

            getCounterDiff(startHash, hash, "Add_Insert_RemovoArrayElementFromXml O.K.", "Add_Insert_RemovoArrayElementFromXml ");

            rth.end();
            rth = null;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception ex)
            {
            }
        }

    }

    // create & delete zwei Ordner über xml-Import
    private void testCreateAndDeletFolderFromXml_2(String offset, String path) throws Exception
    {
        // Imports two folders without prior cleanup and checks the ACL and owner of the outer one
        // and the per-table increase. It then deletes the outer folder with a plain delete and
        // expects the counts back at the baseline.
        System.err.println("testCreateAndDeletFolderFromXml_2 : ");

        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();

            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            Hashtable erg = new Hashtable();
            // Two folders are expected, but only one first-associated relation.
            erg.put("FOLDEROBJECT", new Long(2));
            erg.put("FOLDERRELATIONOBJECT", new Long(2));
            erg.put("GLOBALOBJECT", new Long(2));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(2));
            erg.put("FIRSTASSOCIATEDRELATIONOBJECT", new Long(1));
            erg.put("INTERNALOBJECT", new Long(3));
            erg.put("RELATIONOBJECT", new Long(3));
            erg.put("ACLOBJECTTABLE", new Long(2));

            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0001");
            if (cocb != null)
            {
                System.err.println("Roi-Test-Folder-0001 created");

                if (cocb.getAcl().getId().longValue() == sessionController.getAclByName("Private").getId().longValue())
                {
                    System.err.println("acl O.K.");
                }
                else
                {
                    System.err.println("acl ----> ERROR (Private o.k.) alc = " + cocb.getAcl().getName());
                }

                if (cocb.getOwner().getId().longValue() == sessionController.getUserByName("guest").getId().longValue())
                {
                    System.err.println("owner O.K.");
                }
                else
                {
                    System.err.println("owner ----> ERROR (Guest o.k.) owner = " + cocb.getOwner().getName());
                }

                Hashtable hash = sessionController.getAllTableCount();

                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                diff = getCounterDiff(diff, erg, "create Roi-Test-Folder-0001 O.K.", "create Roi-Test-Folder-0001 ");

                // delete systemOption
                cocb.delete();

                // A single delete of the outer folder must remove both folders for the counts to
                // match the baseline.
                hash = sessionController.getAllTableCount();
                diff = getCounterDiff(startHash, hash, "delete with systemOption \"deleteFoldersRecursive\" O.K.", "delete with systemOption \"deleteFoldersRecursive\"");
            }
            else
            {
                System.err.println("create ----> ERROR");
            }

            rth.end();
            rth = null;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception ex)
            {
            }
        }

    }

    /**
     * Imports a tree of folders, documents, notes, links and attachments, and checks the per-table
     * increase and two specific documents. It copies the tree into itself, checks the combined
     * counts and the copy, and deletes a linked folder through one parent only. Finally it deletes
     * the whole tree and expects every table back at the baseline.
     */
    private void testCreateAndDeletFolderFromXml_3(String offset, String path) throws Exception
    {
        System.err.println("testCreateAndDeletFolderFromXml_3 : ");

        RoiTransactionHandler rth = null;
        try
        {
            rth = new RoiTransactionHandler();
            rth.begin();

            GlobalObjectClientBean cocbDel = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002");
            if (cocbDel != null)
            {
                cocbDel.delete();
            }

            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            // Expected increase for the imported tree alone, per table.
            Hashtable erg = new Hashtable();
            erg.put("FOLDEROBJECT", new Long(8));
            erg.put("OBJECTMEDIAOBJECT", new Long(3));
            erg.put("LINKRELATIONOBJECT", new Long(3));
            erg.put("MEDIARELATIONOBJECT", new Long(3));
            erg.put("FOLDERPATHRELATIONOBJECT", new Long(14));
            erg.put("ATTACHMENTSRELATIONOBJECT", new Long(2));
            erg.put("FILERELATIONOBJECT", new Long(2));
            erg.put("INTERNALOBJECT", new Long(48));
            erg.put("FILEOBJECT", new Long(15));
            erg.put("GLOBALOBJECT", new Long(23));
            erg.put("ANYOBJECTRELATIONOBJECT", new Long(2));
            erg.put("ATTRIBUTERELATIONOBJECT", new Long(3));
            erg.put("NOTEFILEOBJECT", new Long(2));
            erg.put("OBJECTFILEOBJECT", new Long(2));
            erg.put("NOTELINKOBJECT", new Long(3));
            erg.put("NOTERELATIONOBJECT", new Long(4));
            erg.put("LINKOBJECT", new Long(3));
            erg.put("FOLDERRELATIONOBJECT", new Long(14));
            erg.put("NOTEMEDIAOBJECT", new Long(3));
            erg.put("NOTEOBJECT", new Long(4));
            erg.put("ALLOCATIONRELATIONOBJECT", new Long(15));
            erg.put("RELATIONOBJECT", new Long(33));
            erg.put("ATTRIBUTEXMLOBJECT", new Long(3));
            erg.put("UNKNOWNFORMATCONTENTSTORE", new Long(15));
            erg.put("ACCESSCOUNTEROBJECT", new Long(15));
            erg.put("ACLOBJECTTABLE", new Long(23));

            GlobalObjectClientBean cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002");
            if (cocb != null)
            {
                System.err.println("Roi-Test-Folder-0002 created");

                Hashtable hash = sessionController.getAllTableCount();
                Hashtable diff = getCounterDiff(startHash, hash, "", "");
                diff = getCounterDiff(diff, erg, "create Roi-Test-Folder-0002 O.K.", "create Roi-Test-Folder-0002 ");

                // checkMainObject and checkCountAttachment inspect one note's main object class
                // and one document's attachment count, which are checked again inside the copy.
                checkMainObject("/Roi-Test-Folder-0002/1/2/Doc3", NoteRelationObjectClientBean.CLASS_NAME);
                checkCountAttachment("/Roi-Test-Folder-0002/1/2/Doc2", 2);

                // Copy
                GlobalObjectClientBeanDefinition defCopy = (GlobalObjectClientBeanDefinition) cocb.getDefinition(sessionController);
                // The copy definition starts from the folder's current definition, with the name
                // suffix ".copy" and the Private ACL.
                defCopy.setName(cocb.getName() + ".copy");
                defCopy.setAcl(sessionController.getAclByName("Private"));

                GlobalObjectClientBean gocbC = (GlobalObjectClientBean) cocb.copy(defCopy);
                FolderObjectClientBean foDest = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002/1/3");
                // The copy is added inside the original tree at /1/3. Later paths reach it through
                // that folder, and the final delete of the original also removes it.
                foDest.addItem(gocbC);

                hash = sessionController.getAllTableCount();
                Hashtable diffCopy = getCounterDiff(startHash, hash, "", "");
                printCounterDiff(diffCopy);

                // Expected totals after the copy, measured against the baseline taken before the
                // import.
                erg = new Hashtable();
                erg.put("FOLDEROBJECT", new Long(25));
                erg.put("OBJECTMEDIAOBJECT", new Long(13));
                erg.put("LINKRELATIONOBJECT", new Long(12));
                erg.put("MEDIARELATIONOBJECT", new Long(12));
                erg.put("FOLDERPATHRELATIONOBJECT", new Long(34));
                erg.put("ATTACHMENTSRELATIONOBJECT", new Long(8));
                erg.put("FILERELATIONOBJECT", new Long(8));
                erg.put("INTERNALOBJECT", new Long(197));
                erg.put("FILEOBJECT", new Long(63));
                erg.put("GLOBALOBJECT", new Long(88));
                erg.put("ANYOBJECTRELATIONOBJECT", new Long(2));
                erg.put("ATTRIBUTERELATIONOBJECT", new Long(12));
                erg.put("NOTEFILEOBJECT", new Long(9));
                erg.put("OBJECTFILEOBJECT", new Long(9));
                erg.put("NOTELINKOBJECT", new Long(13));
                erg.put("NOTERELATIONOBJECT", new Long(16));
                erg.put("LINKOBJECT", new Long(13));
                erg.put("FOLDERRELATIONOBJECT", new Long(34));
                erg.put("NOTEMEDIAOBJECT", new Long(13));
                erg.put("NOTEOBJECT", new Long(17));
                erg.put("ALLOCATIONRELATIONOBJECT", new Long(60));
                erg.put("RELATIONOBJECT", new Long(104));
                erg.put("ATTRIBUTEXMLOBJECT", new Long(12));
                erg.put("UNKNOWNFORMATCONTENTSTORE", new Long(63));
                erg.put("ACCESSCOUNTEROBJECT", new Long(63));
                erg.put("ACLOBJECTTABLE", new Long(88));

                diff = getCounterDiff(diffCopy, erg, "Copy von Roi-Test-Folder-0002 O.K.", "Copy von Roi-Test-Folder-0002 ");

                // The copied note must carry the Private ACL set on the copy definition, and the
                // copy's note and attachments are checked like the originals.
                checkAcl("/Roi-Test-Folder-0002/1/3/Roi-Test-Folder-0002.copy/1/2/Doc3", "Private");
                checkMainObject("/Roi-Test-Folder-0002/1/3/Roi-Test-Folder-0002.copy/1/2/Doc3", NoteRelationObjectClientBean.CLASS_NAME);
                checkCountAttachment("/Roi-Test-Folder-0002/1/3/Roi-Test-Folder-0002.copy/1/2/Doc2", 2);

                // Linked
                GlobalObjectClientBean cocbL = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002/4/2");
                if (cocbL != null)
                {
                    GlobalObjectClientBeanDefinition defL = (GlobalObjectClientBeanDefinition) cocbL.getNewDefinition(sessionController);
                    // /4/2 is deleted with /4 given as parent as a path string. /1/2 must still
                    // exist afterwards, meaning only the link was removed.
                    defL.setSystemOption("parentFolderOfDeleteObject", "/Roi-Test-Folder-0002/4");
                    cocbL.delete(defL);

                    GlobalObjectClientBean cocbLink = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002/1/2");
                    if (cocbLink != null)
                    {
                        System.err.println("delete linked-Folder (only link) O.K.");
                    }
                    else
                    {
                        System.err.println("delete linked-Folder (only link)  ----------------> ERROR");
                        printCounterDiff(diff);
                    }

                }

                // delete all Objects
                cocb = sessionController.findGlobalObjectByPath("/Roi-Test-Folder-0002");
                // The tree is deleted with root as parent. An empty difference means every table
                // is back at the baseline, including rows from the copy inside it.
                GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) cocb.getNewDefinition(sessionController);
                def.setSystemOption("parentFolderOfDeleteObject", sessionController.getRootFolder());
                cocb.delete(def);
                hash = sessionController.getAllTableCount();
                diff = getCounterDiff(startHash, hash, "", "");
                if (diff.size() == 0)
                {
                    System.err.println("delete all Objects O.K.");
                }
                else
                {
                    System.err.println("delete all Objects  ----------------> ERROR");
                    printCounterDiff(diff);
                }
            }
            else
            {
                System.err.println("create ----> ERROR");
            }
            rth.end();
            rth = null;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception ex)
            {
            }
        }

    }

    /**
     * Logs in as the system user from RoiProperties and runs test with a fixed base directory. Any
     * exception prints its stack trace, and "Finished" is printed in every case.
     */
    public static void main(String args[])
    {
        try
        {
            (new Date()).getTime();
            RoiProperties rp = new RoiProperties();
            // login is called without an instance here, and the resulting session is the one every
            // test uses through sessionController.
            SessionController sessionController = login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
            RoiTest rt = new RoiTest(sessionController);
            String[] ar = new String[]
            { "c:\\projekte\\cvs\\agorum\\roi" };
            rt.test(ar);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        System.err.println("Finished");
    }
}
