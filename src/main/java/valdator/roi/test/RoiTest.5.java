package valdator.roi.test;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import java.util.Hashtable;

public class RoiTest extends TestLowLevel {

  private void testCreateAndDeletePropertyBundle(String offset, String path) throws Exception {
    System.err.println("testCreateAndDeletePropertyBundle : ");
    String testproperty = "Roi-Test-PropertyBundle";

    PropertyBundleObjectClientBean property = null;
    Hashtable startHash = null;
    RoiTransactionHandler rth = null;
    // Every transaction in this class follows the same rule: rth is set to null right after end(),
    // so the finally block only aborts a transaction that did not finish.
    try {
      rth = new RoiTransactionHandler();
      rth.begin();

      // Any bundle left over from an earlier run is removed before the start counts are taken, so
      // the counts after the final delete can be compared with them.
      property =
        (PropertyBundleObjectClientBean) sessionController
          .findGlobalObjectByPath("/valdator/roi/Administration/Properties/"
            + testproperty);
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
        // Deleting the imported bundle should bring every table count back to startHash. If the
        // bundle was never created, the counts are still compared.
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
   * Both guest sessions log in as the same guest user. The lock checks below therefore expect a
   * lock to be bound to the session that took it, not to the user name.
   */
  private void testLockAndUnlock() throws Exception {
    System.err.println("testLockAndUnlock : ");
    RoiTransactionHandler rth = null;

    RoiProperties rp = new RoiProperties();
    SessionController sessionControllerGuest_1 =
      login(rp.getRoiGuestUser(), rp.getRoiGuestPassword());
    SessionController sessionControllerGuest_2 =
      login(rp.getRoiGuestUser(), rp.getRoiGuestPassword());

    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      String name = "MyLockAndUnlockTestFolderObject";

      // Any folder left over from an earlier run is removed and committed in its own transaction
      // before the new folder is created.
      FolderObjectClientBean folder =
        (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/" + name);
      if (folder != null) folder.delete();
      rth.end();
      rth = null;

      rth = new RoiTransactionHandler();
      rth.begin();
      FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
      // The facade must not manage its own transaction here, because the create runs inside the
      // transaction begun just above and is committed by the end() that follows.
      facade.setWithTransaction(false);
      facade.setDestinationFolder(sessionController.getRootFolder());
      facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
      facade.setAccessControlList(sessionController.getAclByName("Public"));
      folder = (FolderObjectClientBean) facade.create();

      System.err.println("LockState = " + folder.getLockState());
      // The lock is committed before the next state print, so that print shows the state after the
      // commit.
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
      // The admin session locks the folder again, so the guest_1 edit below is expected to be
      // refused.
      folder.lock();
      rth.end();
      rth = null;

      FolderObjectClientBean folderGuest_1 =
        (FolderObjectClientBean) sessionControllerGuest_1.findGlobalObjectByPath("/" + name);
      FolderObjectClientBean folderGuest_2 =
        (FolderObjectClientBean) sessionControllerGuest_2.findGlobalObjectByPath("/" + name);
      // Here an exception is the expected outcome. If none is thrown, rth stays set and the
      // finally block aborts the change, so nothing is committed either way.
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
      // guest_1 takes the lock with argument 4. After that, guest_2 is expected to be refused,
      // while guest_1 (the holder) is expected to be allowed.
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

      // A failure here is only printed as ERROR; the test goes on.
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
      // This lock() call is the one the next message reports as HARDLOCK.
      folderGuest_2.lock();
      rth.end();
      rth = null;
      System.err.println("guest_2 sperrt das Object mit HARDLOCK");
      System.err.println("LockState = " + folderGuest_1.getLockState());
      System.err.println("LockState = " + folder.getLockState());
      System.err.println("LockState = " + folderGuest_2.getLockState());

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

      // The admin session is expected to edit the folder while guest_2 holds the lock, and then to
      // release that lock itself.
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
      // The guest sessions are disconnected whether the test passed or failed, and errors from
      // disconnecting are ignored.
      try {
        sessionControllerGuest_1.disconnect();
        sessionControllerGuest_2.disconnect();
      } catch (Exception e) {
      }
    }
  }

  private void testCreateAndDeleteUser(String offset, String path) throws Exception {
    System.err.println("testCreateAndDeleteUser : ");
    String testuser = "roi-testuser-xx2.2";
    FolderObjectClientBean focbTestFolder = null;
    String testFolderPath = "/" + testuser + "TESTFOLDER1";
    Hashtable startHash = null;

    RoiTransactionHandler rth = null;
    try {
      // The first transaction removes leftovers, records the start counts, imports the test user
      // and creates the test folder with the Public ACL. All of this is committed before the test
      // user logs in.
      rth = new RoiTransactionHandler();
      rth.begin();
      focbTestFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(testFolderPath);
      if (focbTestFolder != null) focbTestFolder.delete();

      deleteTestUser(sessionController, testuser);

      startHash = sessionController.getAllTableCount();

      importXMLToRoi(offset + path);

      RoiFileSystem rfsSystem = new RoiFileSystem(sessionController);
      focbTestFolder = rfsSystem.createFullpath(testFolderPath);
      focbTestFolder.setAcl(sessionController.getAclByName("Public"));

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

    // The test user logs in with its own name as the password.
    SessionController sessionControllerTestUser = login(testuser, testuser);
    RoiFileSystem rfs = new RoiFileSystem(sessionControllerTestUser);

    FolderObjectClientBean focb = null;
    // Creating a folder in the root is expected to fail for the test user. If it succeeds, focb is
    // non-null and is reported and deleted below.
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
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
      if (focb != null) {
        System.err.println("User darf nicht im Root anlegen : ERROR");
        focb.delete();
      }

      // This folder is created through the test user's session inside the Public test folder.
      // setName(getName()) writes the object once through that session.
      focb = rfs.createFullpath(testFolderPath + "/" + testuser);
      focb.setName(focb.getName());
      printEmailFromTestUser(sessionController, testuser);
      deleteTestUser(sessionController, testuser);

      // The user has just been deleted, so the folder is looked up again through the admin
      // session.
      focb =
        (FolderObjectClientBean) sessionController.findGlobalObjectByPath(testFolderPath
          + "/"
          + testuser);

      // After the user is deleted, creator, last modifier and owner are all expected to be the
      // admin session's login user. That user is the one deleteTestUser passes as "childUser".
      checkCreator(focb, sessionController.getLoginUser());

      checkLastModifirer(focb, sessionController.getLoginUser());
      checkOwner(focb, sessionController.getLoginUser());

      focb.delete();
      focbTestFolder.delete();

      // Both folders and the user have been deleted by now, so the counts are expected to match
      // startHash.
      Hashtable hash = sessionController.getAllTableCount();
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
   * Does nothing when no user has this name, so it can be called both before the import and after
   * the test. The user is deleted through a definition that carries the options "deleteUserHome"
   * and "childUser".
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
   * Prints every e-mail profile of the user and then the default one. Nothing is printed if the
   * user does not exist.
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
      // Test objects are removed both before the import and after it. The same start counts then
      // serve both the row check and the final comparison.
      deleteAllTestObjects();

      Hashtable startHash = sessionController.getAllTableCount();

      importXMLToRoi(offset + path);

      Hashtable hash = sessionController.getAllTableCount();

      Long anzAclUserTable = (Long) hash.get("ACLUSERTABLE");
      Long anzStartAclUserTable = (Long) startHash.get("ACLUSERTABLE");
      long anz = anzAclUserTable.longValue() - anzStartAclUserTable.longValue();
      // The import is expected to add exactly 18 rows to ACLUSERTABLE. A different count is
      // printed as ERROR, not thrown, so the cleanup below still runs.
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

      // This block closes with abort() rather than end(), and rth is cleared so the finally block
      // does not abort a second time.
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
   * The two test folders are removed first, then groups G6 down to G1, then the ACLs. Each helper
   * skips names it cannot find, so this can run on partial leftovers.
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

  private void deleteObjectByPath(String path) throws Exception {
    GlobalObjectClientBean go = sessionController.findGlobalObjectByPath(path);
    if (go != null) go.delete();
  }

  private void deleteAcl(String aclName) throws Exception {
    AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);
    if (acl != null) acl.delete();
  }

}
