package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * creates the user and dependent internal objects like directory user.
 * holds also authentication and authorization information.
 *
 */
public class UserManager {

    /**
     * The state below is filled during create and read by its later steps. An instance therefore
     * carries that state from one call to the next.
     */
    private SessionController sessionController;
    private DirectoryUserObjectClientBean userObject;
    private FolderObjectClientBean homeFolder;
    private FolderObjectClientBean tmpFolder;
    private boolean userPasswordSet;

    /**
     * creates the user manager.
     * @param sessionController session controller.
     */
    public UserManager(SessionController sessionController) {
        super();
        this.sessionController = sessionController;
    }

    /**
     * updates all user.
     * @throws Exception if the current user does not have admin access.
     */
    public void updateAllUser() throws Exception {
        if (sessionController.isAdminEnabled()) {
            updateAllDirectoryUsers();
        } else {
            ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
        }
    }

    /**
     * updates the password and all private folders for all directory users.
     * @throws Exception if something goes wrong.
     */
    private void updateAllDirectoryUsers() throws Exception {
        RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
        String defaultEmailDomain = rpmd.getEmailDomain();
        DirectoryUserObjectClientBean[] duocb = sessionController.getAllDirectoryUsers();
        if (duocb != null) {
            int len = duocb.length;
            // Each user is converted, and its folders, default mail address, and info profile are
            // completed. An exception for one user ends the loop for all remaining users.
            for (int i = 0; i < len; i++) {
                sessionController.changePasswordToDes(duocb[i].getName());
                createOrUpdatePrivateFolders(duocb[i].getPrimrayUserProfile().getHomeFolder(), duocb[i], duocb[i].getPrimrayUserProfile(), null);
                if (duocb[i].getEmailUserProfiles() == null) {
                    String[] addresses = { duocb[i].getName() + "@" + defaultEmailDomain };
                    duocb[i].setEmailAddresses(sessionController, addresses);
                }
                if (duocb[i].getInfoUserProfile() == null) {
                    UserManagerBean umbX = new UserManagerBean();
                    umbX.setGivenName(duocb[i].getName());
                    createInfoUserProfile(umbX, duocb[i]);
                    System.err.println("Create InfoUserProfile for user : " + duocb[i].getName());
                }
                // The user's current ACL is written back.
                duocb[i].setAcl(duocb[i].getAcl());
            }
        }
    }

    /**
     * checks the user to create or to update.
     * @param userManagerBean user manager infos.
     * @param user oder user.
     * @throws Exception if the user update/create check failed.
     */
    public boolean check(UserManagerBean userManagerBean, DirectoryUserObjectClientBean user) throws Exception {
        String newUserName = userManagerBean.getUserName();
        String oldUserName = null;
        if (user != null) {
            oldUserName = user.getName();
        }
        // When no new name is given for an existing user, the old name is used. For a new user, a
        // name is required.
        if ((newUserName == null) && (oldUserName != null)) {
            newUserName = oldUserName;
        } else {
            if ((oldUserName == null) && (newUserName == null)) {
                ExceptionUtils.handleException("Attribute 'name' is not defined!", "valdator.roi.remote.exception.AttributeNotDefined", 74);
            }
        }

        // An explicit destination path is resolved with admin rights. Otherwise an existing user's
        // first parent is used as the destination.
        String destFolder = userManagerBean.getDestinationFolder();
        FolderObjectClientBean destFolderObject = null;
        if (destFolder != null) {
            destFolderObject = (FolderObjectClientBean) sessionController.asAdmin().findGlobalObjectByPath(destFolder);
        } else if (user != null) {
            GlobalObjectClientBean userAdmin = sessionController.asAdmin().getGlobalObjectById(user.getId());
            destFolderObject = userAdmin.getParents()[0];
        }
        // A name collision inside the destination folder is checked only for a new user or for a
        // real rename, compared without case. A collision returns false rather than raising an
        // error.
        if ((user == null && destFolderObject != null) || (oldUserName != null && newUserName != null && !oldUserName.equalsIgnoreCase(newUserName))) {
            if (destFolderObject != null) {
                if (destFolderObject.hasItem(newUserName)) {
                    return false;
                }
            }
        }
        // A new user with no destination folder is rejected, and so is a destination path that
        // does not resolve. As a result, creation through check always needs an explicit
        // destination folder.
        if ((oldUserName == null && destFolder == null && newUserName != null) || (destFolder != null && destFolderObject == null)) {
            ExceptionUtils.handleException("Destination folder \"" + destFolder + "\" does not exist.", "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
        }

        // If the name is already used as an alias name, false is returned. This check runs only
        // for new users and for renames.
        if (newUserName != null && (oldUserName == null || !oldUserName.equalsIgnoreCase(newUserName))) {
            String existingUserName = sessionController.getUserNameByAliasName(newUserName);
            if (existingUserName != null && existingUserName.equalsIgnoreCase(newUserName))
                return false;
        }

        // For a new user, the requested name stands in as the owner name. Mail addresses and
        // aliases already held by that same name then count as its own.
        if (oldUserName == null && newUserName != null) {
            oldUserName = newUserName;
        }
        String[] mailAddresses = userManagerBean.getEmailAddresses();
        if (mailAddresses != null && oldUserName != null) {
            int len = mailAddresses.length;
            for (int i = 0; i < len; i++) {
                if (mailAddresses[i] != null && mailAddresses[i].length() > 0) {
                    DirectoryUserObjectClientBean userTmp = sessionController.getDirectoryUserFromEmailAddress(mailAddresses[i]);
                    // An address that belongs to a different user is an error. An address already
                    // held by this user is accepted.
                    if (userTmp != null && !userTmp.getName().equalsIgnoreCase(oldUserName)) {
                        ExceptionUtils.handleException("Mail address \"" + mailAddresses[i] + "\" already exists.", "valdator.roi.remote.exception.MailAddressAlreadyExists", 202);
                    }
                }
            }
        }

        String[] aliases = userManagerBean.getAliases();
        if (aliases != null && oldUserName != null) {
            int len = aliases.length;
            for (int i = 0; i < len; i++) {
                // An alias may not equal the user name, compared without case.
                if (newUserName != null && (newUserName.equalsIgnoreCase(aliases[i]))) {
                    ExceptionUtils.handleException("The alias name \"" + aliases[i] + "\" and the user name are equal.", "valdator.roi.remote.exception.AliasNameAndNameAreEqual", 207);
                }
                String userName = sessionController.getUserNameByAliasName(aliases[i]);
                // An alias that already belongs to another user is an error.
                if (userName != null && !userName.equalsIgnoreCase(oldUserName)) {
                    ExceptionUtils.handleException("Alias name \"" + aliases[i] + "\" already exists.", "valdator.roi.remote.exception.AliasNameAlreadyExists", 203);
                }
            }
        }

        String password = userManagerBean.getPassWord();
        // The password is checked by the remote admin sync only if it is non-empty and a user name
        // is known.
        if (password != null && password.length() > 0) {
            if (newUserName != null) {
                String callerId = null;
                // If the bean has no usable credential caller, the failure is ignored and the
                // caller id stays null.
                try {
                    callerId = userManagerBean.getCredentialCaller().getCallerId();
                } catch (Exception e) {
                }
                AdminSyncServiceCaller assCaller = new AdminSyncServiceCaller();
                if (!assCaller.checkPassWordValidity(sessionController, password, user, newUserName, destFolderObject, callerId)) {
                    ExceptionUtils.handleException("Password is not valid (on the remote system)", "valdator.roi.remote.exception.InvalidPassword", 31);
                }
            }
        }
        return true;
    }

    /**
     * creates a base user.
     * @param userManagerBean user manager bean.
     * @return directory user.
     * @throws Exception if the user can not be created.
     */
    public DirectoryUserObjectClientBean createBaseUser(UserManagerBean userManagerBean) throws Exception {
        // createCredential must run before createUser. It decides userPasswordSet, and when no
        // password is given it writes a fixed password and lock state "1" into the bean.
        // createUser reads both of these values.
        createCredential(userManagerBean);
        createUser(userManagerBean);
        sessionController.getSystemSessionRemote().setPasswordsDirect(sessionController, userManagerBean.getUserName(), userManagerBean.getPassWord(), userManagerBean.getSambaLMPassword(), userManagerBean.getSambaNTPassword(), userManagerBean.getCredentialCaller(), userObject);
        changeAliases(userManagerBean);
        return userObject;
    }

    /**
     * updates a base user.
     * @param userManagerBean user manager bean.
     * @return directory user.
     * @throws Exception if the user can not be updated.
     */
    public DirectoryUserObjectClientBean updateBaseUser(UserManagerBean userManagerBean, DirectoryUserObjectClientBean user) throws Exception {

        // The credential is renamed before the directory user, and the passwords are set on the
        // final name.
        sessionController.getSystemSessionRemote().changeDistinguisheName(sessionController, user.getName(), userManagerBean.getUserName(), userManagerBean.getCredentialCaller());
        updateUser(userManagerBean, user, userManagerBean.getUserName());
        sessionController.getSystemSessionRemote().setPasswordsDirect(sessionController, userManagerBean.getUserName(), userManagerBean.getPassWord(), userManagerBean.getSambaLMPassword(), userManagerBean.getSambaNTPassword(), userManagerBean.getCredentialCaller(), user);
        changeAliases(userManagerBean);
        return user;
    }

    /**
     * Creates the user objects.
     * @param userManagerBean user manager infos.
     * @return the created directory user.
     * @throws Exception if the user can not be created.
     */
    public DirectoryUserObjectClientBean create(UserManagerBean userManagerBean) throws Exception {
        // A false result from check means the name is already taken, and nothing is created. An
        // error with code 200 is only logged when the bean asks for no error if the user exists.
        // Every other error is rethrown.
        boolean doNotCreate = false;
        try {
            if (!check(userManagerBean, null)) {
                doNotCreate = true;
            }
        } catch (RoiException e) {
            if (userManagerBean.getNoErrorIfExist() && e.getErrorCode() == 200) {
                e.printStackTrace(System.err);
                doNotCreate = true;
            } else {
                throw e;
            }
        }
        // The order matters here. The user must exist before profiles and folders can point to it.
        // Home and tmp folders must exist before the primary profile references them, and the
        // profile must exist before its quota object. At the end, the fixed or given password is
        // set once more, after the sync.
        if (!doNotCreate) {
            createCredential(userManagerBean);
            createUser(userManagerBean);

            createEmailUserProfile(userManagerBean);
            createHomeFolder(userManagerBean);
            // A null profile is passed here, so the tmp branch in createOrUpdatePrivateFolders is
            // skipped. The tmp folder was already created in createHomeFolder.
            createOrUpdatePrivateFolders(homeFolder, userObject, null, userManagerBean);
            PrimaryUserProfileObjectClientBean pup = createPrimaryUserProfile(userManagerBean);
            createContentQuotaObjectClientBean(pup, userManagerBean);
            createInfoUserProfile(userManagerBean, userObject);
            createMandatorIdentifier(userManagerBean, userObject);

            FolderObjectClientBean parentFolder = getParentFolder(userManagerBean, userObject);
            if (parentFolder == null) {
                ExceptionUtils.handleException("Destination folder is empty or not valid.", "valdator.roi.remote.exception.FolderNotFound", 64);
            }

            // synchronize user
            AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
            // The sync receives a copy of the bean, and it runs before the user is added to its
            // parent folder.
            assu.syncObject(sessionController, (UserManagerBean) userManagerBean.clone(), parentFolder, null, null, false, null, "create");

            createAddToFolder(parentFolder, userObject);

            createOrUpdateAppUserProfile(userManagerBean, userObject);

            updatePassword(userManagerBean);
            changeAliases(userManagerBean);
        }
        // When nothing was created, this returns whatever the field holds, which is null on a
        // fresh manager.
        return userObject;
    }

    /**
     * gets the destination folder.
     * @param userManagerBean user manager infos.
     * @param userObject user
     * @return the parent folder.
     * @throws Exception if the folder can not be found.
     */
    private FolderObjectClientBean getParentFolder(UserManagerBean userManagerBean, DirectoryUserObjectClientBean userObject) throws Exception {
        String destinationFolder = userManagerBean.getDestinationFolder();
        // If no destination folder is given, the standard user folder is used.
        if (destinationFolder == null) {
            destinationFolder = "/valdator/roi/Administration/User";
        }
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(destinationFolder);
        return folder;
    }

    /**
     * adds the user to a parent folder.
     * @param folder parent folder.
     * @param userObject directory user.
     * @throws Exception if the user can not be added.
     */
    private void createAddToFolder(FolderObjectClientBean folder, DirectoryUserObjectClientBean userObject) throws Exception {
        if (folder != null) {
            folder.add(userObject);
        }
    }

    /**
     * updates the parent folder of a user.
     * @param userManagerBean user manager bean.
     * @param userObject directory user.
     * @throws Exception if the update failed.
     */
    private void updateAddToFolder(UserManagerBean userManagerBean, DirectoryUserObjectClientBean userObject) throws Exception {
        // The user is taken out of every current parent and then added to the destination. Nothing
        // happens when no destination is given or the path does not resolve.
        if (userManagerBean.getDestinationFolder() != null) {
            FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(userManagerBean.getDestinationFolder());
            if (folder != null) {
                FolderObjectClientBean[] parents = userObject.getParents();
                if (parents != null) {
                    int len = parents.length;
                    for (int i = 0; i < len; i++) {
                        if (parents[i] != null) {
                            parents[i].removeItem(userObject);
                        }
                    }
                }
                folder.add(userObject);
            }
        }
    }

    /**
     * updates the user object. ( replaces the old user object ).
     * @param userManagerBean user manager infos.
     * @param du oder user.
     * @return the updated user object.
     * @throws Exception if the user can not be updated.
     */
    public DirectoryUserObjectClientBean update(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du) throws Exception {
        if (check(userManagerBean, du)) {
            String newUserName = userManagerBean.getUserName();

            String callerId = null;
            try {
                callerId = userManagerBean.getCredentialCaller().getCallerId();
            } catch (Exception e) {
            }

            if (du == null) {
                throw new Exception("User not found (newUserName): " + userManagerBean.getUserName());
            }
            String oldUserName = du.getName();

            // From here on, a null newUserName means "no rename". Names are compared without case,
            // so changing "user1" to "USER1" is not treated as a rename.
            if (newUserName == null || newUserName.equalsIgnoreCase(du.getName())) {
                newUserName = null;
            }

            // synchronize user
            AdminSyncServiceCaller assu = new AdminSyncServiceCaller();

            // During a rename, the password is first set for the old name through a bean that
            // carries only the caller and password, and is then removed from the bean. This keeps
            // the later rename call at updateCredential from setting it a second time. It is put
            // back into the bean before the sync below, so the sync still receives it.
            String tempPassWord = null;

            if (userManagerBean.getPassWord() != null) {
                String name = oldUserName;
                if (newUserName != null)
                    name = newUserName;

                boolean valid = assu.checkPassWordValidity(sessionController, userManagerBean.getPassWord(), du, name, null, callerId);
                if (!valid) {
                    ExceptionUtils.handleException("Password is not valid (on the remote system)", "valdator.roi.remote.exception.InvalidPassword", 31);
                }

                // This field is read by updateUser to decide whether the empty-password lock may
                // be lifted. A Samba NT hash counts as a password as well.
                userPasswordSet = true;

                if (newUserName != null) {

                    UserManagerBean userManagerBeanPW = new UserManagerBean();
                    userManagerBeanPW.setCredentialCaller(userManagerBean.getCredentialCaller());
                    userManagerBeanPW.setPassWord(userManagerBean.getPassWord());

                    updateCredential(userManagerBeanPW, du, null);
                    tempPassWord = userManagerBean.getPassWord();
                    userManagerBean.setPassWord(null);
                }
            } else if (userManagerBean.getSambaNTPassword() != null) {
                userPasswordSet = true;
            }

            // This renames the credential before the profiles and the directory user are renamed.
            // The steps that follow rely on the new name already being valid in the credential
            // store.
            updateCredential(userManagerBean, du, newUserName);

            updateEmailUserProfile(userManagerBean, du, newUserName);
            updatePrimaryUserProfile(userManagerBean, du, newUserName);
            updateContentQuotaObjectClientBean(userManagerBean, du, newUserName);
            updateInfoUserProfile(userManagerBean, du);
            updateUser(userManagerBean, du, newUserName);
            updateHomeFolder(userManagerBean, du, newUserName);
            updateMandatorIdentifier(userManagerBean, du);
            createOrUpdateAppUserProfile(userManagerBean, du);
            changeAliases(userManagerBean);

            updateCredentialManager(userManagerBean, du, newUserName);

            // This runs after all updates. The user is moved only if a destination folder was
            // given and it resolves.
            updateAddToFolder(userManagerBean, du);

            if (tempPassWord != null) {
                userManagerBean.setPassWord(tempPassWord);
            }

            // The sync works on a copy. When no destination folder was given, the copy receives
            // the path of the user's first parent, so the remote side always sees a folder. The
            // old name is passed along so that renames can be matched.
            UserManagerBean clonedUMB = (UserManagerBean) userManagerBean.clone();
            if (clonedUMB.getDestinationFolder() == null || clonedUMB.getDestinationFolder().length() == 0) {
                GlobalObjectClientBean parentFolder = du.getFirstParent();
                if (parentFolder != null) {
                    clonedUMB.setDestinationFolder(parentFolder.getAnyFolderPath());
                }
            }
            assu.syncObject(sessionController, clonedUMB, null, null, oldUserName, false, null, "update", callerId);

            // The NT hash is stored in lower case, and the LM hash is passed as null. This runs
            // only after the sync has completed.
            if (userManagerBean.getSambaNTPassword() != null) {
                setLMAndNTHashes(userManagerBean, null, userManagerBean.getSambaNTPassword().toLowerCase());
            }
        }

        return du;
    }

    /**
     * execute the possible notificatons/ macro calls for the created user.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @throws Exception if the notification fails.
     */
    public DirectoryUserObjectClientBean addItemNotification(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du) throws Exception {
        // synchronize user
        AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
        assu.syncObject(sessionController, userManagerBean, null, du.getName(), du.getName(), false, null, "executeAfterItemAdded");
        return du;
    }

    /**
     * creates a mandator id in user application settings.
     * @param userManagerBean user manager infos.
     * @param userObject directory user.
     * @throws Exception if the mandator identifier can not be set.
     */
    public void createMandatorIdentifier(UserManagerBean userManagerBean, DirectoryUserObjectClientBean userObject) throws Exception {
        if (userManagerBean.getMandatorIdentifier() != null) {
            AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
            auposf.setWithTransaction(true);
            auposf.setValue(userManagerBean.getMandatorIdentifier());
            auposf.setKeyword("valdator.roi.MandatorIdentifier");
            auposf.setApplication("roi");
            auposf.setDirectoryUserObject(userObject);
            auposf.create();
        }
    }

    /**
     * updates the mandator id in user application settings.
     * @param userManagerBean user manager infos.
     * @param userObject directory user.
     * @throws Exception if the mandator identifier can not be set.
     */
    public void updateMandatorIdentifier(UserManagerBean userManagerBean, DirectoryUserObjectClientBean userObject) throws Exception {
        // A null mandator identifier leaves the setting unchanged. An empty one deletes the
        // existing setting. Any other value updates the setting, or creates it if it does not
        // exist.
        if (userManagerBean.getMandatorIdentifier() != null) {

            AppUserProfileObjectClientBean aupocb = userObject.getApplicationUserProfile("roi", "valdator.roi.MandatorIdentifier");
            if (userManagerBean.getMandatorIdentifier().length() > 0) {
                AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
                auposf.setWithTransaction(true);
                if (aupocb != null) {
                    auposf.setGlobalObject(aupocb);
                    auposf.setValue(userManagerBean.getMandatorIdentifier());
                    auposf.setDirectoryUserObject(userObject);
                    auposf.update();
                } else {
                    auposf.setKeyword("valdator.roi.MandatorIdentifier");
                    auposf.setApplication("roi");
                    auposf.setDirectoryUserObject(userObject);
                    auposf.setValue(userManagerBean.getMandatorIdentifier());
                    auposf.create();
                }
            } else if (aupocb != null) {
                aupocb.delete();
            }
        }
    }

    /**
     * updates the password information.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @param userName new user name
     * @throws Exception if the update operation fails.
     */
    private void updateCredential(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du, String userName) throws Exception {
        // The credential is renamed first. The password is then set on the name that results,
        // which is the new name during a rename and the current name otherwise.
        if (userName != null) {
            sessionController.getSystemSessionRemote().changeDistinguisheName(sessionController, du.getName(), userName, userManagerBean.getCredentialCaller());
        }
        if (userManagerBean.getPassWord() != null && userManagerBean.getPassWord().length() > 0) {
            String pwUser = (userName == null ? du.getName() : userName);
            // The users "roi" and "guest" also have their password written to the Roi properties.
            if ("roi".equalsIgnoreCase(pwUser)) {
                new RoiProperties().setRoiSystemPassword(userManagerBean.getPassWord());
            }
            if ("guest".equalsIgnoreCase(pwUser)) {
                new RoiProperties().setRoiGuestPassword(userManagerBean.getPassWord());
            }
            sessionController.getSystemSessionRemote().changePassword(sessionController, pwUser, userManagerBean.getPassWord(), userManagerBean.getCredentialCaller());
        }
    }

    /**
     * updates the passwords of the given user.
     * @param du directory user.
     * @return the result of the password update.
     * @throws Exception if the update operation fails.
     */
    public boolean updatePasswords(DirectoryUserObjectClientBean du) throws Exception {
        return sessionController.getSystemSessionRemote().updatePasswords(sessionController, du);
    }

    /**
     * updates the email address information.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @param newUserName new user name
     * @throws Exception if the update operation fails.
     */
    private void updateEmailUserProfile(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du, String newUserName) throws Exception {
        if (userManagerBean.getEmailAddresses() != null && userManagerBean.getEmailAddresses().length > 0) {
            du.setEmailAddresses(sessionController, userManagerBean.getEmailAddresses());
        }
    }

    /**
     * updates the home folder information.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @param userName new user name
     * @throws Exception if the update operation fails.
     */
    private void updateHomeFolder(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du, String userName) throws Exception {
        if (userName != null && userName.length() > 0) {
            PrimaryUserProfileObjectClientBean pup = du.getPrimrayUserProfile();
            // The home folder is renamed to the new user name, and its private folders are then
            // ensured again.
            pup.getHomeFolder().setName(userName);
            createOrUpdatePrivateFolders(pup.getHomeFolder(), du, pup, userManagerBean);
        }
    }

    /**
     * updates the primary user profile information.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @param userName new user name
     * @throws Exception if the update operation fails.
     */
    private void updatePrimaryUserProfile(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du, String userName) throws Exception {
        if (userName != null && userName.length() > 0) {
            PrimaryUserProfileObjectClientBean pup = du.getPrimrayUserProfile();
            PrimaryUserProfileObjectClientBeanDefinition primUpDef = (PrimaryUserProfileObjectClientBeanDefinition) pup.getNewDefinition(sessionController);
            primUpDef.setName(userName + "-Primary Profile");
            primUpDef.setDescription(userName + "-Primary Profile");
            pup.update(primUpDef);
        }
    }

    /**
     * updates the info user profile information.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @throws Exception if the update operation fails.
     */
    private void updateInfoUserProfile(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du) throws Exception {
        String userName = du.getName();
        if (userName != null && userName.length() > 0) {
            InfoUserProfileObjectClientBean iup = du.getInfoUserProfile();
            InfoUserProfileObjectClientBeanDefinition infoUpDef = (InfoUserProfileObjectClientBeanDefinition) iup.getNewDefinition(sessionController);
            infoUpDef.setName(userName + "-Info Profile");
            infoUpDef.setDescription(userName + "-Info Profile");
            if (userManagerBean.getGivenName() != null) {
                infoUpDef.setGivenName(userManagerBean.getGivenName());
            }
            if (userManagerBean.getFamilyName() != null) {
                infoUpDef.setFamilyName(userManagerBean.getFamilyName());
            }
            if (userManagerBean.getLanguage() != null) {
                infoUpDef.setLanguage(userManagerBean.getLanguage());
            }
            iup.update(infoUpDef);
        }
    }

    /**
     * updates the general user information.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @param userName new user name
     * @throws Exception if the update operation fails.
     */
    private void updateUser(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du, String userName) throws Exception {
        DirectoryUserObjectClientBeanDefinition def = (DirectoryUserObjectClientBeanDefinition) du.getNewDefinition(sessionController);
        if (userName != null && userName.length() > 0) {
            def.setName(userName);
            def.setDistinguishedName(userName.toUpperCase());
            def.setUniqueName(userName.toUpperCase());
        }
        if (userManagerBean.getDescription() != null) {
            def.setDescription(userManagerBean.getDescription());
        }

        CredentialObject co = new CredentialObject();
        co.setUserName(userManagerBean.getUserName());
        co.setPassWord(userManagerBean.getPassWord());
        co.setModulInfo("UserManager");
        co.setCredentialManager(userManagerBean.getCredentialManager());
        CredentialManager cm = BaseCredentialManager.getCredentialManager(co);
        AuthenticationHandler authHandler = null;
        if (cm instanceof RoiCredentialManager) {
            RoiCredentialManager rcm = (RoiCredentialManager) cm;
            authHandler = rcm.getAuthClass(null, co);
        }

        // check for user with password lock
        long systemFlags = du.getSystemFlags();
        // The empty-password lock bit is cleared when the credential manager supplies an
        // authentication handler or when this action set a password. For example, flags 0b1010
        // with the lock bit 0b0010 become 0b1000. The other bits are kept as they are.
        boolean emptyPasswordLockFlag = ((systemFlags & GlobalObjectClientBean.SYSTEMFLAG_EMPTYPASSWORDLOCK) != 0);
        if (authHandler != null || (emptyPasswordLockFlag && userPasswordSet)) {
            // make user valid if the password was set by this action.
            def.setSystemFlags(systemFlags & ~GlobalObjectClientBean.SYSTEMFLAG_EMPTYPASSWORDLOCK);
        }

        if (userManagerBean.getLockstate() != null) {
            // A requested lock state is applied only when forced, when an authentication handler
            // exists, when a password was set, or when the user is not held by the empty-password
            // lock. Without a password, such a user therefore cannot be unlocked through the lock
            // state alone.
            if (userManagerBean.forceLockState || authHandler != null || userPasswordSet || !emptyPasswordLockFlag) {
                // The lock state string is parsed with new Integer, so a non-numeric value throws
                // NumberFormatException.
                def.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(userManagerBean.getLockstate())));
            }
        } else if (authHandler != null || (userPasswordSet && emptyPasswordLockFlag)) {
            def.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(0)));
        }

        if (userManagerBean.isAdminEnabled() != null && userManagerBean.isAdminEnabled() && !sessionController.isAdminEnabled()) {
            ExceptionUtils.handleException("No access to create an admin user", "valdator.roi.remote.exception.NoAdminAccess", 22);
        } else {
            if (userManagerBean.isAdminEnabled() != null) {
                def.setAdminEnabled(userManagerBean.isAdminEnabled());
            }
        }

        // The default role is replaced only when the user already has one and the requested name
        // differs from it, compared without case.
        if (userManagerBean.getDefaultRoleName() != null && du.getDefaultRole() != null && (!userManagerBean.getDefaultRoleName().equalsIgnoreCase(du.getDefaultRole().getName()))) {
            def.setDefaultRole(sessionController.getUserByName(userManagerBean.getDefaultRoleName()));
        }

        // Associated roles are touched only when the bean marks them as set. In that case, a null
        // name removes the current association.
        if (userManagerBean.isIsAssoiciatedRolesNameSet()) {
            if (userManagerBean.getAssoiciatedRolesName() != null) {
                if (du.getAssociatedRoles() == null || du.getAssociatedRoles().getId().longValue() != sessionController.getGroupByName(userManagerBean.getAssoiciatedRolesName()).getId().longValue()) {
                    def.setAssociatedRoles(sessionController.getGroupByName(userManagerBean.getAssoiciatedRolesName()));
                }
            } else if (du.getAssociatedRoles() != null) {
                def.setAssociatedRoles(null);
            }
        }

        if (userManagerBean.getIsRole() != null) {
            def.setIsRole(Boolean.parseBoolean(userManagerBean.getIsRole()));
        }

        // Read-only mode is set only after the definition has been stored.
        du.update(def);

        if (userManagerBean.isReadOnlyMode() != null) {
            du.setReadOnlyMode(userManagerBean.isReadOnlyMode());
        }
    }

    /**
     * updates the credential manager directly.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @param userName new user name
     * @throws Exception if the update operation fails.
     */
    private void updateCredentialManager(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du, String userName) throws Exception {
        DirectoryUserObjectClientBeanDefinition def = (DirectoryUserObjectClientBeanDefinition) du.getNewDefinition(sessionController);
        if (userManagerBean.getCredentialManager() != null) {
            def.setAttribute(DirectoryUserObjectClientBean.CREDENTIALMANAGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(userManagerBean.getCredentialManager()));
            du.update(def);
        }
    }

    /**
     * creates the email address/ email profile information.
     * @param userManagerBean user manager infos.
     * @throws Exception if the creation operation fails.
     */
    private void createEmailUserProfile(UserManagerBean userManagerBean) throws Exception {
        if (userManagerBean.getEmailAddresses() == null) {
            RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
            String defaultEmailDomain = rpmd.getEmailDomain();
            String[] addresses = { userManagerBean.getUserName() + "@" + defaultEmailDomain };
            userObject.setEmailAddresses(sessionController, addresses);
        } else {
            userObject.setEmailAddresses(sessionController, userManagerBean.getEmailAddresses());
        }
    }

    /**
     * creates the password information.
     * @param userManagerBean user manager infos.
     * @throws Exception if the creation operation fails.
     */
    private void createCredential(UserManagerBean userManagerBean) throws Exception {
        // A missing or empty password does not stop creation. The bean is changed in place, so the
        // caller's bean carries the fixed password and lock state 1 afterwards, and the user stays
        // locked.
        if (userManagerBean.getPassWord() == null || userManagerBean.getPassWord().length() == 0) {
            System.err.println("No password set for user '" + userManagerBean.getUserName() + "'. User will be locked!");
            userPasswordSet = false;
            userManagerBean.setPassWord("DummyPassWord");
            userManagerBean.setLockstate(String.valueOf(1));
        } else {
            userPasswordSet = true;
        }
        // create user
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userManagerBean.getUserName());
        credential.setPassWord(userManagerBean.getPassWord());
        credential.setModulInfo("UserManager");
        credential.setCredentialManager(userManagerBean.getCredentialManager());
        sessionController.getSystemSessionRemote().createCredential(sessionController, credential, userManagerBean.getCredentialCaller());
    }

    /**
     * updates the password.
     * @param userManagerBean user manager infos.
     * @throws Exception if the update operation fails.
     */
    private void updatePassword(UserManagerBean userManagerBean) throws Exception {
        sessionController.getSystemSessionRemote().changePassword(sessionController, userManagerBean.getUserName(), userManagerBean.getPassWord(), userManagerBean.getCredentialCaller());
    }

    /**
     * overrides the content of the lm and nt hash.
     * @param userManagerBean user manager infos.
     * @param lmHash new lan manager hash string.
     * @param ntHash new nt lan manager hash.
     * @throws Exception if the update operation fails.
     */
    public void setLMAndNTHashes(UserManagerBean userManagerBean, String lmHash, String ntHash) throws Exception {
        sessionController.getSystemSessionRemote().setLMAndNTHashes(sessionController, userManagerBean.getUserName(), lmHash, ntHash, userManagerBean.getCredentialCaller());
    }

    /**
     * changes the aliases for the given user.
     * @param userManagerBean user manager infos.
     * @throws Exception if the alias update fails.
     */
    private void changeAliases(UserManagerBean userManagerBean) throws Exception {
        // Aliases are replaced only when the bean marks them as set. If the bean has no user name,
        // the name given by getMakeUpdateFromUserName is used.
        if (userManagerBean.getAliasesset()) {
            String user = (userManagerBean.getUserName() == null ? userManagerBean.getMakeUpdateFromUserName() : userManagerBean.getUserName());
            sessionController.getSystemSessionRemote().changeAliases(sessionController, user, userManagerBean.getAliases());
        }
    }

    /**
     * gets the aliaes names for the given user.
     * @param userName requested user name.
     * @return the user aliases.
     * @throws Exception if the naliases can not be retreived.
     */
    public String[] getAliases(String userName) throws Exception {
        return sessionController.getSystemSessionRemote().getAliases(sessionController, userName);
    }

    /**
     * Creates the user objects.
     * @param userManagerBean user manager infos.
     * @throws Exception if the user can not be created.
     */
    private void createUser(UserManagerBean userManagerBean) throws Exception {
        // create directory user
        DirectoryUserObjectClientBeanDefinition userDef = new DirectoryUserObjectClientBeanDefinition(sessionController);
        userDef.setName(userManagerBean.getUserName());
        if (userManagerBean.userUuid != null) {
            userDef.setUUID(userManagerBean.userUuid);
        }
        userDef.setDescription(userManagerBean.getDescription());
        // Distinguished and unique names are stored in upper case, for example "user1" becomes
        // "USER1". This matches the case-insensitive name checks elsewhere.
        userDef.setDistinguishedName(userManagerBean.getUserName().toUpperCase());
        if (userManagerBean.isAdminEnabled() != null) {
            userDef.setAdminEnabled(userManagerBean.isAdminEnabled());
            userDef.setSystemAdminEnabled(userManagerBean.isAdminEnabled());
        } else {
            userDef.setAdminEnabled(false);
            userDef.setSystemAdminEnabled(false);
        }

        boolean hasAuthClass = false;
        CredentialObject co = new CredentialObject();
        co.setUserName(userManagerBean.getUserName());
        co.setPassWord(userManagerBean.getPassWord());
        co.setModulInfo("UserManager");
        co.setCredentialManager(userManagerBean.getCredentialManager());
        CredentialManager cm = BaseCredentialManager.getCredentialManager(co);
        AuthenticationHandler authHandler = null;
        if (cm instanceof RoiCredentialManager) {
            RoiCredentialManager rcm = (RoiCredentialManager) cm;
            authHandler = rcm.getAuthClass(null, co);
        }

        if (userManagerBean.getLockstate() != null) {
            userDef.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(userManagerBean.getLockstate())));
        }

        // hasAuthClass stays false here, so the empty-password lock flag is set whenever
        // createCredential found no password.
        if (!userPasswordSet && !hasAuthClass) {
            // lock the user as long as no password is set.
            userDef.setSystemFlags(GlobalObjectClientBean.SYSTEMFLAG_EMPTYPASSWORDLOCK);
        }

        String credential = userManagerBean.getCredentialManager();
        if (credential == null) {
            credential = "roi";
        }
        userDef.setCredentialManager(credential);
        userDef.setUniqueName(userManagerBean.getUserName().toUpperCase());

        if (userManagerBean.getDefaultRoleName() != null) {
            userDef.setDefaultRole(sessionController.getUserByName(userManagerBean.getDefaultRoleName()));
        }
        if (userManagerBean.getAssoiciatedRolesName() != null) {
            userDef.setAssociatedRoles(sessionController.getGroupByName(userManagerBean.getAssoiciatedRolesName()));
        }

        if (userManagerBean.getIsRole() != null) {
            userDef.setIsRole(Boolean.parseBoolean(userManagerBean.getIsRole()));
        }

        // The definition is built first. The object is created only if a non-admin session is not
        // asking for an admin user.
        if (userManagerBean.isAdminEnabled() != null && userManagerBean.isAdminEnabled() && !sessionController.isAdminEnabled()) {
            ExceptionUtils.handleException("No access to create an admin user", "valdator.roi.remote.exception.NoAdminAccess", 22);
        } else {
            userObject = (DirectoryUserObjectClientBean) sessionController.createGlobalObject(userDef);
            // The new user owns itself.
            userObject.setOwner(userObject);
        }

        if (userManagerBean.isReadOnlyMode() != null) {
            userObject.setReadOnlyMode(userManagerBean.isReadOnlyMode());
        }
    }

    /**
     * creates the home folder for the new user.
     * @param userManagerBean user manager infos.
     * @throws Exception if the home folder can not be created.
     */
    private void createHomeFolder(UserManagerBean userManagerBean) throws Exception {
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Home");
        homeFolder = createOrUpdateFolder(folder, userManagerBean.getUserName(), null, "Home Folder", sessionController.getAclByName("Private"), userObject, null, null, null);
        tmpFolder = createOrUpdateFolder(homeFolder, "tmp", null, "tmp Folder", sessionController.getAclByName("Private"), userObject, null, null, null);
    }

    /**
     * creates or updates a folder with the given information.
     * @param sourceFolder source folder.
     * @param folderName new folder name.
     * @param areaName area name.
     * @param description folder name.
     * @param acl access control liste.
     * @param owner folder owner.
     * @param textkey textkey.
     * @param systemflags system flags.
     * @param uuid folder uuid.
     */
    private FolderObjectClientBean createOrUpdateFolder(FolderObjectClientBean sourceFolder, String folderName, String areaName, String description, AccessControlListObjectClientBean acl, DirectoryUserObjectClientBean owner, String textkey, Long systemflags, String uuid) throws Exception {
        FolderObjectClientBean focb = null;
        // An existing item with this name is reused and cast to a folder. This makes the method
        // repeatable for the same user. An item that is not a folder causes a ClassCastException.
        GlobalObjectClientBean gocb = sourceFolder.getItem(folderName);
        if (gocb != null) {
            // already exist
            focb = (FolderObjectClientBean) gocb;
            // On an existing folder, only the description, the last modifier, and the added system
            // flags change. ACL, owner, area name, and text key stay as they are.
            focb.setDescription(description);
            focb.setLastModifier(owner);
            // Failures while adding system flags are ignored, including the case of a null flags
            // value.
            try {
                // update systemflags
                focb.setSystemFlag(systemflags, GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
            } catch (Exception e) {
            }

        } else {
            // create folder
            FolderObjectClientBeanDefinition fDef = new FolderObjectClientBeanDefinition(sessionController);
            fDef.setName(folderName);
            fDef.setAddToFolderOption(sourceFolder);
            fDef.setDescription(description);
            fDef.setAcl(acl);
            if (systemflags != null) {
                fDef.setSystemFlags(systemflags.longValue());
            }
            if (uuid != null) {
                fDef.setUUID(uuid);
            }
            if (areaName != null) {
                fDef.setAreaName(areaName);
            }
            if (textkey != null) {
                fDef.setObjectTextKey(textkey);
            }
            fDef.setOwner(owner);
            fDef.setLastModifier(owner);
            focb = (FolderObjectClientBean) sessionController.createGlobalObject(fDef);
        }
        // Each inbox gets one EventAssistance profile keyed by the inbox id, with an empty value.
        // Listeners are notified only when that profile is newly created.
        if (textkey != null) {
            // create event assistance settings for inbox
            if (textkey.equals("valdator.roi.objects.mail.Inbox")) {
                AppUserProfileObjectClientBean appUp = owner.getApplicationUserProfile("EventAssistance", String.valueOf(focb.getId().longValue()));
                if (appUp == null) {
                    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
                    auposf.setWithTransaction(true);
                    auposf.setApplication("EventAssistance");
                    auposf.setKeyword(String.valueOf(focb.getId().longValue()));
                    auposf.setValue("");
                    auposf.setDirectoryUserObject(owner);
                    appUp = (AppUserProfileObjectClientBean) auposf.create();

                    MessageUtils mu = new MessageUtils();
                    MessageBean mb = new MessageBean();
                    mb.setObjectProperty("value", owner.getId());
                    mb.setObjectProperty("eventType", "eventAssistanceSettingsListener");
                    mb.setObjectProperty("className", "");
                    mu.publishToTopic("eventAssistanceSettingsListener", mb, true);
                }
            }
        }
        return focb;
    }

    /**
     * creates or updates the app user profile.
     * @param userManagerBean user manager infos.
     * @param owner directory user.
     * @throws Exception if the application user profile can not be set.
     */
    private void createOrUpdateAppUserProfile(UserManagerBean userManagerBean, DirectoryUserObjectClientBean owner) throws Exception {
        // Each entry is handled on its own, and any exception is dropped so that the remaining
        // entries are still processed. Existing profiles are left unchanged.
        Vector v = userManagerBean.getAddToAppUserProfile();

        if (v != null) {
            int len = v.size();
            for (int i = 0; i < len; i++) {
                try {
                    UserManagerAppUserProfileBean appBean = (UserManagerAppUserProfileBean) v.elementAt(i);
                    if (appBean != null) {
                        String keyword = appBean.getKeyword();
                        // With a RefType attribute, the keyword is read as an object path. It is
                        // then replaced by that object's id when ToString is "ID", and otherwise
                        // by the attribute named by ToString.
                        if (appBean.getKeywordAttribute() != null) {
                            String reftype = null;
                            String tostring = null;
                            Hashtable h = appBean.getKeywordAttribute();
                            Enumeration en = h.keys();
                            while (en.hasMoreElements()) {
                                String key = (String) en.nextElement();
                                if ("RefType".equalsIgnoreCase(key)) {
                                    reftype = (String) h.get(key);
                                } else if ("ToString".equalsIgnoreCase(key)) {
                                    tostring = (String) h.get(key);
                                }
                            }
                            if (reftype != null) {
                                GlobalObjectClientBean clientBean = owner.getSessionController().findGlobalObjectByPath(keyword);
                                if (tostring != null && tostring.equalsIgnoreCase("ID")) {
                                    keyword = String.valueOf(clientBean.getId().longValue());
                                } else {
                                    keyword = clientBean.getAttribute(tostring).toString(owner.getSessionController());
                                }
                            }
                        }
                        AppUserProfileObjectClientBean appUp = owner.getApplicationUserProfile(appBean.getApplication(), keyword);
                        if (appUp == null) {
                            AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
                            auposf.setWithTransaction(true);
                            auposf.setApplication(appBean.getApplication());
                            auposf.setKeyword(keyword);
                            auposf.setValue(appBean.getValue());
                            auposf.setDirectoryUserObject(owner);
                            appUp = (AppUserProfileObjectClientBean) auposf.create();

                            MessageUtils mu = new MessageUtils();
                            MessageBean mb = new MessageBean();
                            mb.setObjectProperty("value", owner.getId());
                            mb.setObjectProperty("eventType", "eventAssistanceSettingsListener");
                            mb.setObjectProperty("className", "");
                            mu.publishToTopic("eventAssistanceSettingsListener", mb, true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * creates primary user profile.
     * @param userManagerBean user manager infos.
     * @throws Exception if the user primary user profile can not be set.
     */
    private PrimaryUserProfileObjectClientBean createPrimaryUserProfile(UserManagerBean userManagerBean) throws Exception {
        PrimaryUserProfileObjectClientBeanDefinition primUpDef = new PrimaryUserProfileObjectClientBeanDefinition(sessionController);
        primUpDef.setName(userManagerBean.getUserName() + "-Primary Profile");
        primUpDef.setDescription(userManagerBean.getUserName() + "-Primary Profile");
        primUpDef.setDirectoryUserObject(userObject);
        primUpDef.setHomeFolder(homeFolder);
        primUpDef.setTmpFolder(tmpFolder);
        primUpDef.setDefaultAcl(sessionController.getAclByName("Published"));
        primUpDef.setOwner(userObject);
        PrimaryUserProfileObjectClientBean pup = (PrimaryUserProfileObjectClientBean) sessionController.createGlobalObject(primUpDef);
        return pup;
    }

    /**
     * creates an new quota object.
     * @param pup primary user profile object.
     * @param userManagerBean user manager infos.
     * @throws Exception if the content quota can not be created.
     */
    private ContentQuotaObjectClientBean createContentQuotaObjectClientBean(PrimaryUserProfileObjectClientBean pup, UserManagerBean userManagerBean) throws Exception {
        ContentQuotaObjectClientBeanDefinition def = new ContentQuotaObjectClientBeanDefinition(pup.getSessionController());
        def.setName("UserQuotaObject");
        def.setUniqueName("UserQuotaObject");
        def.setAssociatedGlobalObject(userObject);
        def.setOwner(userObject);
        // Consumed storage starts at -1.
        def.setConsumedStorage(-1l);
        def.setAllocatedStorage(userManagerBean.getQuotaAllocatedStorage());
        ContentQuotaObjectClientBean quota = (ContentQuotaObjectClientBean) pup.getSessionController().createGlobalObject(def);
        pup.setContentQuotaObject(quota);
        return quota;
    }

    /**
     * updates an existing quota object.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @param userName new user name
     * @throws Exception if the content quota can not be updated.
     */
    private void updateContentQuotaObjectClientBean(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du, String userName) throws Exception {
        // A value of -1 means the allocated storage is left unchanged.
        if (userManagerBean.getQuotaAllocatedStorage() != -1l) {
            ContentQuotaObjectClientBean quota = du.getPrimrayUserProfile().getContentQuotaObject();
            if (quota != null) {
                SuperObjectClientBeanDefinition def = quota.getNewDefinition(du.getSessionController());
                if (userManagerBean.getQuotaAllocatedStorage() != -1l) {
                    def.setAttribute(ContentQuotaObjectClientBean.ALLOCATEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(userManagerBean.getQuotaAllocatedStorage()));
                }
                quota.update(def);
            }
        }
    }

    /**
     * creates an info user profile.
     * @param userManagerBean user manager infos.
     * @param du directory user.
     * @throws Exception if the info user profile can not be created.
     */
    private void createInfoUserProfile(UserManagerBean userManagerBean, DirectoryUserObjectClientBean du) throws Exception {
        InfoUserProfileObjectClientBeanDefinition infoUpDef = new InfoUserProfileObjectClientBeanDefinition(sessionController);
        infoUpDef.setName(userManagerBean.getUserName() + "-Info Profile");
        infoUpDef.setDescription(userManagerBean.getUserName() + "-Info Profile");
        infoUpDef.setDirectoryUserObject(du);
        infoUpDef.setGivenName(userManagerBean.getGivenName());
        infoUpDef.setFamilyName(userManagerBean.getFamilyName());
        infoUpDef.setLanguage(userManagerBean.getLanguage());
        infoUpDef.setOwner(du);
        sessionController.createGlobalObject(infoUpDef);
    }

    /**
     * creates and ensure private user folder.
     * @param folder home folder.
     * @param user directory user.
     * @param pup primary user profile.
     * @param userManagerBean user manager infos.
     * @throws Exception if the folders can not be created.
     */
    private void createOrUpdatePrivateFolders(FolderObjectClientBean folder, DirectoryUserObjectClientBean user, PrimaryUserProfileObjectClientBean pup, UserManagerBean userManagerBean) throws Exception {
        // All calls below create or reuse folders by name. This lets the method run again for
        // existing users, as updateAllDirectoryUsers does.
        long systemflags = getSystemFlagsForHomeFolders();
        FolderObjectClientBean focb = null;
        AccessControlListObjectClientBean acl = sessionController.getAclByName("Private");
        // The text key of MyFiles is set on the returned folder, so it applies to both new and
        // existing folders.
        createOrUpdateFolder(folder, "MyFiles", "MyFiles", "MyFilesFolder from user " + user.getName(), acl, user, null, systemflags, null).setObjectTextKey("valdator.folders.myfiles");

        System.err.println("PrimaryUserProfileObjectClientBean = " + pup);
        // A tmp folder is added only when a profile is given and that profile has no tmp folder
        // yet.
        if (pup != null && pup.getTmpFolder() == null) {
            focb = createOrUpdateFolder(folder, "tmp", null, "tmp folder", acl, user, null, systemflags, null);
            user.getPrimrayUserProfile().setAttribute(PrimaryUserProfileObjectClientBean.TMPFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(focb));
        }
        createOrUpdateFolder(folder, "MyAdmin", "MyAdmin", "MyAdminFolder from user " + user.getName(), acl, user, null, systemflags, null);

        // Inbox, outbox, and sentbox are placed inside the Mail folder, not directly inside the
        // home folder.
        focb = getMyMailFolder(folder, user, acl);
        createOrUpdateFolder(focb, "inbox", null, "inbox from user " + user.getName(), acl, user, "valdator.roi.objects.mail.Inbox", systemflags, null);
        createOrUpdateFolder(focb, "outbox", null, "outbox from user " + user.getName(), acl, user, "valdator.roi.objects.mail.Outbox", systemflags, null);
        createOrUpdateFolder(focb, "sentbox", null, "sentbox from user " + user.getName(), acl, user, "valdator.roi.objects.mail.Sentbox", systemflags, null);

        getMyMailFilterFolder(folder, user, acl);
        getMyRecyclingFolder(folder, user, acl);

    }

    /**
     * gets the mail folder.
     * @param home home folder.
     * @param user directory user.
     * @param acl acl.
     * @return the mail folder.
     */
    public FolderObjectClientBean getMyMailFolder(FolderObjectClientBean home, DirectoryUserObjectClientBean user, AccessControlListObjectClientBean acl) throws Exception {
        return createOrUpdateFolder(home, "Mail", "Mail", "MailFolder from user " + user.getName(), acl, user, null, getSystemFlagsForHomeFolders(), null);
    }

    /**
     * gets the mail filter folder.
     * @param home home folder.
     * @param user directory user.
     * @param acl acl.
     * @return the mail filter folder.
     */
    public FolderObjectClientBean getMyMailFilterFolder(FolderObjectClientBean home, DirectoryUserObjectClientBean user, AccessControlListObjectClientBean acl) throws Exception {
        return createOrUpdateFolder(home, "MyMailFilter", "MyMailFilter", "MyMailFilter from user " + user.getName(), acl, user, "valdator.roi.objects.mailfilter.MyMailFilter", getSystemFlagsForHomeFolders(), null);
    }

    /**
     * gets the folder my recycling.
     * @param home home folder.
     * @param user directory user.
     * @param acl acl.
     * @return the recycling folder.
     */
    public FolderObjectClientBean getMyRecyclingFolder(FolderObjectClientBean home, DirectoryUserObjectClientBean user, AccessControlListObjectClientBean acl) throws Exception {
        return createOrUpdateFolder(home, "MyRecycling", "MyRecycling", "MyRecycling from user " + user.getName(), acl, user, "valdator.roi.objects.myrecycling.MyRecycling", getSystemFlagsForHomeFolders(), null);
    }

    /**
     * creates a new user manager bean by using the existing user.
     * @param user directory user.
     * @return a new created userManagerBean (with all data from the given user).
     */
    public UserManagerBean getUserManagerBeanFromUserObject(DirectoryUserObjectClientBean user) throws Exception {
        UserManagerBean umb = new UserManagerBean();
        umb.setDirectoryUserName(user.getName());
        umb.setUserName(user.getName());
        umb.setDescription(user.getDescription());
        umb.setAdminEnabled(user.getAdminenabled());
        umb.setCredentialManager(user.getCredentialManager());
        umb.setLockstate(String.valueOf(user.getLockState()));
        String anyFolderPath = user.getAnyFolderPath();
        // This removes "/" plus the user name from the end of the path. For example,
        // "/valdator/roi/Administration/User/user1" becomes "/valdator/roi/Administration/User".
        // The path must end with the user name.
        umb.setDestinationFolder(anyFolderPath.substring(0, anyFolderPath.length() - user.getName().length() - 1));
        if (user.getDefaultRole() != null) {
            umb.setDefaultRoleName(user.getDefaultRole().getName());
        }
        umb.setIsRole(String.valueOf(user.getIsRole()));
        if (user.getAssociatedRoles() != null) {
            umb.setAssoiciatedRolesName(user.getAssociatedRoles().getName());
            umb.setIsAssoiciatedRolesNameSet(true);
        } else {
            umb.setIsAssoiciatedRolesNameSet(false);
        }

        // fill aliases
        String[] aliases = getAliases(user.getName());
        if (aliases != null && aliases.length > 0) {
            umb.setAliases(aliases);
            umb.setAliasesset(true);
        } else {
            umb.setAliasesset(false);
        }

        // mandator identifier
        AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roi", "valdator.roi.MandatorIdentifier");
        if (aupocb != null) {
            umb.setMandatorIdentifier(aupocb.getAppValue());
        }

        // email addresses
        EmailUserProfileObjectClientBean[] emailUserProfiles = user.getEmailUserProfiles();
        if (emailUserProfiles != null && emailUserProfiles.length > 0) {
            int len = emailUserProfiles.length;
            String[] emailAddresses = new String[len];
            for (int i = 0; i < len; i++) {
                emailAddresses[i] = emailUserProfiles[i].getEmailAddress();
            }
            umb.setEmailAddresses(emailAddresses);
        }

        // The password is null when the decoded system password cannot be read.
        umb.setPassWord(getDecodedSystemPassword(user));

        // A user without an info profile causes a NullPointerException here.
        InfoUserProfileObjectClientBean infoUserProfile = user.getInfoUserProfile();
        umb.setGivenName(infoUserProfile.getGivenName());
        umb.setFamilyName(infoUserProfile.getFamilyName());
        umb.setLanguage(infoUserProfile.getLanguage());
        return umb;
    }

    /**
     * returns the decoded system password.
     * @param user directory user.
     * @return return the "decoded" password or null.
     */
    private String getDecodedSystemPassword(DirectoryUserObjectClientBean user) {
        String password = null;
        try {
            password = sessionController.getDecodedSystemPassword(user.getName());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return password;
    }

    /**
     * gets the system flags for user category folders.
     * @return the system flags for user category folders.
     */
    private long getSystemFlagsForHomeFolders() {
        // The flags are combined by addition. This equals a bitwise OR only while the three
        // constants are distinct single bits.
        return GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME + GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY + GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY;
    }

}
