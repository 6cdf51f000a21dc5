package valdator.roi.test;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Klasse für die Tests auf ROI Funktionen
 * 
 */
public class TestLowLevel {
	/**
	 * Set once by the constructor and used for every lookup, import and login-based call in this
	 * class.
	 */
	public SessionController sessionController = null;

	/**
	 * Konstruktor
	 * 
	 * @param sessionController
	 */
	public TestLowLevel(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Konvertiere den Unix-Pfad in einen Pfad mit dem Trennzeichen des Betriebssystems.
	 * 
	 * @param path
	 *            Unix Pfad
	 * @return konvertierter String
	 */
	public String mapPathToOS(String path) {
		// Example: "a/b/c.xml" becomes "a\b\c.xml" on Windows and stays unchanged where the
		// separator is '/'.
		return path.replace('/', File.separatorChar);
	}

	/**
	 * Berechne die Differenz von Counters.
	 * 
	 * @param start
	 *            Tabelle mit Counters am Anfang
	 * @param end
	 *            Tabelle mit Counters bei Ende
	 * @param ok
	 *            Ausgabe wenn alles O.K.
	 * @param err
	 *            Ausgabe wenn Fehler
	 * @return Tabelle mit den Differenzen
	 * @throws Exception
	 */
	public Hashtable getCounterDiff(Hashtable start, Hashtable end, String ok, String err) throws Exception {
		// Compares two counter snapshots key by key. Both tables are emptied as keys are handled,
		// so callers must not reuse them afterwards. Keys present only in end are never visited
		// and never reported.
		Long startLong;
		Long endLong;
		long diff = 0;
		String key = null;

		Hashtable result = new Hashtable();
		Hashtable startMap = start;
		Hashtable endMap = end;

		// Only keys of start drive the loop. Example: start {x=5}, end {x=8} gives {x=3}; equal
		// values give no entry.
		for (Enumeration startEnum = startMap.keys(); startEnum.hasMoreElements();) {
			key = startEnum.nextElement().toString();
			endLong = (Long) endMap.get(key);
			startLong = (Long) startMap.get(key);

			// Each handled key is removed from both tables.
			if (endMap.containsKey(key)) {
				endMap.remove(key);
			}
			if (startMap.containsKey(key)) {
				startMap.remove(key);
			}
			try {
				// A key missing from end is reported with its start value unchanged.
				if (endLong == null && startLong != null) {
					result.put(key, startLong);
				}
				if (endLong != null && startLong == null) {
					result.put(key, endLong);
				} else if (endLong != null && startLong != null) {
					diff = endLong.longValue() - startLong.longValue();
					if (diff != 0) {
						result.put(key, new Long(diff));
					}
				}
			} catch (Exception ex) {
			}
		}
		// An empty result means no counter changed and prints ok. An empty err suppresses all
		// error output.
		if (result.size() == 0) {
			System.err.println(ok);
		} else {
			if (err.length() > 0) {
				System.err.println(err + " ----------------> ERROR");
				printCounterDiff(result);
			}
		}
		return result;
	}

	/**
	 * Gebe die Counters aus
	 * 
	 * @param diffHash
	 *            Tabelle der Differenz
	 * @throws Exception
	 */
	public void printCounterDiff(Hashtable diffHash) throws Exception {
		long diff;
		String key = null;
		System.err.println("----------- Start Differenz ------------------------");
		// Every value must be a Long, otherwise the cast throws.
		for (Enumeration diffEnum = diffHash.keys(); diffEnum.hasMoreElements();) {
			key = diffEnum.nextElement().toString();
			diff = ((Long) diffHash.get(key)).longValue();
			System.err.println("Diff " + key + " = " + diff);
		}
		System.err.println("----------- End Differenz ------------------------");
	}

	/**
	 * Prüfe ob das MainObject des Fromobjects mit dem der über relationName
	 * verbundenen Objekte übereinstimmt.
	 * 
	 * @param fromObject
	 *            GlobalobjectClientBean, String oder Long
	 * @param relationName
	 *            String
	 * @return True bei Fehler (keine Übereinstimmung oder keine Relation).
	 * @throws Exception
	 */
	public boolean checkMainObject(Object fromObject, String relationName) throws Exception {
		// Only prints whether the object exists; the returned flag is ignored.
		GlobalObjectClientBean gocb = getGlobalObject(fromObject);
		existGlobalObject(gocb);
		GlobalObjectClientBean[] goArr = null;
		boolean error = true;

		if (gocb != null) {
			goArr = gocb.getRightwardRelationObjects(relationName);
			if (goArr != null) {
				int len = goArr.length;
				// The result reflects the last compared relation, and a mismatch stops at once. No
				// relations, or an unresolvable object, yields true.
				for (int i = 0; i < len; i++) {
					if (goArr[i].getMainObject().getId().longValue() != gocb.getMainObject().getId()
							.longValue()) {
						System.err.println("MainObject from " + goArr[i].getName() + " = "
								+ goArr[i].getMainObject().getName() + ", expected : " + gocb.getName());
						error = true;
						break;
					} else {
						System.err.println("MainObject from " + goArr[i].getName() + " O.K.");
						error = false;
					}
				}
			} else {
				System.err.println("Has no Relation : " + relationName);
			}
		}
		return error;
	}

	/**
	 * Prüfe ob die Anzahl der Attachments mit expectedAttachments übereinstimmt.
	 * 
	 * @param fromObject
	 *            GlobalObjectClientBean, String oder Long.
	 * @param expectedAttachments
	 *            Soll- Anzahl der Attachments.
	 * @return True wenn diese nicht stimmt.
	 * @throws Exception
	 */
	public boolean checkCountAttachment(Object fromObject, int expectedAttachments) throws Exception {
		GlobalObjectClientBean gocb = getGlobalObject(fromObject);
		existGlobalObject(gocb);
		GlobalObjectClientBean[] goArr = null;
		int len = 0;
		boolean error = true;

		if (gocb != null) {
			goArr = gocb.getAllAttachments();
			// A null attachment array counts as zero attachments.
			if (goArr != null) {
				len = goArr.length;
			}
			if (len == expectedAttachments) {
				System.err.println("Attachments O.K.");
				error = false;
			} else {
				System.err.println("Attachments count " + len + " (expected: " + expectedAttachments
						+ ")");
			}
		}
		return error;
	}

	/**
	 * Prüfe ob es die Acl gibt.
	 * 
	 * @param o
	 *            Name, ID, AccessControlListObjectClientBean
	 * @return True wenn es sie nicht gibt
	 * @throws Exception
	 */
	public boolean existAcl(Object o) throws Exception {
		AccessControlListObjectClientBean acl = getAcl(o);
		boolean error = true;
		if (acl != null) {
			error = false;
		}

		if (!error) {
			System.err.println("exist Acl : " + acl.getName() + " O.K.");
		} else {
			System.err.println("Acl :  not exist ------> ERROR");
		}

		return error;
	}

	/**
	 * Prüfe ob das Objekt vorhanden ist, Ausgabe mit "O.K." und "ERROR".
	 * 
	 * @param fromObject
	 * @return True wenn es nicht vorhanden ist.
	 * @throws Exception
	 */
	public boolean existGlobalObject(Object fromObject) throws Exception {
		return existGlobalObject(fromObject, "O.K.", "ERROR");
	}

	/**
	 * Prüfe ob das Objekt vorhanden ist, Ausgabe mit txtExist und txtNotExist.
	 * 
	 * @param fromObject
	 *            GlobalObjectClientBean, String oder Long
	 * @param txtExist
	 *            String wenn das Objekt existiert
	 * @param txtNotExist
	 *            String wenn das Objekt nicht existiert
	 * @return True wenn es nicht vorhanden ist
	 * @throws Exception
	 */
	public boolean existGlobalObject(Object fromObject, String txtExist, String txtNotExist)
			throws Exception {
		Vector nameList = new Vector();
		// nameList always gets exactly one entry, so element 0 exists even when nothing was found;
		// that entry may be null for an unsupported argument type.
		GlobalObjectClientBean gocb = getGlobalObject(fromObject, nameList);
		boolean error = true;
		if (gocb != null) {
			error = false;
		}

		if (!error) {
			System.err.println("exist Object : " + nameList.elementAt(0) + " " + txtExist);
		} else {
			System.err.println("Object " + nameList.elementAt(0) + " not exist ------> "
					+ txtNotExist);
		}
		return error;
	}

	/**
	 * Prüft, ob am Objekt die erwartete ACL gesetzt ist.
	 * 
	 * @param fromObject
	 *            Objekt, an dem die ACL gesetzt ist, String oder Long
	 * @param expectedAcl
	 *            Acl, Name oder ID
	 * @return True wenn die ACL nicht wie erwartet gesetzt ist.
	 * @throws Exception
	 */
	public boolean checkAcl(Object fromObject, Object expectedAcl) throws Exception {
		GlobalObjectClientBean gocb = getGlobalObject(fromObject);
		AccessControlListObjectClientBean acl = getAcl(expectedAcl);
		existGlobalObject(gocb);
		existAcl(acl);
		boolean error = true;

		if (gocb != null && acl != null) {
			// Compared by id, not by reference. An object without an ACL would throw here.
			if (gocb.getAcl().getId().longValue() == acl.getId().longValue()) {
				// Es wurde richtig gesetzt.
				System.err.println("ACL from " + gocb.getName() + " O.K.");
				error = false;
			}
			if (error) {
				System.err.println("Object : " + gocb.getName() + " has wrong ACL : "
						+ gocb.getAcl().getName() + " ( Expected : " + acl.getName()
						+ ")  -------------> ERROR");
			}
		}
		return error;
	}

	/**
	 * Prüfe ob der Owner mit dem erwarteten Owner übereinstimmt.
	 * 
	 * @param gocb
	 *            Das zu prüfende Objekt
	 * @param expectedOwner
	 *            Der erwartete Owner
	 * @return True wenn er nicht richtig gesetzt ist
	 * @throws Exception
	 */
	public boolean checkOwner(GlobalObjectClientBean gocb, DirectoryUserObjectClientBean expectedOwner)
			throws Exception {
		boolean error = true;
		// Both arguments and the owner must be non-null; there is no null check here.
		if (gocb.getOwner().getId().longValue() == expectedOwner.getId().longValue()) {
			// Es wurde richtig gesetzt.
			System.err.println("OWNER from " + gocb.getName() + " O.K.");
			error = false;
		}
		if (error) {
			System.err.println("Object : " + gocb.getName() + " has wrong OWNER : "
					+ gocb.getOwner().getName() + " ( Expected : " + expectedOwner.getName()
					+ ")  -------------> ERROR");
		}
		return error;
	}

	/**
	 * Prüfe ob der LastModifirer mit dem erwarteten Benutzer übereinstimmt.
	 * 
	 * @param gocb
	 *            Das zu prüfende Objekt
	 * @param expectedOwner
	 *            Der erwartete LastModifirer
	 * @return True wenn er nicht richtig gesetzt ist
	 * @throws Exception
	 */
	public boolean checkLastModifirer(GlobalObjectClientBean gocb,
			DirectoryUserObjectClientBean expectedOwner) throws Exception {
		boolean error = true;
		// Same id comparison as checkOwner, applied to the last modifier.
		if (gocb.getLastModifier().getId().longValue() == expectedOwner.getId().longValue()) {
			// Es wurde richtig gesetzt.
			System.err.println("LastModifirer from " + gocb.getName() + " O.K.");
			error = false;
		}
		if (error) {
			System.err.println("Object : " + gocb.getName() + " has wrong LASTMODIFIRER : "
					+ gocb.getLastModifier().getName() + " ( Expected : " + expectedOwner.getName()
					+ ")  -------------> ERROR");
		}
		return error;
	}

	/**
	 * Prüfe ob der Creator mit dem erwarteten Benutzer übereinstimmt.
	 * 
	 * @param gocb
	 *            Das zu prüfende Objekt
	 * @param expectedOwner
	 *            Der erwartete Creator
	 * @return True wenn er nicht richtig gesetzt ist
	 * @throws Exception
	 */
	public boolean checkCreator(GlobalObjectClientBean gocb, DirectoryUserObjectClientBean expectedOwner)
			throws Exception {
		boolean error = true;
		// Same id comparison as checkOwner, applied to the creator.
		if (gocb.getCreator().getId().longValue() == expectedOwner.getId().longValue()) {
			// Es wurde richtig gesetzt.
			System.err.println("Creator from " + gocb.getName() + " O.K.");
			error = false;
		}
		if (error) {
			System.err.println("Object : " + gocb.getName() + " has wrong CREATOR : "
					+ gocb.getCreator().getName() + " ( Expected : " + expectedOwner.getName()
					+ ")  -------------> ERROR");
		}
		return error;
	}

	/**
	 * Ermittle die Acl.
	 * 
	 * @param object
	 *            Acl, Name oder ID
	 * @return Acl wenn vorhanden, null wenn nicht
	 * @throws Exception
	 */
	public AccessControlListObjectClientBean getAcl(Object object) throws Exception {
		AccessControlListObjectClientBean acl = null;

		// Null or an unsupported type yields null. A Long id must refer to an ACL, or the cast
		// throws.
		if (object != null) {
			if (object instanceof AccessControlListObjectClientBean) {
				acl = (AccessControlListObjectClientBean) object;
			} else if (object instanceof String) {
				acl = sessionController.getAclByName((String) object);
			} else if (object instanceof Long) {
				acl = (AccessControlListObjectClientBean) sessionController
						.getGlobalObjectById((Long) object);
			}
		}
		return acl;
	}

	/**
	 * Fasse das Objekt als GlobalObjectClientBean auf.
	 * 
	 * @param object
	 *            Objekt, GlobalObjectClient, String oder Long
	 * @return GlobalObjectClientBean wenn vorhanden, null wenn nicht.
	 * @throws Exception
	 */
	public GlobalObjectClientBean getGlobalObject(Object object) throws Exception {
		return getGlobalObject(object, new Vector());
	}

	/**
	 * Gebe das Objekt zurück und lege seinen Namen im Vector ab.
	 * 
	 * @param object
	 *            Objekt, GlobalObjectClient, String oder Long
	 * @param nameList
	 *            Vector mit Namen. Hier wird der Name hineingepackt
	 * @return GlobalObjectClientBean wenn vorhanden, null wenn nicht.
	 * @throws Exception
	 */
	public GlobalObjectClientBean getGlobalObject(Object object, Vector nameList) throws Exception {
		GlobalObjectClientBean gocb = null;
		String name = null;
		// A Long is looked up by id, a String by path or id; any other type leaves gocb null.
		if (object != null) {
			if (object instanceof GlobalObjectClientBean) {
				gocb = (GlobalObjectClientBean) object;
				name = gocb.getName();
			} else if (object instanceof Long) {
				gocb = sessionController.getGlobalObjectById((Long) object);
				name = "" + ((Long) object).longValue();
			} else if (object instanceof String) {
				gocb = sessionController.findGlobalObjectByPathOrId((String) object);
				name = (String) object;
			}
		}

		// When found, the object's own name replaces the id or path text. Example: Long 42 gives
		// "42" only if no object is found.
		if (gocb != null) {
			name = gocb.getName();
		}

		nameList.addElement(name);

		return gocb;
	}

	/**
	 * Importiere ROI XML Datei
	 * 
	 * @param path
	 *            Pfad und Name der XML-Datei
	 * @throws Exception
	 */
	public void importXMLToRoi(String path) throws Exception {
		ParserObject parseObject;
		RoiXMLParser roiXMLParser;
		CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject;

		System.err.println("ImportFromXML : " + path);

		// Elapsed milliseconds cover both parsing and object creation.
		long time1 = new Date().getTime();
		roiXMLParser = new RoiXMLParser(sessionController);
		roiXMLParser.setDocument(path);
		parseObject = roiXMLParser.parse();

		createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController);
		createRoiObjectsFromParseObject.create(parseObject);
		System.err.println("Zeit: " + (new Date().getTime() - time1));
	}

	/**
	 * Erzeuge das SessionController Objekt, mit dem gearbeitet wird. Dafür wird ein
	 * CredentialObject gesetzt und die Verbindung aufgebaut.
	 * 
	 * @param userName
	 *            Benutzername
	 * @param password
	 *            Passwort
	 * @return SessionController mit dem gearbeitet wird.
	 * @throws Exception
	 */
	public static SessionController login(String userName, String password) throws Exception {
		CredentialObject credential = new CredentialObject();
		credential.setUserName(userName);
		credential.setPassWord(password);
		// Module tag sent with the credentials so the session can be told apart.
		credential.setModulInfo("TestLowLevel");

		SessionController sessionController = SessionController.connect(credential);
		return sessionController;
	}
}
