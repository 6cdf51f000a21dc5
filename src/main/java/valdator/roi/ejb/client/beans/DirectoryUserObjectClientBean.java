/*
 * Represents a directory user on the client side. Typed setters and getters store and read named
 * attributes through the inherited setAttribute and getAttribute. Profile-related data (primary,
 * info, email and application profiles, login dates, read-only mode) is fetched or changed through
 * the remote interface from getRemoteReference, together with the bean's sessionController.
 * Derived views such as the full name, the XML export and the search index attributes are built
 * from the info and email profiles. Overridden hooks restrict where users may be added, send an
 * add notification, guard the main admin's object against modification and reject trash-style
 * deletion. Profile pictures are found under MyAdmin/Profile in the user's home folder, and their
 * ids are kept in a shared cache keyed by user id.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.interfaces.remote.DirectoryUserObjectRemote;
import valdator.roi.search.SearchClass;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@ObjDoc(groups = ObjDoc.Group.USERMANAGEMENT, description = "Client Bean for the DirectoryUserObject Class")
public class DirectoryUserObjectClientBean extends DirectoryObjectClientBean implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String METADB_SYSTEM_OPTION = "UserMetaDbGroupPath";

  /**
   *   {@lucene:string}
   */
  public static String CLASS_NAME = "DIRECTORYUSEROBJECT";

  //====================================================================================
  //
  //  ATTRIBUTE NAMES
  //
  //====================================================================================

  /**
   *  {@simpleType:string}
   */
  public static String DISTINGUISHEDNAME_ATTRIBUTE = "DISTINGUISHEDNAME";

  /**
   *  {@simpleType:boolean}
   */
  public static String ADMINENABLED_ATTRIBUTE = "ADMINENABLED";

  /**
   *  {@simpleType:string}
   */
  public static String CREDENTIALMANAGER_ATTRIBUTE = "CREDENTIALMANAGER";

  /**
   *  {@simpleType:string}
   */
  public static String UNIQUENAME_ATTRIBUTE = "UNIQUENAME";

  /**
   *  {@simpleType:boolean}
   */
  public static String SYSTEMADMINENABLED_ATTRIBUTE = "SYSTEMADMINENABLED";

  /**
   *  {@simpleType:integer}
   */
  public static String USERSEQUENCE_ATTRIBUTE = "USERSEQUENCE";

  /**
   *  {@simpleType:DirectoryObjectClientBean}
   */
  public static String DEFAULTROLE_ATTRIBUTE = "DEFAULTROLE";

  /**
   *  {@simpleType:DirectoryObjectClientBean,selectBOX}
   */
  public static String ASSOCIATEDROLES_ATTRIBUTE = "ASSOCIATEDROLES";

  public static final long ROI_USER_ID = 11000L;

  //====================================================================================
  //
  //  METHODS
  //
  //====================================================================================

  public void setDistinguishedName(String value) throws Exception {
    // Each attribute setter wraps its value with AttributeValue.newAttributeValueObject and stores
    // it under one of the name constants above. DirectoryUserObjectClientBeanDefinition writes the
    // same keys, so values given at creation are the ones these getters read back.
    setAttribute(DISTINGUISHEDNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get distinguished name")
  public String getDistinguishedName() throws Exception {
    return getAttribute(DISTINGUISHEDNAME_ATTRIBUTE).getString();
  }

  public void setUserSequence(int value) throws Exception {
    setAttribute(USERSEQUENCE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get user sequence")
  public int getUserSequence() throws Exception {
    return getAttribute(USERSEQUENCE_ATTRIBUTE).getInteger();
  }

  public void setAdminenabled(boolean value) throws Exception {
    setAttribute(ADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get admin enabled")
  public boolean getAdminenabled() throws Exception {
    // Read as a boolean, matching the boolean AttributeValue written by setAdminenabled; the other
    // getters likewise unwrap with the accessor that matches their setter's type.
    AttributeValue av = getAttribute(ADMINENABLED_ATTRIBUTE);
    return av.getBoolean();
  }

  public void setDefaultRole(DirectoryObjectClientBean value) throws Exception {
    setAttribute(DEFAULTROLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get default role")
  public DirectoryObjectClientBean getDefaultRole() throws Exception {
    try {
      // The role reference is resolved through the bean's sessionController, so this fails when
      // that session cannot read the role. Any such exception is caught and the user itself is
      // returned in place of the role, instead of propagating.
      return getAttribute(DEFAULTROLE_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }
    catch (Exception e) {
      // no access to the role: fall back to the user itself
      System.err.println("could not get defaultRole User, no access");
      return this;
    }
  }

  public void setAssociatedRoles(DirectoryObjectClientBean value) throws Exception {
    setAttribute(ASSOCIATEDROLES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get associated roles")
  public DirectoryObjectClientBean getAssociatedRoles() throws Exception {
    try {
      // Unlike getDefaultRole, any failure here yields null rather than this user, so callers must
      // handle a null result.
      return getAttribute(ASSOCIATEDROLES_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }
    catch (Exception e) {
      return null;
    }
  }

  public void setCredentialManager(String value) throws Exception {
    setAttribute(CREDENTIALMANAGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get credentail manager")
  public String getCredentialManager() throws Exception {
    return getAttribute(CREDENTIALMANAGER_ATTRIBUTE).getString();
  }

  public void setUniqueName(String value) throws Exception {
    setAttribute(UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get unique name")
  public String getUniqueName() throws Exception {
    return getAttribute(UNIQUENAME_ATTRIBUTE).getString();
  }

  public void setSystemAdminEnabled(boolean value) throws Exception {
    setAttribute(SYSTEMADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get sysytem admin enabled")
  public boolean getSystemAdminEnabled() throws Exception {
    return getAttribute(SYSTEMADMINENABLED_ATTRIBUTE).getBoolean();
  }

  /**
   * searches all user profile objects that belong to this user
   */
  public GlobalObjectClientBean[] getUserProfileObjects() throws RemoteException, Exception {
    GlobalObjectClientBean[] goRet = null;
    // The search is fully configured (classes, join, filter, clause) before openSearch. It joins
    // the generic object class with the user profile class and keeps rows whose profile's
    // DIRECTORYUSEROBJECT attribute equals this user.
    SearchClass sc = new SearchClass(sessionController);
    sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, UserProfileObjectClientBean.CLASS_NAME });
    sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, UserProfileObjectClientBean.CLASS_NAME, null);
    sc.setAttributeEQUAL(UserProfileObjectClientBean.CLASS_NAME,
        UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, this, false);
    sc.setSearchClauseAND();
    // The second argument labels the search; results are read with getItems before closeSearch is
    // called.
    sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "DirectoryUserObjectClientBean.getUserProfileObjects");
    goRet = sc.getItems();
    sc.closeSearch();
    return goRet;
  }

  /**
   * fetch the primary user profile object
   */
  @ObjDocAttribute("get primary user profil")
  public PrimaryUserProfileObjectClientBean getPrimaryUserProfile() throws Exception {
    // This method and the deprecated spelling below call the same remote method, so they return
    // the same profile.
    return ((DirectoryUserObjectRemote) getRemoteReference()).getPrimrayUserProfile(sessionController, this);
  }

  /**
   * fetch the primary user profile object
   * @deprecated use getPrimaryUserProfile instead
   */
  @Deprecated
  public PrimaryUserProfileObjectClientBean getPrimrayUserProfile() throws Exception {
    return ((DirectoryUserObjectRemote) getRemoteReference()).getPrimrayUserProfile(sessionController, this);
  }

  /**
   * @return an array of EmailUserProfileObjectClientBean
   */
  public EmailUserProfileObjectClientBean[] getEmailUserProfiles() throws Exception {
    return ((DirectoryUserObjectRemote) getRemoteReference()).getEmailUserProfiles(sessionController, this);
  }

  /**
   * @return the InfoUserProfileObjectClientBean of this user
   */
  @ObjDocAttribute("get info user profile")
  public InfoUserProfileObjectClientBean getInfoUserProfile() throws Exception {
    return ((DirectoryUserObjectRemote) getRemoteReference()).getInfoUserProfile(sessionController, this);
  }

  /**
   * @param application
   * @return an array of AppUserProfileObjectClientBean
   */
  public AppUserProfileObjectClientBean[] getApplicationUserProfiles(String application) throws Exception {
    // Makes the same remote call as getApplicationUserProfile, but with the keyword left null, so
    // nothing narrows the result by keyword on this side.
    String value = null;
    return ((DirectoryUserObjectRemote) getRemoteReference()).getApplicationUserProfiles(sessionController, this,
        application, value);
  }

  /**
   * @param application
   * @param keyword
   * @return one AppUserProfileObjectClientBean specified by the application and the keyword parameter
   */
  public AppUserProfileObjectClientBean getApplicationUserProfile(String application, String keyword) throws Exception {
    AppUserProfileObjectClientBean[] arr = ((DirectoryUserObjectRemote) getRemoteReference())
        .getApplicationUserProfiles(sessionController, this, application, keyword);
    // Only the first element of the remote result is returned; a null result from the remote call
    // is passed on as null.
    return (arr == null) ? null : arr[0];
  }

  /**
   * @param application
   * @param keyword
   *          can have the "*" and "?" placeholders
   * @return an array of AppUserProfileObjectClientBean
   */
  public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(String application, String keyword)
      throws Exception {
    AppUserProfileObjectClientBean[] arr = ((DirectoryUserObjectRemote) getRemoteReference())
        .getApplicationUserProfilesWithWildcard(sessionController, this, application, keyword);
    return (arr == null) ? null : arr;
  }

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    // The definition is bound to the given controller and gets CLASS_NAME through the one-argument
    // constructor.
    return new DirectoryUserObjectClientBeanDefinition(sessionController);
  }

  /**
   * If it exists, the default email user profile object
   * can be obtained by this method.
   */
  public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController)
      throws Exception {
    // The remote lookup uses the controller passed in, not the bean's own sessionController field.
    return ((DirectoryUserObjectRemote) getRemoteReference()).getDefaultEmailUserProfile(sessionController, this);
  }

  /**
   * sets the email addresses of the user
   *
   * @param sessionController
   * @param addresses
   * @throws Exception
   */
  public void setEmailAddresses(SessionController sessionController, String[] addresses) throws Exception {
    ((DirectoryUserObjectRemote) getRemoteReference()).setEmailAddresses(sessionController, this, addresses);
  }

  /**
   * This method return the String-Representation of the fields.
   *
   * @return The XML-String (without XML Header).
   */
  @Override
  public @ObjDocAttribute("get xml of the client bean") String getXml() throws Exception {
    StringBuffer sb = new StringBuffer();
    // The parent's XML is requested with false, and this bean's closing tag is appended only at
    // the end, so the user-specific elements below sit inside the same element.
    sb.append(super.getXml(false));
    // infoUserProfile
    InfoUserProfileObjectClientBean infoUserProfile = getInfoUserProfile();
    // Each wrapper element is written even when its content is missing, giving an empty
    // INFOUSERPROFILE element when there is no info profile. Null entries in the email profile
    // array are skipped inside EMAILUSERPROFILES.
    sb.append("<INFOUSERPROFILE>\n");
    if (infoUserProfile != null)
      sb.append(infoUserProfile.getXml());
    sb.append("</INFOUSERPROFILE>\n");
    // emailuserProfileObjects
    EmailUserProfileObjectClientBean[] emailUserProfiles = getEmailUserProfiles();
    sb.append("<EMAILUSERPROFILES>\n");
    if (emailUserProfiles != null) {
      int len = emailUserProfiles.length;
      for (int i = 0; i < len; ++i) {
        if (emailUserProfiles[i] != null)
          sb.append(emailUserProfiles[i].getXml());
      }
    }
    sb.append("</EMAILUSERPROFILES>\n");
    // fullName
    sb.append("<FULLNAME>\n");
    // getFullName swallows its own errors, so a null here just leaves the FULLNAME element empty.
    String fullName = getFullName();
    if (fullName != null)
      sb.append(fullName);
    sb.append("</FULLNAME>\n");
    // Add end tag
    sb.append(getXMLEndTag(sessionController));
    return sb.toString();
  }

  /** {@inheritDoc} */
  @Override
  public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo,
      GlobalObjectClientBean ro, SuperObjectClientBeanDefinition relDef) throws Exception {

    // During synchronization the folder check is skipped and only the parent's checks run.
    if (!sessionController.isInSychronization()) {
      String pathPrefix = "/valdator/roi/administration/user";
      String loFolderPath = null;
      try {
        // Lower-casing makes the prefix test case-insensitive. For example,
        // /valdator/roi/Administration/User/Staff becomes /valdator/roi/administration/user/staff
        // and passes, while /valdator/roi/Other is rejected. If the path cannot be read, the
        // exception is ignored and the check is skipped.
        loFolderPath = lo.getAnyFolderPath().toLowerCase();
      }
      catch (Exception e) {}
      if (loFolderPath != null && (!loFolderPath.startsWith(pathPrefix))) {
        ExceptionUtils.handleException("Wrong folder for an user", "valdator.roi.remote.exception.WrongFolderForObject", 65);
      }
    }
    super.executeBeforeItemAdded(sessionController, lo, ro, relDef);
  }

  /** {@inheritDoc} */
  @Override
  public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo,
      GlobalObjectClientBean ro) throws Exception {
    // The hook runs for any item added to lo. Ids are compared as primitive long values, so two
    // distinct Long objects with the same id still match, and any added item that is not this user
    // is ignored.
    if (getId().longValue() != ro.getId().longValue()) {
      return; // the added item is not this user
    }
    System.err.println("executeAfterItemAdded : " + ro.getName());

    FolderObjectClientBean baseFolder = (FolderObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/roi/Administration/User");

    // The notification is sent only when the base folder resolves and lo reports folder paths; the
    // first of lo's folder paths becomes the destination.
    if (baseFolder != null) {
      String[] fullPath = lo.getAllFolderPath();

      if (fullPath != null) {
        DirectoryUserObjectSessionFacade facade2 = new DirectoryUserObjectSessionFacade(sessionController);
        // The facade runs the notification inside a transaction, with this user as the added
        // object.
        facade2.setWithTransaction(true);
        facade2.setGlobalObject(ro); /*DirectoryUserObjectClientBean is self*/
        facade2.setDestinationFolder((FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath[0]));
        facade2.addItemNotification();
      }
    }
  }

  /**
   * return the fullName of this user object
   */
  @ObjDocAttribute("get fullName of this user object")
  public String getFullName() throws Exception {
    String fullName = null;
    try {
      // Example: an info profile full name of "  Admin User  " yields "Admin User", while a blank
      // or null one falls back to the trimmed object name. Any exception, such as a failed profile
      // lookup, is swallowed and the value reached so far is returned, possibly null.
      fullName = getInfoUserProfile().getFullName();
      if (fullName != null)
        fullName = fullName.trim();
      if (fullName == null || fullName.length() == 0)
        fullName = getName().trim();
    }
    catch (Exception e) {}
    return fullName;
  }

  @Override
  public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
      throws Exception {
    // intentionally does nothing
  }

  /**
   * Getter for property readOnlyMode.
   */
  @ObjDocAttribute("Getter for property readOnlyMode.")
  public boolean getReadOnlyMode() throws Exception {
    // True when the SYSTEMFLAG_SPECIALBEHAVIOUR bit is set in the system flags. The setter below
    // changes the mode through the remote interface rather than editing the flags locally.
    return ((getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR) > 0);
  }

  /**
   * Setter for property readOnlyMode.
   */
  public void setReadOnlyMode(boolean readOnlyMode) throws Exception {
    ((DirectoryUserObjectRemote) getRemoteReference()).setReadOnlyMode(sessionController, this, readOnlyMode);
  }

  @Deprecated
  public String getHomePath() throws Exception {
    // Built from the name only; for example, a user named alice gives /Home/alice. It does not use
    // the home folder lookup that the profile picture methods use.
    return "/Home/" + getName();
  }

  /**
   *  get the allowed quota for the user (can also depend on the group)<br />
   *  this is not the direct attached quota for the user!
   */
  @ObjDocAttribute("get the allowed quota for the user (can also depend on the group)<br />" +
      "this is not the direct attached quota for the user!")
  public long getQuotaAllocatedStorage() throws Exception {
    return QuotaHelper.getAllocatedSpace(sessionController, this);
  }

  /**
   * get the given name (first name) of the user
   */
  @ObjDocAttribute("get the given name (first name) of the user")
  public String getGivenName() throws Exception {
    // Each of the name and language accessors below fetches the info profile again through the
    // remote call, so every get or set costs one round trip plus the profile's own work.
    return getInfoUserProfile().getGivenName();
  }

  /**
   * set the given name (first name) of the user
   */
  @ObjDocAttribute("set the given name (first name) of the user")
  public void setGivenName(String value) throws Exception {
    getInfoUserProfile().setGivenName(value);
  }

  /**
   * get the family name of the user
   */
  @ObjDocAttribute("get the family name of the user")
  public String getFamilyName() throws Exception {
    return getInfoUserProfile().getFamilyName();
  }

  /**
   * set the family name of the user
   */
  @ObjDocAttribute("set the family name of the user")
  public void setFamilyName(String value) throws Exception {
    getInfoUserProfile().setFamilyName(value);
  }

  /**
   * get the language of the user (e.g. en, de, ...
   */
  @ObjDocAttribute("get the language of the user (e.g. en, de, ...")
  public String getLanguage() throws Exception {
    return getInfoUserProfile().getLanguage();
  }

  /**
   * set the language of the user (e.g. en, de, ...
   */
  @ObjDocAttribute("set the language of the user (e.g. en, de, ...")
  public void setLanguage(String value) throws Exception {
    getInfoUserProfile().setLanguage(value);
  }

  /**
   * get the email addresses of the user
   */
  @ObjDocAttribute("get the email addresses of the user")
  public String[] getEmailAddresses() throws Exception {
    // Holds one entry per email profile, in the order the remote call returns them; a user without
    // profiles yields an empty array rather than null.
    List<String> mailAddresses = new ArrayList<String>();
    EmailUserProfileObjectClientBean[] emailProfiles = getEmailUserProfiles();
    if (emailProfiles != null) {
      for (EmailUserProfileObjectClientBean emailProfile : emailProfiles) {
        mailAddresses.add(emailProfile.getEmailAddress());
      }
    }
    return mailAddresses.toArray(new String[0]);
  }

  /**
   * set the email addresses of the user
   */
  @ObjDocAttribute("set the email addresses of the user")
  public void setEmailAddresses(String[] values) throws Exception {
    ((DirectoryUserObjectRemote) getRemoteReference()).setEmailAddresses(sessionController, this, values);
  }

  /** 
   * get the consumed storage of this user 
   */
  @ObjDocAttribute("get the consumed storage of this user")
  public long getQuotaConsumedStorage() throws Exception {
    return QuotaHelper.getConsumedSpace(sessionController, this);
  }

  /**
   * get the last login date from this user (not the active one)
   */
  @ObjDocAttribute("get the last login date from this user (not the active one)")
  public Date getLastLoginDate() throws Exception {
    // Makes the same remote call as getCurrentLoginDate; only the boolean flag differs, false here
    // and true there.
    return ((DirectoryUserObjectRemote) getRemoteReference()).getLastLoginDate(sessionController, this, false);
  }

  /**
   * get the current login date from this user (the active one or the last one)
   * 
   * @return the current or last login date
   */
  @ObjDocAttribute("get the current login date from this user (the active one or the last one)")
  public Date getCurrentLoginDate() throws Exception {
    return ((DirectoryUserObjectRemote) getRemoteReference()).getLastLoginDate(sessionController, this, true);
  }

  /*
   * Storage for the profile pictures of a user
   */
  private static GenericCache getProfilePictureCache() {
    // The cache is looked up by name on every call, so getProfilePicture and setProfilePicture
    // share entries whose keys are user ids and whose values are picture object ids.
    return GenericCache.getInstance("ProfilePictureCache", Integer.MAX_VALUE, 10000, 600000);
  }

  /**
   * get the user's profile picture
   * 
   * @return a FileObjectClientBean or null, if not set
   */
  @ObjDocAttribute("get the user's profile picture")
  public FileObjectClientBean getProfilePicture() throws Exception {
    GenericCache gc = getProfilePictureCache();
    Long ppId;
    // A cached id is used only if the caller's session can still load that object; if loading
    // fails or returns null, the folder is scanned again below.
    if (gc.contains(getId())) {
      ppId = (Long) gc.get(getId());
      // -1 marks a user without profile picture
      if (ppId == -1)
        return null;
      FileObjectClientBean fo = null;
      try {
        fo = (FileObjectClientBean) sessionController.getGlobalObjectById(ppId);
      }
      catch (Exception e) {}
      if (fo != null)
        return fo;
    }

    // The folder scan uses an admin session so the user's home folder can be browsed, but the
    // picture itself is returned through the caller's sessionController.
    SessionController scAdmin = SessionControllerAdmin.getService("ProfilePicture");
    DirectoryUserObjectClientBean usrCpy = (DirectoryUserObjectClientBean) scAdmin.getGlobalObjectById(this.getId());
    FolderObjectClientBean home = SessionController.getHomeFolder(usrCpy);
    home = (FolderObjectClientBean) home.getItem("MyAdmin");
    FolderObjectClientBean profileFolder = null;
    // Both MyAdmin and Profile must exist; a missing folder at either level ends in the no-picture
    // case.
    if (home != null && home.hasItem("Profile")) {
      profileFolder = (FolderObjectClientBean) home.getItem("Profile");
    }
    if (profileFolder != null) {
      GlobalObjectClientBean[] profilePics = profileFolder.getItems();
      if (profilePics != null) {
        for (GlobalObjectClientBean profilePic : profilePics) {
          // The first item whose name starts with "picture." wins, matching the name
          // setProfilePicture gives new files; its id is cached before the object is returned.
          if (profilePic.getName().startsWith("picture.")) {
            ppId = profilePic.getId();
            gc.put(this.getId(), ppId);
            return (FileObjectClientBean) sessionController.getGlobalObjectById(ppId);
          }
        }
      }
    }
    gc.put(this.getId(), -1L);
    return null;
  }

  /**
   * set the user's profile picture
   */
  @ObjDocAttribute("set the user's profile picture")
  public void setProfilePicture(FileObjectClientBean picture) throws Exception {
    // Calling getProfilePicture first finds any existing picture to overwrite and refreshes this
    // user's cache entry.
    FileObjectClientBean profPic = getProfilePicture();
    if (profPic == null) { // create the picture file in "MyAdmin/Profile" of the user's home folder
      FolderObjectClientBean home = SessionController.getHomeFolder(this);
      RoiFileSystem rfs = new RoiFileSystem(getSessionController());
      // Creates the MyAdmin/Profile folders under the home folder as needed, giving them the home
      // folder's ACL.
      FolderObjectClientBean profFolder = rfs.createFullpath("MyAdmin/Profile", home, home.getAcl(), true);
      FileObjectClientBeanDefinition fDef = new FileObjectClientBeanDefinition(getSessionController());
      // Example: a source file with extension png becomes picture.png, which the prefix match in
      // getProfilePicture will find.
      fDef.setName("picture." + picture.getNameExtension());
      fDef.setAddToFolderOption(profFolder);

      profPic = (FileObjectClientBean) sessionController.createGlobalObject(fDef);

      profPic.setContent(picture.getContentStream());
    } else {
      profPic.setContent(picture.getContentStream());
    }
    // Both branches end with the Published ACL on the picture, whether it was newly created or
    // reused.
    profPic.setAcl(getSessionController().getAclByName("Published"));
    
    GenericCache gc = getProfilePictureCache();
    // Overwrites any -1 marker so later reads go straight to the new picture id.
    gc.put(this.getId(), profPic.getId());
  }

  /**
   * get the user's profile picture as a stream
   * @return the default profile picture if no picture was set
   */
  @ObjDocAttribute("get the user's profile picture as a stream")
  public InputStream getProfilePictureContent() throws Exception {
    ContentInterface ci = this.getProfilePicture();
    if (ci == null) {
      // When no picture is found, a default image is read from a path under the
      // jboss.server.home.dir system property.
      return new FileInputStream(System.getProperty("jboss.server.home.dir") + "/deploy/roi.ear/roiwebui.war/home_module/img/profilepicture-default.png");
    }
    else {
      return ci.getContentStream();
    }
  }

  /**
   * set the user's profile picture
   */
  public void setProfilePicture(FileObjectClientBean picture, boolean deleteSource) throws Exception {
    // The content is copied before the source is deleted; reversing these steps would leave
    // nothing to copy.
    setProfilePicture(picture);
    if (deleteSource)
      picture.delete();
  }

  /** {@inheritDoc} */
  @Override
  public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject)
      throws Exception {
    // The parent's attributes are filled first; then the info and email profiles add their own to
    // the same map, followed by the user-level keys.
    super.fillIndexAttributes(attributes, mainObject);
    // infoProfile
    InfoUserProfileObjectClientBean infoProfile = getInfoUserProfile();
    if (infoProfile != null) {
      infoProfile.fillIndexAttributes(attributes, mainObject);
    }

    // emailProfiles
    EmailUserProfileObjectClientBean[] emailProfiles = getEmailUserProfiles();
    List<String> emailAddresses = new ArrayList<String>();
    if (emailProfiles != null) {
      for (EmailUserProfileObjectClientBean emailProfile : emailProfiles) {
        emailProfile.fillIndexAttributes(attributes, mainObject);
        emailAddresses.add(emailProfile.getEmailAddress());
      }
    }
    // The combined emailaddresses entry is added only when at least one email profile exists.
    if (!emailAddresses.isEmpty()) {
      AttributeInfo.put(attributes, "emailaddresses", emailAddresses);
    }

    // index user specific attributes
    AttributeInfo.put(attributes, "readonlymode", getReadOnlyMode()); // Boolean
    // getFullName may return null; this value and the login dates go through
    // AttributeInfo.getFromObject, while the read-only boolean is put directly.
    AttributeInfo.put(attributes, "fullname", AttributeInfo.getFromObject(getFullName())); // String
    AttributeInfo.put(attributes, "lastlogindate", AttributeInfo.getFromObject(getLastLoginDate())); // Date
    AttributeInfo.put(attributes, "currentlogindate", AttributeInfo.getFromObject(getCurrentLoginDate())); // Date
  }

  @Override
  public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel,
      boolean ignoreSharedLock) throws Exception {
    if (!sessionController.isInSychronization()) { // executed in a sync??
      // access bits that count as a modification
      long effAccessLevel = 4294967290L;
      // Any bit shared between the requested access level and this mask counts as a modification
      // request.
      boolean isModify = (effAccessLevel & accessLevel) > 0;
      // The extra restriction applies only to modifying requests against the main admin's own
      // object; reads fall through to the parent check.
      if (isModify && sessionController.isMainAdmin(this.getId(), this.getId())) {
        // only the main admin can modify the main admin's object
        if (!sessionController.isMainAdmin())
          return false;
      }
    }
    return super.checkEffectiveAccess(directoryObject, accessLevel, ignoreSharedLock);
  }

  @Override
  public void delete(SuperObjectClientBeanDefinition def) throws Exception {
    // A null definition, or one without the SetExpirationDateInsteadOfDelete option, goes straight
    // to the parent's delete; with that option set, the request is reported as not allowed.
    if (def != null && def.getSystemOption("SetExpirationDateInsteadOfDelete") != null) {
      // valdator.roi.remote.exception.NotAllowed=User can not be put into the trash, but only deleted directly
      ExceptionUtils.handleException("User can not be put into the trash, but only deleted directly",
          "valdator.roi.remote.exception.NotAllowed", 20);
    }
    super.delete(def);
  }

}
