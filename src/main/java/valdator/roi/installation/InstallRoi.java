/*
 * Runs a server installation or update inside one RoiTransactionHandler transaction: it logs in
 * with the given administrative credentials, creates database object classes from XML files under
 * the base directory, imports two file trees, parses XML documents into repository paths, creates
 * the guest user if absent and moves the roi and guest users into the SystemUser folder. The
 * instance serves as its own ClassBasedAuthInterface and CryptKeyAuthInterface, and the
 * constructor raises each flag only around the steps that need it. Every step runs from the
 * constructor; main only builds the three arguments. Any exception stops the sequence, is printed,
 * and leads to an abort of the transaction.
 */
package valdator.roi.installation;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.ClassBasedAuthInterface;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

import java.io.Serializable;
import java.util.Date;

/**
 * This class provides the installation process for the valdator ROI Server<br/>
 * <br/>
 * 
 */
public class InstallRoi implements Serializable, ClassBasedAuthInterface, CryptKeyAuthInterface
{
  /**
   * Read through isClassBasedAuthActive while this instance is passed as the auth object to
   * newConnect; true only from just before login until the outer finally block. Being transient,
   * it is false again after deserialization.
   */
  private transient boolean classBasedAuthActive = false;
  /**
   * Read through isPrivilegedForCrypting; true only while cryptKeyController.registerClass runs,
   * and reset by its own finally block even if that call throws.
   */
  private transient boolean privilegedForCrypting = false;

  /**
   * Public constructor
   * 
   * @param args[0]
   *          username of administrative roi user <br/>
   *          args[1] : password for administrative roi user <br/>
   *          args[2] : basedir <br/>
   * 
   */
  public InstallRoi(String[] args)
  {
    // Starts as null so the finally block can tell whether a transaction was created and not yet
    // ended.
    RoiTransactionHandler rth = null;

    // Too few entries in args surface here as an ArrayIndexOutOfBoundsException. With two entries
    // the login succeeds and the failure comes at the first args[2] use, which still ends in the
    // catch and an abort.
    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();

      new RoiProperties();
      // Set before newConnect receives this instance, so the connection sees class-based auth as
      // active for the rest of the installation.
      classBasedAuthActive = true;
      InstallUtil iu = new InstallUtil();
      SessionController sessionController = null;
      // Start time for the elapsed-time message printed after the last step.
      long time1 = new Date().getTime();

      // The session opened here is passed to every later call, so all objects are created under
      // this login and inside the transaction begun above.
      sessionController = iu.newConnect(args[0], args[1], this);

      new RoiFileSystem(sessionController);

      // Built before any object class is created, but used only after the cycle-checker step.
      ImportFileStructure ifs = new ImportFileStructure(sessionController);

      // create database-objects for all given parameter
      //
      iu.createDBObject(sessionController, "FIRSTASSOCIATEDRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/FirstAssociatedRelationObject.xml"));
      iu.createDBObject(sessionController, "ACCESSCOUNTERUSEROBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AccessCounterUserObject.xml"));
      iu.createDBObject(sessionController, "ACCESSCOUNTEROBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AccessCounterObject.xml"));
      iu.createDBObject(sessionController, "ATTACHMENTSRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AttachmentsRelationObject.xml"));
      iu.createDBObject(sessionController, "INFOUSERPROFILEOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/InfoUserProfileObject.xml"));
      iu.createDBObject(sessionController, "APPUSERPROFILEOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AppUserProfileObject.xml"));
      // Setting a dynamic update system variable
      // in order to rebuild the cycle checker
      RelationObjectClientBean[] roArr = sessionController.getRootFolder().getRightwardRelations(
          FolderPathRelationObjectClientBean.CLASS_NAME);

      // Nothing is rebuilt when the root folder has no such relations or a count other than
      // exactly two; only the first of the two relations is used.
      if (roArr != null)
      {
        int len = roArr.length;

        if (len == 2)
        {
          FolderPathRelationObjectClientBean fprocb = (FolderPathRelationObjectClientBean) roArr[0];
          // The definition is taken from the relation itself, so the system option set below
          // applies to a fresh definition and not to a shared one.
          FolderPathRelationObjectClientBeanDefinition def = (FolderPathRelationObjectClientBeanDefinition) fprocb
              .getNewDefinition(sessionController);
          def.setSystemOption("RebuildCycleChecker", "");
          // Passes the definition that carries the RebuildCycleChecker option to the relation's
          // rebuild call.
          fprocb.rebuildCycleCeck(def);
        }
      }

      // The base directory is joined to the mapped path by plain string concatenation, with no
      // separator added here; the tree is imported into /Administration.
      ifs.importFileStructure(args[2] + iu.mapPathToOS("/installation/files"), "/Administration");
      // the script libraries (require and the modules it loads) into /valdator/roi/Scripting
      ifs.importFileStructure(args[2] + iu.mapPathToOS("/installation/scripting"), "/valdator/roi/Scripting");

      // Created only after both file imports, unlike the object classes before it.
      iu.createDBObject(sessionController, "CUSTOMACLOBJECT", args[2], iu.mapPathToOS("/installation/xml/CustomAclObject.xml"));

      // ---------standard obejcts----------------------
      iu.createDBObject(sessionController, "ANYOBJECTRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AnyObjectRelationObject.xml"));
      iu.createDBObject(sessionController, "ALLOCATIONRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AllocationRelationObject.xml"));
      iu.createDBObject(sessionController, "MAILOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/MailObject.xml"));
      iu.createDBObject(sessionController, "MAILDOCUMENTOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/MailDocumentObject.xml"));
      iu.createDBObject(sessionController, "ATTRIBUTERELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AttributeRelationObject.xml"));
      iu.createDBObject(sessionController, "MAILBODYRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/MailBodyRelationObject.xml"));
      iu.createDBObject(sessionController, "MAILATTACHMENTSRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/MailAttachmentsRelationObject.xml"));
      iu.createDBObject(sessionController, "MAILMSGRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/MailMsgRelationObject.xml"));
      iu.createDBObject(sessionController, "DOCUMENTTEXTOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/DocumentTextObject.xml"));
      iu.createDBObject(sessionController, "DOCUMENTTEXTRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/DocumentTextRelationObject.xml"));
      iu.createDBObject(sessionController, "ATTRIBUTEXMLOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AttributeXMLObject.xml"));
      iu.createDBObject(sessionController, "ATTRIBUTEDTDOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AttributeDTDObject.xml"));
      iu.createDBObject(sessionController, "ATTRIBUTESEARCHOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/AttributeSearchObject.xml"));
      // These three documents are parsed after the attribute object classes above are created;
      // moving them earlier would parse them before those classes exist.
      iu.parseDocument(sessionController, "/Administration/GlobalAttributeDTD", args[2], iu
          .mapPathToOS("/installation/xml/AttributeAdministrationFolders.xml"));
      iu.parseDocument(sessionController, "/Administration/GlobalAttributeDTD/SuperDTD", args[2], iu
          .mapPathToOS("/installation/xml/AttributeSuperDTD.xml"));
      iu.parseDocument(sessionController, "/Administration/GlobalAttributeDTD/AttributeDTDDefaultSearchHierarchy",
          args[2], iu.mapPathToOS("/installation/xml/SearchObject.xml"));
      iu.createDBObject(sessionController, "LINKRELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/LinkRelationObject.xml"));
      iu.createDBObject(sessionController, "FILERELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/FileRelationObject.xml"));
      iu.createDBObject(sessionController, "MEDIARELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/MediaRelationObject.xml"));
      iu.createDBObject(sessionController, "NOTERELATIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/NoteRelationObject.xml"));
      iu.createDBObject(sessionController, "OBJECTFILEOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/ObjectFileObject.xml"));
      iu.createDBObject(sessionController, "OBJECTMEDIAOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/ObjectMediaObject.xml"));
      iu.createDBObject(sessionController, "NOTEFILEOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/NoteFileObject.xml"));
      iu.createDBObject(sessionController, "NOTEMEDIAOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/NoteMediaObject.xml"));
      iu.createDBObject(sessionController, "LINKOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/LinkObject.xml"));
      iu.createDBObject(sessionController, "NOTELINKOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/NoteLinkObject.xml"));
      iu.createDBObject(sessionController, "NOTEOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/NoteObject.xml"));
      iu.createDBObject(sessionController, "VERSIONOBJECT", args[2], iu
          .mapPathToOS("/installation/xml/VersionObject.xml"));
      // create folder /Administration/Version
      iu.parseDocument(sessionController, "/Administration/Version", args[2], iu
            .mapPathToOS("/installation/xml/CreateVersionObject.xml"));

      //initialize property system
      iu.createDBObject(sessionController, "PROPERTYBUNDLEOBJECT", args[2], iu.mapPathToOS("/installation/xml/PropertyBundleObject.xml"));
      // The property bundle class is created before the property class, keeping the bundle/entry
      // order also used for the metadb classes below.
      iu.createDBObject(sessionController, "PROPERTYOBJECT", args[2], iu.mapPathToOS("/installation/xml/PropertyObject.xml"));
      iu.createDBObject(sessionController, "MAILFILTEROBJECT", args[2], iu.mapPathToOS("/installation/xml/MailFilterObject.xml"));
      iu.createDBObject(sessionController, "RECYCLINGOBJECT", args[2], iu.mapPathToOS("/installation/xml/RecyclingObject.xml"));

      //initialize metadb property system
      iu.createDBObject(sessionController, "METADBPROPERTYBUNDLEOBJECT", args[2], iu.mapPathToOS("/installation/xml/MetaDbPropertyBundleObject.xml"));
      iu.createDBObject(sessionController, "METADBPROPERTYGROUPOBJECT", args[2], iu.mapPathToOS("/installation/xml/MetaDbPropertyGroupObject.xml"));
      iu.createDBObject(sessionController, "METADBPROPERTYENTRYOBJECT", args[2], iu.mapPathToOS("/installation/xml/MetaDbPropertyEntryObject.xml"));
      // The parse path differs per document; several calls below pass /DummyFolder or /Dummy
      // rather than a real target folder.
      iu.parseDocument(sessionController, "/valdator", args[2], iu.mapPathToOS("/installation/xml/CreatePropertyBundleAdminFolder.xml"));
      iu.parseDocument(sessionController, "/valdator/roi/Administration/Properties", args[2], iu.mapPathToOS("/installation/xml/CreateExplicitPropertyBundleAdminFolder.xml"));

      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/CreateMetaDbBasePath.xml"));
      // These four module registrations come after the metadb property classes and the base path
      // document above, keeping that order for their parsing.
      iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/dynawebservices", args[2], iu.mapPathToOS("/installation/xml/CreateDynaWebservicesBaseMetaDbProperties.xml"));
      iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/metadb", args[2], iu.mapPathToOS("/installation/xml/CreateMetaDbModuleMetaDbControl.xml"));
      iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/textindexservice", args[2], iu.mapPathToOS("/installation/xml/RegisterTextIndexService.xml"));
      iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/timephasedaction/control", args[2], iu.mapPathToOS("/installation/xml/RegisterTimePhasedAction.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterTimePhasedActionMoveTo.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterTimePhasedActionSetTimePhasedAction.xml"));

      // Each Register document is parsed in turn with the same session; a failure in any one skips
      // the rest through the outer catch.
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterCronJobService.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterStartup.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterScriptWorkers.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterIsFile.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterDocumentServiceConversions.xml"));
      iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterKeystore.xml"));

      //create guest user if not exists
      if (sessionController.getUserByName("guest") == null)
      {
        System.err.println("create user guest");
        // The bean is filled field by field and handed to createUser, which places the new user
        // under /valdator/roi/Administration/User.
        UserManagerBean userManagerBean = new UserManagerBean();

        userManagerBean.setCredentialManager("roi");
        userManagerBean.setUserName("guest");
        userManagerBean.setAdminEnabled(Boolean.FALSE);
        userManagerBean.setDescription("Guest User");
        // A new RoiProperties instance supplies the guest password at creation time; an existing
        // guest keeps its password because this branch is skipped.
        userManagerBean.setPassWord(new RoiProperties().getRoiGuestPassword());
        userManagerBean.setGivenName("Guest");
        userManagerBean.setFamilyName("User");
        userManagerBean.setDestinationFolder("/valdator/roi/Administration/User");
        sessionController.createUser(userManagerBean);
      } else
      {
        System.err.println("--> user guest available");
      }
      //updating user (all)
      System.err.println("update all User");
      UserManager userManager = new UserManager(sessionController);

      // Runs for existing users as well as for a guest created just above.
      userManager.updateAllUser();

      // Parsed before the two folder lookups below, which expect the SystemUser folder under the
      // User folder.
      iu.parseDocument(sessionController, "/valdator/roi/Administration/User", args[2], iu.mapPathToOS("/installation/xml/CreateSystemUserAdminFolder.xml"));

      // The casts fail with a ClassCastException outside the inner try blocks, which aborts the
      // whole installation through the outer catch.
      FolderObjectClientBean userFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/User");
      FolderObjectClientBean systemUserFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/User/SystemUser");
      // If no roi user exists, the getSystemFlags call throws a NullPointerException that ends the
      // installation through the outer catch.
      GlobalObjectClientBean userRoi = sessionController.getUserByName("roi");

      // UpdateRoiUser.xml is parsed only while the roi user's system flags are 0, so a rerun skips
      // it once the flags are non-zero.
      if (userRoi.getSystemFlags() == 0L)
      {
        iu.parseDocument(sessionController, "/roiguestdummyfolder", args[2], iu.mapPathToOS("/installation/xml/UpdateRoiUser.xml"));
      }
      // Failures while moving the user, including a null folder, are printed and the installation
      // continues. Removal from the User folder and adding to SystemUser are checked separately,
      // so rerunning does not add a duplicate.
      try
      {
        if (userFolder.getItem("roi") != null)
        {
          userFolder.removeItem(userRoi);
        }
        if (systemUserFolder.getItem("roi") == null)
        {
          systemUserFolder.addItem(userRoi);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
      
      // The guest user exists at this point because it is created above when missing.
      GlobalObjectClientBean userGuest = sessionController.getUserByName("guest");
      
      // Same rule as for roi: UpdateGuestUser.xml is parsed only while the guest's system flags
      // are 0.
      if (userGuest.getSystemFlags() == 0L)
      {
        iu.parseDocument(sessionController, "/roiguestdummyfolder", args[2], iu.mapPathToOS("/installation/xml/UpdateGuestUser.xml"));
      }
      // Moves the guest from the User folder into SystemUser in the same way as roi; errors are
      // printed without stopping the install.
      try
      {
        if (userFolder.getItem("guest") != null)
        {
          userFolder.removeItem(userGuest);
        }
        if (systemUserFolder.getItem("guest") == null)
        {
          systemUserFolder.addItem(userGuest);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
      
      
      //create new format objects for DWG ...
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateFormatObjectDWG.xml"));
      //create new format objects for VSD ...
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateFormatObjectVSD.xml"));

      //create folder for db settings and add the dbsetting object if not available in this folder.
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterDbSettings.xml"));

      // Four more registrations parsed in sequence under the same session and transaction.
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterTextIndexNotIndexedObjectNames.xml"));
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterTextIndexSyncData.xml"));
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterMailSearchClasses.xml"));
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterMailAsteriskSearchClasses.xml"));

      //create new format objects for OO 2.0 ...
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateFormatObjectsForOO2.0.xml"));

      //create folder for change history settings and add the history settings object if not available in this folder.
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterChangeHistory.xml"));

      //create folder for network access settings and add object if not available in this folder.
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterNetworkAccessSettingsSample.xml"));
      
      // Last document step before the crypt-key registration.
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateDeleteObjectsExpirationTime.xml"));
      
      // register important methods for roi global crypt key authorization
      CryptKeyController cryptKeyController = new CryptKeyController();
      
    	// The privileged flag is confined to the single registerClass call; the finally resets it
    	// even when registration throws, and the exception then reaches the outer catch.
    	try
		{
    		// for crypting
    		privilegedForCrypting = true;
    		// Passes this instance, so the registration can check isPrivilegedForCrypting while
    		// the flag is true.
    		cryptKeyController.registerClass("metadb", "valdator.roi.ejb.mbeans.MetaDbWarmupService", "master", this, sessionController);
		}
		finally
    	{
    		privilegedForCrypting = false;
    	}
      
      // Prints elapsed milliseconds since time1; for example, time1 = 1000 and a current time of
      // 4500 prints 3500.
      System.err.println("Benötigte Zeit : " + (new Date().getTime() - time1));
      
      // Reached only when every step succeeded; clearing rth afterwards stops the finally block
      // from aborting an ended transaction.
      rth.end();
      rth = null;
    } 
    catch (Exception e)
    {
      // The exception is not rethrown, so the constructor returns normally and main still prints
      // its end message after a failure.
      e.printStackTrace();
      System.out.println("Exception: " + e.getMessage());
    }
    finally
    {
      // Cleared on every exit path, so the instance no longer reports class-based auth as active
      // once construction is done.
      classBasedAuthActive = false;
      
      // Aborts only when rth is still set, meaning begin was attempted but end was not reached.
      // Errors from abort are ignored so they cannot replace the outcome already printed.
      try
      {
      	if (rth != null)
      	{
          rth.abort();
      		rth = null;
      	}
      }
      catch (Exception e)
      {
      	// don't care
      }
    }
  }

  /**
   * @throws Exception
   */
  private void installDBObjects(SessionController sessionController, String[] args) throws Exception
  {

  }

  /**
   * @see valdator.roi.ejb.common.ClassBasedAuthInterface#isClassBasedAuthActive()
   */
  @Override
  public boolean isClassBasedAuthActive()
  {

    // Returns the flag the constructor raises around the installation.
    return classBasedAuthActive;
  }

  /**
   * @see valdator.roi.ejb.common.CryptKeyAuthInterface#isPrivilegedForCrypting()
   */
  @Override
  public boolean isPrivilegedForCrypting()
  {
  	// True only during the crypt-key registration inside the constructor.
  	return privilegedForCrypting;
  }
  
  /**
   * 
   * @param args
   *          the command arguments
   * 
   */
  public static void main(String[] args)
  {
    // Builds the three constructor arguments: the system user and password come from
    // RoiProperties, and the base directory is the first argument (fixed here without one).
    String[] myArgs = new String[3];
    // Supplies the system user and password that the constructor uses for login.
    RoiProperties rp = new RoiProperties();

    myArgs[0] = rp.getRoiSystemUser();
    myArgs[1] = rp.getRoiSystemPassword();
    myArgs[2] = "c:\\projekte\\cvs\\agorum\\roi";
    // Only the first command-line argument is read; any further arguments are ignored.
    if (args.length > 0) myArgs[2] = args[0];
    // The constructor runs the whole installation and handles its own failures, so this returns
    // either way.
    new InstallRoi(myArgs);
    System.err.println("install end");
  }
}
