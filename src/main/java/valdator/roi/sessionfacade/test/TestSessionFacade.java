/*
 * Drives the client session facades against a live repository to create, update and delete
 * folders, files, ACLs, directory groups and users, application user profiles, notes and
 * relations. main logs in with the system credentials from RoiProperties, wraps the resulting
 * SessionController in this class and runs one scenario method. Each scenario builds a facade on
 * the shared controller, sets options and attributes, then calls create() or update() and casts
 * the returned bean to the expected type. Several scenarios depend on objects that other scenarios
 * or the repository must already hold, such as the /Home folder, the users roi and guest, or the
 * paths under /Test.
 */
package valdator.roi.sessionfacade.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AnyObjectRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AnyObjectRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;
import valdator.roi.sessionfacade.beans.RelationObjectSessionFacade;

import java.util.Date;

public class TestSessionFacade {

  /**
   * Shared by every scenario; each facade is built on it, so all work runs under the one login
   * made in main.
   */
  private SessionController sessionController = null;
  /**
   * Used only to turn literal text into content streams for file and note objects.
   */
  private StringUtils su = null;

  public TestSessionFacade(SessionController pSessionController) {
    this.sessionController = pSessionController;
    su = new StringUtils();
  }

  /**
   * Creates a folder under /Home and then renames the created folder, using two separate facades.
   */
  private void testCreateAndUpdateFolderObject() throws Exception {
    FolderObjectSessionFacade fsf = null;
    FolderObjectClientBean f = null;

    fsf = new FolderObjectSessionFacade(sessionController);
    fsf.setNameWithId(true);
    fsf.setWithTransaction(true);
    fsf.setClassnameFromDestinationFolder(true);

    // The cast throws ClassCastException if /Home is not a folder; a null result passes the cast
    // and goes to setDestinationFolder.
    FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Home");
    fsf.setDestinationFolder(focb);

    // The $$ID$$ token is set together with setNameWithId(true) on the create facade.
    fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "TestobjectMitAttribute_$$ID$$_name");
    fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Dies ist mein erstes Testobject mit FolderObjectSessionFacade");
    f = (FolderObjectClientBean) fsf.create();

    // A fresh facade bound by setGlobalObject to the bean that create returned is used for the
    // update step.
    fsf = new FolderObjectSessionFacade(sessionController);
    fsf.setWithTransaction(true);
    fsf.setGlobalObject(f);

    // Appending the current millisecond time gives each run a different name, e.g. a time of 1000
    // yields "Mein name ist Hugo_1000".
    fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Mein name ist Hugo_" + (new Date()).getTime());
    fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Hugos Beschreibung");
    f = (FolderObjectClientBean) fsf.update();
  }

  /**
   * Same create-then-update flow as for folders, with a content stream set for both the create and
   * the update.
   */
  private void testCreateAndUpdateFileObject() throws Exception {
    FileObjectSessionFacade fsf = null;
    FileObjectClientBean f = null;

    fsf = new FileObjectSessionFacade(sessionController);
    fsf.setNameWithId(true);
    fsf.setWithTransaction(true);
    fsf.setClassnameFromDestinationFolder(true);

    FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Home");
    fsf.setDestinationFolder(focb);

    fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "TestobjectMitAttribute_$$ID$$_name.txt");
    fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Dies ist mein erstes Testobject mit FolderObjectSessionFacade");
    // The content is built from a string through StringUtils; the update step below sets a
    // different text so the new content can be told apart.
    fsf.setContentStream(su.stringToStream("Dies ist ein der Content "));
    f = (FileObjectClientBean) fsf.create();

    fsf = new FileObjectSessionFacade(sessionController);
    fsf.setWithTransaction(true);
    fsf.setGlobalObject(f);
    fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Mein name ist Hugo_" + (new Date()).getTime());
    fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Hugos Beschreibung");
    fsf.setContentStream(su.stringToStream("Dies ist ein der Content nach dem Update"));
    f = (FileObjectClientBean) fsf.update();
  }

  /**
   * Runs the same steps, with the same facade type and values, as testCreateAndUpdateFileObject.
   */
  private void testCreateAndUpdateFolderDocumentObject() throws Exception {
    FileObjectSessionFacade fsf = null;
    FileObjectClientBean f = null;

    fsf = new FileObjectSessionFacade(sessionController);
    fsf.setNameWithId(true);
    fsf.setWithTransaction(true);
    fsf.setClassnameFromDestinationFolder(true);

    FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Home");
    fsf.setDestinationFolder(focb);

    fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "TestobjectMitAttribute_$$ID$$_name.txt");
    fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Dies ist mein erstes Testobject mit FolderObjectSessionFacade");
    fsf.setContentStream(su.stringToStream("Dies ist ein der Content "));
    f = (FileObjectClientBean) fsf.create();

    fsf = new FileObjectSessionFacade(sessionController);
    fsf.setWithTransaction(true);
    fsf.setGlobalObject(f);
    fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Mein name ist Hugo_" + (new Date()).getTime());
    fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Hugos Beschreibung");
    fsf.setContentStream(su.stringToStream("Dies ist ein der Content nach dem Update"));
    f = (FileObjectClientBean) fsf.update();
  }

  /**
   * Builds an ACL with two entries: user roi with AG_PB_ALL and user guest with AG_PB_READ.
   */
  private void testCreateAccessControlListObject() throws Exception {
    AccessControlListObjectSessionFacade aclcbsf = new AccessControlListObjectSessionFacade(sessionController);
    aclcbsf.setWithTransaction(true);
    // The user beans come straight from getUserByName and are passed on unchecked, so both users
    // must exist.
    aclcbsf.addGranteeOrRevokee(sessionController.getUserByName("roi"), "AG_PB_ALL", true);
    aclcbsf.addGranteeOrRevokee(sessionController.getUserByName("guest"), "AG_PB_READ", true);

    String name = "Erster ACL mit SessionFacade";
    aclcbsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    aclcbsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Description : " + name);

    AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) aclcbsf.create();
  }

  /**
   * Creates a group whose initial members are the users roi and guest, and prints its id.
   */
  private void testCreateDirectoryGroupObject() throws Exception {
    DirectoryGroupObjectSessionFacade dgsf = new DirectoryGroupObjectSessionFacade(sessionController);
    dgsf.setNameWithId(true);
    dgsf.setWithTransaction(true);
    String name = "Gruppe $$ID$$";

    dgsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    dgsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Gruppe über SessionFacade angelegt");

    // Members are passed as id strings; getId() on a null user would throw NullPointerException
    // here.
    String member1 = "" + sessionController.getUserByName("roi").getId();
    String member2 = "" + sessionController.getUserByName("guest").getId();
    dgsf.setAddMembers(new String[] { member1, member2 });
    DirectoryGroupObjectClientBean dg = (DirectoryGroupObjectClientBean) dgsf.create();

    System.err.println("Gruppe : " + dg.getId());
  }

  /**
   * Creates a group and then a second group, which names the first one through
   * setDestinationGroup.
   */
  private void testCreateAndUpdateDirectoryGroupObject() throws Exception {
    DirectoryGroupObjectSessionFacade dgsf = new DirectoryGroupObjectSessionFacade(sessionController);
    dgsf.setNameWithId(true);
    dgsf.setWithTransaction(true);
    String name = "Gruppe $$ID$$ CreateAndUpdate";

    dgsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    dgsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Gruppe über SessionFacade angelegt");

    String member1 = "" + sessionController.getUserByName("roi").getId();
    String member2 = "" + sessionController.getUserByName("guest").getId();
    dgsf.setAddMembers(new String[] { member1, member2 });
    DirectoryGroupObjectClientBean dg1 = (DirectoryGroupObjectClientBean) dgsf.create();

    System.err.println("Gruppe : " + dg1.getId());

    // A new facade is needed for the second group; the same name template is reused, alongside
    // setNameWithId(true) again.
    dgsf = new DirectoryGroupObjectSessionFacade(sessionController);
    dgsf.setNameWithId(true);
    dgsf.setWithTransaction(true);
    name = "Gruppe $$ID$$ CreateAndUpdate";

    dgsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    dgsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Gruppe 2 über SessionFacade angelegt");

    // Ties the second group to dg1 by passing dg1's id as a string, so dg1 must be created first.
    dgsf.setDestinationGroup("" + dg1.getId());

    member1 = "" + sessionController.getUserByName("roi").getId();
    member2 = "" + sessionController.getUserByName("guest").getId();
    dgsf.setAddMembers(new String[] { member1, member2 });
    DirectoryGroupObjectClientBean dg2 = (DirectoryGroupObjectClientBean) dgsf.create();

    System.err.println("Gruppe : " + dg2.getId());
  }

  /**
   * Loads an existing group by a fixed id, renames it and removes user roi from its members.
   */
  private void testUpdateDirectoryGroupObject() throws Exception {
    DirectoryGroupObjectSessionFacade dgsf = new DirectoryGroupObjectSessionFacade(sessionController);
    dgsf.setWithTransaction(true);
    // The cast fails with ClassCastException if that id belongs to another kind of object.
    DirectoryGroupObjectClientBean dg = (DirectoryGroupObjectClientBean) sessionController.getGlobalObjectById(new Long("1240469"));
    String name = "Meine Erste Gruppe";

    dgsf.setGlobalObject(dg);
    dgsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    dgsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Gruppe über SessionFacade angelegt");

    String member1 = "" + sessionController.getUserByName("roi").getId();
    // Only a remove list is given; no members are added in this update.
    dgsf.setRemoveMembers(new String[] { member1 });
    dg = (DirectoryGroupObjectClientBean) dgsf.update();

    System.err.println("Gruppe : " + dg.getId());
  }

  /**
   * Creates the user testusersessionfacade, which testUpdateDirectoryUserObject later looks up by
   * that name.
   */
  private void testCreateDirectoryUserObject() throws Exception {
    DirectoryUserObjectSessionFacade dusf = new DirectoryUserObjectSessionFacade(sessionController);
    dusf.setAdminEnabled(false);
    dusf.setDescription("testuser_sessionFacade");
    dusf.setUserName("testusersessionfacade");
    // The email address list is a plain array; this run passes a single entry.
    dusf.setEmailAddresses(new String[] { "testusersessionfacade" });
    dusf.setFamilyName("FamilyName");
    dusf.setGivenName("GivenName");
    dusf.setLanguage("de");
    dusf.setPassWord("hallo");
    dusf.setWithTransaction(true);
    DirectoryUserObjectClientBean du = (DirectoryUserObjectClientBean) dusf.create();

    System.err.println("user : " + du.getId());
  }

  /**
   * Deletes the user xx1 if it exists; that name is the one testUpdateDirectoryUserObject assigns,
   * so create, update and delete form a chain in that order.
   */
  private void testDeleteDirectoryUserObject() throws Exception {
    DirectoryUserObjectClientBean ducb = sessionController.getUserByName("xx1");
    if (ducb != null) {
      // Delete options travel on a definition obtained from the bean itself, not on a facade.
      DirectoryUserObjectClientBeanDefinition def = (DirectoryUserObjectClientBeanDefinition) ducb.getNewDefinition(sessionController);
      def.setSystemOption("deleteUserHome", "");
      // Passes the current login user as the childUser option of the delete.
      def.setSystemOption("childUser", sessionController.getLoginUser());
      ducb.delete(def);
    }
  }

  /**
   * Rebuilds the login user's profiles for Application_1: clears them, creates three keys, changes
   * one value, then clears them again.
   */
  private void testAppUserProfileObject() throws Exception {
    AppUserProfileObjectClientBean aupocb = null;

    // Removing existing profiles first means the run starts with none for this application; a null
    // array is skipped.
    AppUserProfileObjectClientBean[] aupocbArr = sessionController.getLoginUser().getApplicationUserProfiles("Application_1");
    if (aupocbArr != null) {
      int len = aupocbArr.length;
      for (int i = 0; i < len; i++) {
        aupocbArr[i].delete();
      }
    }

    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    auposf.setApplication("Application_1");
    auposf.setKeyword("Application_1.key_1");
    auposf.setValue("Value_1");
    // Each key uses its own facade; key_1 to key_3 get Value_1 to Value_3.
    aupocb = (AppUserProfileObjectClientBean) auposf.create();

    auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    auposf.setApplication("Application_1");
    auposf.setKeyword("Application_1.key_2");
    auposf.setValue("Value_2");
    aupocb = (AppUserProfileObjectClientBean) auposf.create();

    auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    auposf.setApplication("Application_1");
    auposf.setKeyword("Application_1.key_3");
    auposf.setValue("Value_3");
    aupocb = (AppUserProfileObjectClientBean) auposf.create();

    // Re-reads key_1 from the login user, so the update works on the stored profile rather than
    // the bean returned by create.
    aupocb = sessionController.getLoginUser().getApplicationUserProfile("Application_1", "Application_1.key_1");
    auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    // This overload takes the object id as a string, built from the long value of the profile's
    // id.
    auposf.setGlobalObject("" + aupocb.getId().longValue());
    // Only the value is changed, so key_1 ends up holding Value_3.1 until the cleanup below.
    auposf.setValue("Value_3.1");
    aupocb = (AppUserProfileObjectClientBean) auposf.update();

    // Fetches the profiles again and deletes every one, so the run leaves none behind for
    // Application_1.
    aupocbArr = sessionController.getLoginUser().getApplicationUserProfiles("Application_1");
    if (aupocbArr != null) {
      int len = aupocbArr.length;
      for (int i = 0; i < len; i++) {
        aupocbArr[i].delete();
      }
    }
  }

  /**
   * Recreates the folder /NoteTestFolderSessionFacade under the root folder, creates a note with
   * content and two links, attaches the note to the folder and prints the folder's XML.
   */
  private void testNoteObject() throws Exception {
    FolderObjectClientBean oldTest = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/NoteTestFolderSessionFacade");
    // Deleting a leftover folder from an earlier run comes before creating the folder again under
    // the same name.
    if (oldTest != null) {
      SuperObjectClientBeanDefinition oldDef = oldTest.getNewDefinition(sessionController);
      // The delete is given the root folder as parentFolderOfDeleteObject, the folder the test
      // folder was created in.
      oldDef.setSystemOption("parentFolderOfDeleteObject", sessionController.getRootFolder());
      oldTest.delete(oldDef);
    }

    new NoteObjectSessionFacade(sessionController);

    FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);
    fosf.setWithTransaction(true);
    fosf.setDestinationFolder(sessionController.getRootFolder());
    fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "NoteTestFolderSessionFacade");
    FolderObjectClientBean noteObject = (FolderObjectClientBean) fosf.create();

    NoteObjectSessionFacade nosf = new NoteObjectSessionFacade(sessionController);
    nosf.setWithTransaction(true);
    nosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "MeineNotiz1");
    nosf.setContentStream(su.stringToStream("Hier ist der content"));
    // Each link is one string whose fields are joined by ||; the second array argument is passed
    // empty.
    nosf.setLinks(new String[] { "-1||create||http://www.hersteller.example||Hersteller Homepage", "-1||create||http://www.hersteller-de.example||Hersteller Homepage" }, new String[] {});
    NoteObjectClientBean nocb = (NoteObjectClientBean) nosf.create();

    // The note is created on its own and only then bound to the folder through setNote on the
    // folder bean.
    noteObject.setNote(nocb);

    System.err.println(noteObject.getParseableXml(false));
  }

  /**
   * Renames the user testusersessionfacade to xx1 and changes its other details, so
   * testCreateDirectoryUserObject must have run first.
   */
  private void testUpdateDirectoryUserObject() throws Exception {
    DirectoryUserObjectSessionFacade dusf = new DirectoryUserObjectSessionFacade(sessionController);
    dusf.setAdminEnabled(false);
    dusf.setDescription("xxxxx");
    dusf.setUserName("xx1");
    dusf.setEmailAddresses(new String[] { "xx1@mail.example" });
    dusf.setFamilyName("FamilyNameX");
    dusf.setGivenName("GivenNameX");
    dusf.setLanguage("en");
    dusf.setPassWord("hallo22");
    dusf.setWithTransaction(true);
    // The user to update is looked up by its old name; setting xx1 above does not affect this
    // lookup.
    dusf.setGlobalObject(sessionController.getUserByName("testusersessionfacade"));
    DirectoryUserObjectClientBean du = (DirectoryUserObjectClientBean) dusf.update();

    System.err.println("user : " + du.getId());
  }

  /**
   * Clears the AnyObject relations on /Test/1/3, then creates relations from it twice with
   * different target lists, printing its XML after each step.
   */
  private void testCreateAnyObjRelations() throws Exception {
    GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath("/Test/1/3");
    // Removing every rightward relation of this class first means the printed XML shows only the
    // relations this test creates.
    gocb.removeRelationship(gocb.getRightwardRelations(AnyObjectRelationObjectClientBean.CLASS_NAME));
    System.err.println(gocb.getParseableXml(false));

    GlobalObjectClientBean gocb2 = sessionController.findGlobalObjectByPath("/Test/1/2");
    GlobalObjectClientBean gocb1 = sessionController.findGlobalObjectByPath("/Test/1");

    String[] relObjects = new String[2];

    // Entries use the id||text form, the format SessionFacade.getHashtableFromObjectList reads,
    // keeping only the id before the first ||.
    relObjects[0] = "" + gocb2.getId() + "||kjh kj kj";
    relObjects[1] = "" + gocb1.getId() + "||kjh kj kj";

    RelationObjectSessionFacade rsf = new RelationObjectSessionFacade(sessionController);
    rsf.setWithTransaction(true);
    // The relation type is set by the definition; here AnyObject relations are created.
    rsf.setRelationObjectClientBeanDefinition(new AnyObjectRelationObjectClientBeanDefinition(sessionController));
    rsf.setGlobalObject(gocb);
    rsf.setRelationObjectList(relObjects);
    rsf.create();

    System.err.println(gocb.getParseableXml(false));

    GlobalObjectClientBean gocbT = sessionController.findGlobalObjectByPath("/Test");
    // The array is reused; gocb2 appears again, so the second create names a target gocb was
    // already related to in the first run, plus /Test.
    relObjects[0] = "" + gocb2.getId() + "||kjh kj kj";
    relObjects[1] = "" + gocbT.getId() + "||kjh kj kj";
    rsf = new RelationObjectSessionFacade(sessionController);
    rsf.setWithTransaction(true);
    rsf.setRelationObjectClientBeanDefinition(new AnyObjectRelationObjectClientBeanDefinition(sessionController));
    rsf.setGlobalObject(gocb);
    rsf.setRelationObjectList(relObjects);
    rsf.create();

    System.err.println(gocb.getParseableXml(false));
  }

  /**
   * Connects with the system user and password from RoiProperties and runs the group update
   * scenario.
   */
  public static void main(String[] args) {
    System.err.println("Starte Programm");

    try {
      (new Date()).getTime();
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      // The module info string identifies this program in the credential passed to connect.
      credential.setModulInfo("TestSessionFacade");

      // Fails with an exception, caught below, if the login or connection does not succeed.
      SessionController sessionController = SessionController.connect(credential);
      TestSessionFacade testSessionFacade = new TestSessionFacade(sessionController);

      // Scenarios are chosen by editing this call; the order matters where one scenario relies on
      // objects another creates.
      testSessionFacade.testUpdateDirectoryGroupObject();

      System.err.println("Thats it!");

    } catch (Exception e) {
      // Any failure prints the stack trace to stderr and the message to stdout; main then returns
      // normally.
      e.printStackTrace();
      System.out.println("Exception: " + e.getMessage());
    }

  }

}
