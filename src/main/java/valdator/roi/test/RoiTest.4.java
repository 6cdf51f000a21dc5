package valdator.roi.test;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.RoiTestObjectClientBean;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import java.util.Date;
import java.util.Hashtable;

/**
 *	Starten der automatischen Testjobs.
 **/
public class RoiTest extends TestLowLevel {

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
			importXMLToRoi(offset+userPath);

			// Objeckte holen (Folder hat alle user-acces bekommen)
			gocbTestFolder = sessionController.findGlobalObjectByPath(testFolderPath);
			gocbTestFolder2 = sessionController.findGlobalObjectByPath(testFolderPath2);

			// AccessObject lesen
			AccessCounterObjectClientBean acocb = ((ContentInterface)gocbTestFolder).getAccessCounterObject();
			if(acocb != null) {
				// No content has been opened yet at this point, so a freshly imported object must
				// report a counter of 0.
				if(acocb.getAccessCounter() == 0) {
					System.err.println("Zugriffe o.k.");
				}
				else {
					// A failed check is only printed to stderr. The run goes on and the
					// transaction still ends normally, so the output has to be read to see
					// failures.
					System.err.println("Zugriffe Fehlerhaft ---> ERROR");
				}
			}
			else {
				System.err.println("AccessCounterObjectClientBean nicht vorhanden --> ERROR");
			}

			// sitzung als guest und testuser
			RoiProperties rp = new RoiProperties();
			SessionController sessionControllerGuest = this.login(rp.getRoiGuestUser(), rp.getRoiGuestPassword());
			GlobalObjectClientBean gocbGuest = sessionControllerGuest.findGlobalObjectByPath(testFolderPath);
			((ContentInterface)gocbGuest).getContentStream().close(); // Versuch Inhalt zu öffnen
			// The test user is created by the import of userPath, so this login must come after
			// that import. The password is the user name.
			SessionController sessionControllerTestUser = this.login(testuser, testuser);
			GlobalObjectClientBean gocbTestUser = sessionControllerTestUser.findGlobalObjectByPath(testFolderPath);
			GlobalObjectClientBean gocbTestUser2 = sessionControllerTestUser.findGlobalObjectByPath(testFolderPath2);
			((ContentInterface)gocbTestUser).getContentStream().close(); // Versuch Inhalt zu öffnen
			((ContentInterface)gocbTestUser2).getContentStream().close(); // Versuch Inhalt zu öffnen
			((ContentInterface)gocbTestFolder).getContentStream().close(); // Versuch Inhalt zu öffnen

			// Transaktion beenden
			rth.end();

			// The opens above are committed by ending the first transaction before the wait. The
			// counters are then read in a second transaction that the finally block rolls back if
			// anything fails.
			rth.begin();

			// warten, damit der Agent Zeit zur Verarbeitung hat
			System.err.println("Warte auf den Agent für den AccessCounter");
			// The access counters are updated by a separate agent, not by the content opens
			// themselves, so the user counters below are only read after this 20 second pause.
			// Shortening it can make the checks print ERROR simply because the agent has not run
			// yet.
			Thread.currentThread().sleep(20000);

			// Test AccessCounterUserObject
			AccessCounterUserObjectClientBean acuocb = ((ContentInterface)gocbGuest).getAccessCounterUserObject(sessionControllerGuest.getLoginUser());
			if(acuocb != null) {
				// The guest opened testFolderPath exactly once above, so its per-user counter must
				// be 1.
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
				// Three user counters are expected on testFolderPath, one for each session that
				// opened it above: the guest, the test user and the sessionController user.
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
				// The test user opened both testFolderPath and testFolderPath2, so exactly two
				// user counter objects are expected across all objects.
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
			// Both imported files are deleted after the test user, so that the table count
			// comparison below sees everything created by the two imports removed again.
			gocbTestFolder2.delete();

			//----  Erzeuge Ergebis der Counter
			hash = sessionController.getAllTableCount();
			// startHash was taken after the leftovers of an earlier run were deleted, so only rows
			// created here and not removed again show up as a difference.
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
				// Any exception before rth.end() leaves rth non-null, so the whole transaction is
				// rolled back here. An exception from abort is swallowed so that the original
				// exception still propagates.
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
			FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);

			// parent and name
			fosf.setWithTransaction(true);
			fosf.setDestinationFolder(destFolder);
			// This name is also the lookup path used for the cleanup above and for the re-read
			// below, so all three must stay equal.
			fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Test with ext-Attributes");

			// extended Attributes
			Date d = new Date();
			// cmpDate is compared with the stored date by exact millisecond value via getTime.
			Date cmpDate = new Date(d.getYear(),d.getMonth(),d.getHours(),d.getMinutes(),d.getSeconds());
			String cmpString = "Hallo";
			Integer cmpInteger = Integer.valueOf(123);
			// Each key written here is read back under the same key right after create, with the
			// matching typed getter.
			fosf.setExtendedAttributesXML("Attr1", cmpDate);
			fosf.setExtendedAttributesXML("Attr2", cmpString);
			fosf.setExtendedAttributesXML("Attr3", cmpInteger);

			// Folder anlegen
			GlobalObjectClientBean globalObject = fosf.create();

			// Auslesen der Attribute
			Date newDate = globalObject.getExtendedAttribute("Attr1").getDate();
			String newString = globalObject.getExtendedAttribute("Attr2").getString();
			int newInteger = globalObject.getExtendedAttribute("Attr3").getInteger();
			// Both dates are printed with their millisecond values so that a failed date check can
			// be inspected.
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
			// The changed attributes are saved here, before the object is looked up again by path.
			// The second checks go through that new lookup rather than through globalObject.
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
			// 456 must match the value set for Attr3 above, and "Hallo Bubu" the value set for
			// Attr2.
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
			deleteFolder("/"+folder2,"/");

			// alle Felder ermitteln
			startHash = sessionController.getAllTableCount();

			// XML-Doku einlesen
			importXMLToRoi(offset + path);

			Hashtable erg = new Hashtable();
			// The import may only leave one net row per listed table. Of the folders named in the
			// XML, only folder2 is expected to remain, as the existence checks below show.
			erg.put("FOLDEROBJECT", Long.valueOf(1));
			erg.put("FOLDERRELATIONOBJECT", Long.valueOf(1));
			erg.put("INTERNALOBJECT", Long.valueOf(1));
			erg.put("GLOBALOBJECT", Long.valueOf(1));
			erg.put("FOLDERPATHRELATIONOBJECT", Long.valueOf(1));
			erg.put("RELATIONOBJECT", Long.valueOf(1));
			erg.put("ACLOBJECTTABLE", Long.valueOf(1));

			//----  Erzeuge Ergebis der Counter
			Hashtable hash = sessionController.getAllTableCount();
			// The first diff gives the row change per table caused by the import. The second
			// compares that change with erg, so every table must have grown by exactly the amount
			// listed there. For example, FOLDEROBJECT must have grown by 1 and match erg's 1.
			Hashtable diff = getCounterDiff(startHash,hash,"","");
			diff = getCounterDiff(erg,diff,"delete with XML O.K.","delete with XML ");

			// Existenz überprüfen
			existGlobalObject("/"+folder1,"ERROR","O.K."); // nicht Existent
			existGlobalObject("/"+folder2,"O.K.","ERROR"); // Existent
			existGlobalObject("/"+folder2+"/"+folder1,"ERROR","O.K."); // nicht Existent

			// zum Schluss löschen
			deleteFolder("/"+folder1,"/");
			deleteFolder("/"+folder2,"/");

			//----  Erzeuge Ergebis der Counter
			hash = sessionController.getAllTableCount();
			// After both deletes, the table counts must be back to startHash.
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

		System.err.println("deleteFolder : ");

		// The cast throws ClassCastException if the path names an object that is not a folder. A
		// missing path gives null and skips the delete.
		FolderObjectClientBean f =(FolderObjectClientBean) sessionController.findGlobalObjectByPath(path);
		if(f != null) {
			FolderObjectClientBean fp =(FolderObjectClientBean) sessionController.findGlobalObjectByPath(parent);
			if(parent != null) {
				FolderObjectClientBeanDefinition def = (FolderObjectClientBeanDefinition) f.getNewDefinition(sessionController);
				// The parent folder found by path is handed to the delete through the definition's
				// system option, not as a method argument.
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
			// The imported content must have exactly 528 bytes. A mismatch is only printed, and
			// doc is still deleted afterwards. If the import created nothing, doc is null here and
			// the transaction is rolled back.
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
			// The folder of the test object is read from the property bundle. So the bundle must
			// be imported before this lookup and before the import of xmlTestPath, which also uses
			// it.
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
			// The values checked from here on are expected to be filled in from the property
			// bundle during the import. Each mismatch is printed with the actual value, and the
			// run continues.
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
			// Element 1 of the internal object array is cast to PermissionBundleObjectClientBean.
			// Any other type throws ClassCastException and rolls back the transaction.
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
			if( testObject.getTDirectoryObjectClientBeanArray()[1].getId().longValue() == 11000 ) {
				System.err.println("TDirectoryObjectArray[1] o.k.");
			}
			else {
				System.err.println("ERROR  -> TDirectoryObjectArray[1]: "+testObject.getTDirectoryObjectClientBeanArray()[1].getName());
			}

			// E n d E  Test Stringarray

			// Kontrollobjekte löschen
			property.delete();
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

}
