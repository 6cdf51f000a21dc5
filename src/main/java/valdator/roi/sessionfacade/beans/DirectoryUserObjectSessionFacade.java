/*
 * Collects user properties through setters and, for each operation, copies them into a fresh
 * UserManagerBean that UserManager checks, creates or updates. create, update and
 * addItemNotification each run inside their own transaction begun and ended here; check does not.
 * update and addItemNotification act on the user object already held by gosfc, while create builds
 * a new one. The destination folder, when set on gosfc, goes to UserManager as a folder path.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

public class DirectoryUserObjectSessionFacade extends GlobalObjectSessionFacade 
{
  /**
   * Distinguishes "associated role explicitly set, possibly to null" from "never set"; only
   * setAssociatedRoleName turns it on and nothing resets it.
   */
  private boolean isAssociatedRoleNameSet;
  
  private String credentialManager;
  private String userName;
  private String[] aliases;
  private String passWord;
  private Boolean adminEnabled;
  private String description;
  private String[] emailAddresses;
  private String givenName;
  private String familyName;
  private String language;
  private String mandatorIdentifier;
  private String defaultRoleName;
  private String associatedRoleName;
  private String isRole;
  /**
   * -1 is the default when setQuotaAllocatedStorage is never called and is passed to UserManager
   * unchanged.
   */
  private long quotaAllocatedStorage = -1;
  private String uuid;
  
  public DirectoryUserObjectSessionFacade(SessionController _sessionController) throws Exception
  {
    super(_sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new DirectoryUserObjectClientBeanDefinition(_sessionController));
  }
  
  /**
   * Validates from the same field snapshot that create and update use, but neither of them calls
   * it and it opens no transaction.
   */
  public void check(DirectoryUserObjectClientBean user) throws Exception
  {
    UserManagerBean userManagerBean = getUserManagerBean();
    UserManager userManager = new UserManager(sessionController);
    userManager.check(userManagerBean, user);
  }

  /**
   * No check call precedes the transaction here, unlike the group facade.
   */
  public GlobalObjectClientBean create() throws Exception
  {
    GlobalObjectClientBean poRet = null;
    RoiTransactionHandler rth = null;
    try 
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);
      
      UserManagerBean userManagerBean = getUserManagerBean();
      UserManager userManager = new UserManager(sessionController);
      poRet = userManager.create(userManagerBean);
      
      rth = completeTransaction(rth);
    }
    catch (Exception e)
    {
      // The trace goes to standard error before handleException processes the exception.
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    } finally {
      rth = abortTransaction(rth);
    }
     
    return poRet;
  }
  
  public GlobalObjectClientBean update() throws Exception
  {
    // The cast throws ClassCastException if gosfc holds an object that is not a user.
    DirectoryUserObjectClientBean poRet = (DirectoryUserObjectClientBean) gosfc.getGlobalObject();
    RoiTransactionHandler rth = null;
    try 
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      UserManagerBean userManagerBean = getUserManagerBean();
      UserManager userManager = new UserManager(sessionController);
      poRet = userManager.update(userManagerBean, poRet);
      
      rth = completeTransaction(rth);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    } finally {
      rth = abortTransaction(rth);
    }
    return poRet;
  }


  /**
   * Same transaction pattern as update, but delegates to UserManager.addItemNotification for the
   * held user.
   */
  public GlobalObjectClientBean addItemNotification() throws Exception
  {
    DirectoryUserObjectClientBean poRet = (DirectoryUserObjectClientBean) gosfc.getGlobalObject();
    RoiTransactionHandler rth = null;
    try 
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);
      UserManagerBean userManagerBean = getUserManagerBean();
      UserManager userManager = new UserManager(sessionController);
      poRet = userManager.addItemNotification(userManagerBean, poRet);
      rth = completeTransaction(rth);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    } finally {
      rth = abortTransaction(rth);
    }
    return poRet;
  }


  /**
   * A new bean is built on every call, so field changes made between operations reach the next
   * one.
   */
  private UserManagerBean getUserManagerBean() throws Exception {
    UserManagerBean userManagerBean = new UserManagerBean();
    userManagerBean.setUserName(userName);
    userManagerBean.setAdminEnabled(adminEnabled);
    userManagerBean.setDescription(description);
    userManagerBean.setEmailAddresses(emailAddresses);
    userManagerBean.setPassWord(passWord);
    userManagerBean.setGivenName(givenName);
    userManagerBean.setFamilyName(familyName);
    userManagerBean.setLanguage(language);
    userManagerBean.setQuotaAllocatedStorage(quotaAllocatedStorage);
    userManagerBean.setMandatorIdentifier(mandatorIdentifier);
    userManagerBean.setDefaultRoleName(defaultRoleName);
    userManagerBean.setUserUuid(uuid);
    // Skipped when the setter was never called, so an unset role differs from one explicitly set
    // to null.
    if (isAssociatedRoleNameSet) {
      userManagerBean.setAssoiciatedRolesName(associatedRoleName);
    }
    // Null aliases are not forwarded, leaving the bean's own value.
    if (aliases != null) {
      userManagerBean.setAliases(aliases);
    }
    userManagerBean.setIsRole(isRole);
    userManagerBean.setCredentialManager(credentialManager);
    
    String destinationFolder = null;
    // Without a destination folder on gosfc, the bean receives null.
    if (gosfc.getDestinationFolder() != null) {
      destinationFolder = gosfc.getDestinationFolder().getAnyFolderPath();
    }
    
    userManagerBean.setDestinationFolder(destinationFolder);
    return userManagerBean;
  }



  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getUserName() {
    return userName;
  }


  public void setUserName(String userName) {
    this.userName = userName;
  }


  public String[] getAliases() {
    return aliases;
  }


  public void setAliases(String[] aliases) {
    this.aliases = aliases;
  }


  public String getPassWord() {
    return passWord;
  }


  public void setPassWord(String passWord) {
    this.passWord = passWord;
  }


  /**
   * Returns a Boolean, null when neither setter was called.
   */
  public Boolean isAdminEnabled() {
    return adminEnabled;
  }


  /**
   * Autoboxes into the Boolean field; the wrapper overload below also accepts null.
   */
  public void setAdminEnabled(boolean adminEnabled) {
    this.adminEnabled = adminEnabled;
  }

  public void setAdminEnabled(Boolean adminEnabled) {
    this.adminEnabled = adminEnabled;
  }


  public String getDescription() {
    return description;
  }


  public void setDescription(String description) {
    this.description = description;
  }


  public String[] getEmailAddresses() {
    return emailAddresses;
  }


  public void setEmailAddresses(String[] emailAddresses) {
    this.emailAddresses = emailAddresses;
  }


  public String getGivenName() {
    return givenName;
  }


  public void setGivenName(String givenName) {
    this.givenName = givenName;
  }


  public String getFamilyName() {
    return familyName;
  }


  public void setFamilyName(String familyName) {
    this.familyName = familyName;
  }


  public String getLanguage() {
    return language;
  }


  public void setLanguage(String language) {
    this.language = language;
  }


  public String getMandatorIdentifier() {
    return mandatorIdentifier;
  }


  public void setMandatorIdentifier(String mandatorIdentifier) {
    this.mandatorIdentifier = mandatorIdentifier;
  }


  public String getDefaultRoleName() {
    return defaultRoleName;
  }


  public void setDefaultRoleName(String defaultRoleName) {
    this.defaultRoleName = defaultRoleName;
  }


  public String getAssociatedRoleName() {
    return associatedRoleName;
  }


  /**
   * Also raises the flag so getUserManagerBean forwards this value even when it is null.
   */
  public void setAssociatedRoleName(String associatedRoleName) {
    this.associatedRoleName = associatedRoleName;
    this.isAssociatedRoleNameSet = true;
  }

  public String getIsRole() {
    return isRole;
  }

  public void setIsRole(String isRole) {
    this.isRole = isRole;
  }

  public String getCredentialManager() {
    return credentialManager;
  }

  public void setCredentialManager(String credentialManager) {
    this.credentialManager = credentialManager;
  }

  public long getQuotaAllocatedStorage() {
    return quotaAllocatedStorage;
  }

  public void setQuotaAllocatedStorage(long quotaAllocatedStorage) {
    this.quotaAllocatedStorage = quotaAllocatedStorage;
  }
}
